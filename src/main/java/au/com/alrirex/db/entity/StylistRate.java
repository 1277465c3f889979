/*
 * Stylist rate plan that Displayable shows by name, with no view order. It holds three primary
 * rates, two change thresholds and an end date, plus the owning stylist's id, name and delete
 * timestamp carried alongside. No method here combines these values, so any choice of rate by
 * threshold happens outside this class.
 */
package au.com.alrirex.db.entity;

import android.content.Context;

import java.util.Date;

public class StylistRate extends BaseEntity implements Displayable {

    private String name;
    /**
     * Three rates paired with two thresholds; the class stores each one independently and checks
     * neither their ordering nor nulls.
     */
    private Double primaryRate1;
    private Double primaryRate2;
    private Double primaryRate3;
    private Double rateChangeThreshold1;
    private Double rateChangeThreshold2;
    private Date endDate;
    private Integer stylistId;
    private String stylistName;
    private Date stylistDeleteTstamp;
    private Context context;

    public Date getEndDate() {
        return endDate;
    }

    public Double getPrimaryRate1() {
        return primaryRate1;
    }

    public Double getPrimaryRate2() {
        return primaryRate2;
    }

    public Double getPrimaryRate3() {
        return primaryRate3;
    }

    public Double getRateChangeThreshold1() {
        return rateChangeThreshold1;
    }

    public Double getRateChangeThreshold2() {
        return rateChangeThreshold2;
    }

    public Integer getStylistId() {
        return stylistId;
    }

    public String getStylistName() {
        return stylistName;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryRate1(Double primaryRate1) {
        this.primaryRate1 = primaryRate1;
    }

    public void setPrimaryRate2(Double primaryRate2) {
        this.primaryRate2 = primaryRate2;
    }

    public void setPrimaryRate3(Double primaryRate3) {
        this.primaryRate3 = primaryRate3;
    }

    public void setRateChangeThreshold1(Double rateChangeThreshold1) {
        this.rateChangeThreshold1 = rateChangeThreshold1;
    }

    public void setRateChangeThreshold2(Double rateChangeThreshold2) {
        this.rateChangeThreshold2 = rateChangeThreshold2;
    }

    public void setStylistDeleteTstamp(Date stylistDeleteTstamp) {
        this.stylistDeleteTstamp = stylistDeleteTstamp;
    }

    public void setStylistId(Integer stylistId) {
        this.stylistId = stylistId;
    }

    public void setStylistName(String stylistName) {
        this.stylistName = stylistName;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Always null, so anything ordering Displayable items by view order gets no position for a
     * stylist rate.
     */
    @Override
    public Integer getViewOrder() {
        return null;
    }
}
