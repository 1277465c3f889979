/*
 * Customer record holding contact details, visit and point counters, referral data and search
 * helpers, all as plain fields behind getters and setters. A constructor given the walk-in id -10
 * fills in a localized name and a gender code, and isWalkIn recognizes that id later.
 * isBirthdayClose compares the birthday with a given date on a year-neutral calendar. toString
 * switches to a phone-first label when a caller has set one of the two phone search flags.
 */
package au.com.alrirex.db.entity;

import java.util.Calendar;
import java.util.Date;

import app.support.AppInitializer;
import app.support.DebugLog;
import au.com.alrirex.util.StringUtil;
import net.tapnail.R;

public class Customer extends BaseEntity {
    private static final long serialVersionUID = 8188982533735366727L;

    private String name;
    private String aliasName;
    private String genderCode;
    private String phoneNumber;
    private String phoneNumber2;
    private String email;
    private String zipCode;
    private String address;
    private String memo;
    private Date birthday;
    private Date latestVisitDate;
    private int visitCount;
    private int lifetimePoint;
    private int currentPoint;
    private Date lastPointAcquireDate;
    /**
     * Boxed, so it may be null when no sales figure was set, unlike the int counters, which
     * default to 0.
     */
    private Double totalSales;
    private int referralCount;
    private String alert;
    private String latestPhoto;
    private String petNameForSearch;
    private String breedForSearch;
    private String referralCustomerName;
    private Integer referralCustomerId;
    private boolean lineFlg;
    private boolean whatsappFlg;

    /**
     * Set by callers to choose the label toString returns; phone1SearchFlg is checked first, so it
     * wins when both are set.
     */
    private boolean phone1SearchFlg;
    private boolean phone2SearchFlg;

    private boolean isSelected;

    public Customer() {}

    /**
     * Builds a customer with just an id. The id -10 is the walk-in placeholder: it also gets the
     * localized walk-in name from AppInitializer and gender code "10", and isWalkIn later matches
     * on the same id.
     */
    public Customer(int id) {
        this();
        setId(id);
        if (id == -10) {
            setId(-10);
            setName(AppInitializer.getString(R.string.walk_in));
            setGenderCode("10");
        }
    }


    public String getAddress() {
        return address;
    }

    public void setReferralCustomerId(Integer referralCustomerId) {
        this.referralCustomerId = referralCustomerId;
    }

    public String getAlert() {
        return alert;
    }

    public void setReferralCustomerName(String referralCustomerName) {
        this.referralCustomerName = referralCustomerName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setTotalSales(Double totalSales) {
        this.totalSales = totalSales;
    }

    public String getBreedForSearch() {
        return breedForSearch;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    public void setWhatsappFlg(boolean whatsappFlg) {
        this.whatsappFlg = whatsappFlg;
    }

    public String getEmail() {
        return email;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public Date getLastPointAcquireDate() {
        return lastPointAcquireDate;
    }

    public String getLatestPhoto() {
        return latestPhoto;
    }

    public Date getLatestVisitDate() {
        return latestVisitDate;
    }

    public int getLifetimePoint() {
        return lifetimePoint;
    }

    public String getMemo() {
        return memo;
    }

    public String getPetNameForSearch() {
        return petNameForSearch;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    public int getReferralCount() {
        return referralCount;
    }

    public Integer getReferralCustomerId() {
        return referralCustomerId;
    }

    public String getReferralCustomerName() {
        return referralCustomerName;
    }

    public Double getTotalSales() {
        return totalSales;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Tells whether the birthday falls strictly within 15 days before or after currentDate,
     * ignoring the year. Both dates are moved into the year 2000, a leap year, so a 29 February
     * birthday keeps its day. Comparisons also weigh the time of day of both dates. A null
     * birthday returns false; currentDate is passed to setTime, so it must not be null.
     */
    public boolean isBirthdayClose(Date currentDate) {
        if (birthday == null) {
            return false;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthday);
            calendar.set(Calendar.YEAR, 2000);
            Date birthdayInYear = calendar.getTime();
            // The end bound is built first and 30 days are then subtracted from it to get the
            // start, so both bounds derive from the same shifted currentDate. Calendar.add carries
            // across the year, so the bounds may land in 1999 or 2001.
            calendar.setTime(currentDate);
            calendar.set(Calendar.YEAR, 2000);
            calendar.add(Calendar.DAY_OF_YEAR, 15);
            Date end = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            Date start = calendar.getTime();
            // before and after are strict, so a birthday landing exactly on either bound, to the
            // millisecond, does not count.
            boolean result = (birthdayInYear.before(end) && birthdayInYear.after(start));
            // the range may cross the turn of the year
            calendar.setTime(birthdayInYear);
            // The calendar still holds 2001 after this add, so the following -2 gives 1999.
            // Example: with currentDate 25 Dec and birthday 3 Jan, the window runs from 10 Dec
            // 2000 to 9 Jan 2001, so 3 Jan 2000 misses but 3 Jan 2001 falls inside.
            calendar.add(Calendar.YEAR, 1);
            Date birthdayNextYear = calendar.getTime();
            calendar.add(Calendar.YEAR, -2);
            Date birthdayPreviousYear = calendar.getTime();
            result = result || (birthdayNextYear.before(end) && birthdayNextYear.after(start))
                    || (birthdayPreviousYear.before(end) && birthdayPreviousYear.after(start));
            // Logs the window, the year-2000 birthday and the result; it has no effect on the
            // returned value.
            DebugLog.logDebugFormatted("Customer", "birthday %s < %s < %s close? %b", StringUtil.formatDate(start),
                    StringUtil.formatDate(birthdayInYear), StringUtil.formatDate(end), result);
            return result;
        }
    }

    public boolean isLineFlg() {
        return lineFlg;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * id==-10  special dummy ID for "Walk in" customer.
     */
    public boolean isWalkIn() {
        // Checks for null first, so a customer without an id returns false instead of failing on
        // unboxing.
        return getId() != null && getId() == -10;
    }

    public boolean isWhatsappFlg() {
        return whatsappFlg;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getName() {
        return name;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public void setLastPointAcquireDate(Date lastPointAcquireDate) {
        this.lastPointAcquireDate = lastPointAcquireDate;
    }

    public void setLatestPhoto(String latestPhotoName) {
        this.latestPhoto = latestPhotoName;
    }

    public void setLatestVisitDate(Date latestVisitDate) {
        this.latestVisitDate = latestVisitDate;
    }

    public void setLifetimePoint(int lifetimePoint) {
        this.lifetimePoint = lifetimePoint;
    }

    public void setLineFlg(boolean lineFlg) {
        this.lineFlg = lineFlg;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Labels the customer as "<phone> (<name>)" when a phone search flag is set. It uses
     * phoneNumber for flag 1 and phoneNumber2 for flag 2, each passed through
     * StringUtil.digitsOnly. With neither flag set it returns the bare name, which may be null.
     */
    @Override
    public String toString() {
        if (phone1SearchFlg) {
            return String.format("%s (%s)", StringUtil.digitsOnly(phoneNumber), name);
        } else if (phone2SearchFlg) {
            return String.format("%s (%s)", StringUtil.digitsOnly(phoneNumber2), name);
        } else {
            return name;
        }
    }

    public void setPetNameForSearch(String petNameForSearch) {
        this.petNameForSearch = petNameForSearch;
    }

    public void setPhone1SearchFlg(boolean phone1SearchFlg) {
        this.phone1SearchFlg = phone1SearchFlg;
    }

    public void setPhone2SearchFlg(boolean phone2SearchFlg) {
        this.phone2SearchFlg = phone2SearchFlg;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public void setReferralCount(int referralCount) {
        this.referralCount = referralCount;
    }
}
