/*
 * Weekly working-hours template with a name, a view order and, for each of the seven days, a flag
 * plus optional start and end times. The OrDefault getters return a day's stored time only when
 * that day's flag is clear and the time is set; otherwise they return the matching open or close
 * time from AppPreferences. getStartDateForDay, getEndDateForDay and isDayEnabled map
 * java.util.Calendar day constants onto these per-day members. Id -11 marks the kennel schedule,
 * whose name falls back to a localized label.
 */
package au.com.alrirex.db.entity;

import java.util.Calendar;
import java.util.Date;

import app.support.AppInitializer;
import au.com.alrirex.util.AppPreferences;
import net.tapnail.R;

/**
 * Implements Displayable through getName and getViewOrder; viewOrder is boxed and may be null.
 */
public class WeeklySchedule extends BaseEntity implements Displayable {
    private static final long serialVersionUID = -4585965525510897137L;

    private Integer viewOrder;

    private String name;

    /**
     * Each day repeats the same trio of fields. A set flag makes the OrDefault getters ignore that
     * day's stored start and end.
     */
    private boolean monFlg;
    private Date monStart;
    private Date monEnd;

    private boolean tueFlg;
    private Date tueStart;
    private Date tueEnd;

    private boolean wedFlg;
    private Date wedStart;
    private Date wedEnd;

    private boolean thuFlg;
    private Date thuStart;
    private Date thuEnd;

    private boolean friFlg;
    private Date friStart;
    private Date friEnd;

    private boolean satFlg;
    private Date satStart;
    private Date satEnd;

    private boolean sunFlg;
    private Date sunStart;
    private Date sunEnd;

    /**
     * Switches on Calendar.MONDAY through SATURDAY, with SUNDAY sharing the default branch. Any
     * other int, such as 0 or 8, therefore also yields Sunday's end time.
     */
    public Date getEndDateForDay(int dayOfTheWeek) {
        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                return getMonEndOrDefault();
            case Calendar.TUESDAY:
                return getTueEndOrDefault();
            case Calendar.WEDNESDAY:
                return getWedEndOrDefault();
            case Calendar.THURSDAY:
                return getThuEndOrDefault();
            case Calendar.FRIDAY:
                return getFriEndOrDefault();
            case Calendar.SATURDAY:
                return getSatEndOrDefault();
            case Calendar.SUNDAY:
            default:
                return getSunEndOrDefault();
        }
    }

    public void setSatFlg(boolean satFlg) {
        this.satFlg = satFlg;
    }

    /**
     * Example: with friFlg false and friEnd 17:30, returns 17:30; with friFlg true, or with friEnd
     * null, returns AppPreferences.getFriCloseTime() instead. Every other day's start and end
     * getter follows the same rule with its own preference.
     */
    public Date getFriEndOrDefault() {
        return !friFlg && friEnd != null ? friEnd : AppPreferences.getFriCloseTime();
    }

    public void setSatStart(Date satStart) {
        this.satStart = satStart;
    }

    public Date getFriEnd() {
        return friEnd;
    }

    public void setSunEnd(Date sunEnd) {
        this.sunEnd = sunEnd;
    }

    public Date getFriStartOrDefault() {
        return !friFlg && friStart != null ? friStart : AppPreferences.getFriOpenTime();
    }

    public void setSunFlg(boolean sunFlg) {
        this.sunFlg = sunFlg;
    }

    public Date getFriStart() {
        return friStart;
    }

    public void setSunStart(Date sunStart) {
        this.sunStart = sunStart;
    }

    public Date getMonEndOrDefault() {
        return !monFlg && monEnd != null ? monEnd : AppPreferences.getMonCloseTime();
    }

    public void setThuEnd(Date thuEnd) {
        this.thuEnd = thuEnd;
    }

    public Date getMonEnd() {
        return monEnd;
    }

    public void setThuFlg(boolean thuFlg) {
        this.thuFlg = thuFlg;
    }

    public void setThuStart(Date thuStart) {
        this.thuStart = thuStart;
    }

    public Date getMonStartOrDefault() {
        return !monFlg && monStart != null ? monStart : AppPreferences.getMonOpenTime();
    }

    public void setTueEnd(Date tueEnd) {
        this.tueEnd = tueEnd;
    }

    public Date getMonStart() {
        return monStart;
    }

    public void setTueFlg(boolean tueFlg) {
        this.tueFlg = tueFlg;
    }

    public Date getSatEndOrDefault() {
        return !satFlg && satEnd != null ? satEnd : AppPreferences.getSatCloseTime();
    }

    public void setTueStart(Date tueStart) {
        this.tueStart = tueStart;
    }

    public Date getSatEnd() {
        return satEnd;
    }

    public void setViewOrder(Integer viewOrder) {
        this.viewOrder = viewOrder;
    }

    public Date getSatStartOrDefault() {
        return !satFlg && satStart != null ? satStart : AppPreferences.getSatOpenTime();
    }

    public void setWedEnd(Date wedEnd) {
        this.wedEnd = wedEnd;
    }

    public Date getSatStart() {
        return satStart;
    }

    public void setWedFlg(boolean wedFlg) {
        this.wedFlg = wedFlg;
    }

    /**
     * Same day mapping as getEndDateForDay, but returns the start time; unmatched values fall
     * through to Sunday.
     */
    public Date getStartDateForDay(int dayOfTheWeek) {
        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                return getMonStartOrDefault();
            case Calendar.TUESDAY:
                return getTueStartOrDefault();
            case Calendar.WEDNESDAY:
                return getWedStartOrDefault();
            case Calendar.THURSDAY:
                return getThuStartOrDefault();
            case Calendar.FRIDAY:
                return getFriStartOrDefault();
            case Calendar.SATURDAY:
                return getSatStartOrDefault();
            case Calendar.SUNDAY:
            default:
                return getSunStartOrDefault();
        }
    }

    public void setWedStart(Date wedStart) {
        this.wedStart = wedStart;
    }

    public Date getSunEndOrDefault() {
        return !sunFlg && sunEnd != null ? sunEnd : AppPreferences.getSunCloseTime();
    }

    public Date getSunEnd() {
        return sunEnd;
    }

    public Date getSunStartOrDefault() {
        return !sunFlg && sunStart != null ? sunStart : AppPreferences.getSunOpenTime();
    }

    public Date getSunStart() {
        return sunStart;
    }

    public Date getThuEndOrDefault() {
        return !thuFlg && thuEnd != null ? thuEnd : AppPreferences.getThuCloseTime();
    }

    public Date getThuEnd() {
        return thuEnd;
    }

    public Date getThuStartOrDefault() {
        return !thuFlg && thuStart != null ? thuStart : AppPreferences.getThuOpenTime();
    }

    public Date getThuStart() {
        return thuStart;
    }

    public Date getTueEndOrDefault() {
        return !tueFlg && tueEnd != null ? tueEnd : AppPreferences.getTueCloseTime();
    }

    public Date getTueEnd() {
        return tueEnd;
    }

    public Date getTueStartOrDefault() {
        return !tueFlg && tueStart != null ? tueStart : AppPreferences.getTueOpenTime();
    }

    public Date getTueStart() {
        return tueStart;
    }

    public Date getWedEndOrDefault() {
        return !wedFlg && wedEnd != null ? wedEnd : AppPreferences.getWedCloseTime();
    }

    public Date getWedEnd() {
        return wedEnd;
    }

    public Date getWedStartOrDefault() {
        return !wedFlg && wedStart != null ? wedStart : AppPreferences.getWedOpenTime();
    }

    public Date getWedStart() {
        return wedStart;
    }

    /**
     * An explicit name always wins. Without one, the kennel schedule gets the localized kennel
     * string from AppInitializer, and any other schedule returns null.
     */
    @Override
    public String getName() {
        if (name != null) {
            return name;
        } else if (isKennel()) {
            return AppInitializer.getString(R.string.kennel);
        } else {
            return null;
        }
    }

    /**
     * Returns the raw per-day flag, treating unmatched day values as Sunday, as the time lookups
     * do.
     */
    public boolean isDayEnabled(int dayOfTheWeek) {
        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                return isMonFlg();
            case Calendar.TUESDAY:
                return isTueFlg();
            case Calendar.WEDNESDAY:
                return isWedFlg();
            case Calendar.THURSDAY:
                return isThuFlg();
            case Calendar.FRIDAY:
                return isFriFlg();
            case Calendar.SATURDAY:
                return isSatFlg();
            case Calendar.SUNDAY:
            default:
                return isSunFlg();
        }
    }

    public boolean isFriFlg() {
        return friFlg;
    }

    @Override
    public Integer getViewOrder() {
        return viewOrder;
    }

    /**
     * Comparing from the constant side handles a null id, which returns false rather than failing
     * on unboxing.
     */
    public boolean isKennel() {
        return Integer.valueOf(-11).equals(getId());
    }

    public boolean isMonFlg() {
        return monFlg;
    }

    public boolean isSatFlg() {
        return satFlg;
    }

    public boolean isSunFlg() {
        return sunFlg;
    }

    public boolean isThuFlg() {
        return thuFlg;
    }

    public boolean isTueFlg() {
        return tueFlg;
    }

    public boolean isWedFlg() {
        return wedFlg;
    }

    public void setFriEnd(Date friEnd) {
        this.friEnd = friEnd;
    }

    public void setFriFlg(boolean friFlg) {
        this.friFlg = friFlg;
    }

    /**
     * Returns the stored name as is, so unlike getName it gives null for an unnamed kennel
     * schedule.
     */
    @Override
    public String toString() {
        return name;
    }

    public void setFriStart(Date friStart) {
        this.friStart = friStart;
    }

    public void setMonEnd(Date monEnd) {
        this.monEnd = monEnd;
    }

    public void setMonFlg(boolean monFlg) {
        this.monFlg = monFlg;
    }

    public void setMonStart(Date monStart) {
        this.monStart = monStart;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSatEnd(Date satEnd) {
        this.satEnd = satEnd;
    }

}
