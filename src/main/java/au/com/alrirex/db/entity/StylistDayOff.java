/*
 * One day off for one stylist. Equality and hashing reduce offDate to its yyyy-MM-dd text through
 * a shared static formatter. Records on the same calendar day therefore match regardless of time
 * of day, which lets hash-based collections deduplicate day-offs by date.
 */
package au.com.alrirex.db.entity;

import java.util.Date;
import java.util.Locale;

import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.StringUtil;

public class StylistDayOff extends BaseEntity {
    private static final DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd", Locale.US);

    private Date offDate;
    private Integer stylistId;

    public StylistDayOff() {
    }

    static String formatDate(Date date) {
        if (date == null) {
            return null;
        } else {
            return dateFormatter.format(date);
        }
    }

    public Date getOffDate() {
        return offDate;
    }

    public Integer getStylistId() {
        return stylistId;
    }

    public void setOffDate(Date offDate) {
        this.offDate = offDate;
    }

    public void setStylistId(Integer stylistId) {
        this.stylistId = stylistId;
    }

    /**
     * Compares only the formatted offDate, not stylistId or id, so day-offs of two different
     * stylists on one date are equal. Two null dates are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof StylistDayOff) {
            String other = formatDate(((StylistDayOff) o).offDate);
            String own = formatDate(this.offDate);
            return other == null ? own == null : other.equals(own);
        } else {
            return false;
        }
    }

    /**
     * Hashes the same formatted text that equals compares, with 0 for a null date, so equal
     * objects always share a hash.
     */
    @Override
    public int hashCode() {
        String own = formatDate(this.offDate);
        return own == null ? 0 : own.hashCode();
    }

    @Override
    public String toString() {
        return StringUtil.formatDate(offDate);
    }

    public StylistDayOff(Integer stylistId, Date offDate) {
        this.stylistId = stylistId;
        this.offDate = offDate;
    }

}
