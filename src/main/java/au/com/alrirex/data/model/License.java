package au.com.alrirex.data.model;

import java.util.Date;

/**
 * A licence period read from a licence key or file: valid from the start date to the end date.
 */
public class License {
    private final Date startDate;
    private final Date endDate;

    public License(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
