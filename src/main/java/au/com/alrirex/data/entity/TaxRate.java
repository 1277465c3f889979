package au.com.alrirex.data.entity;

import au.com.alrirex.db.entity.BaseEntity;

import java.util.Date;

/**
 * One row of the legacy TAX_RATE table: a rate of one tax type (0 same for services and goods,
 * 1 services, 2 goods) in force until its end date; the latest rate has none.
 */
public class TaxRate extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Double rate;
	private Date endDate;
	private String type;

	public Double getRate() {
		return rate;
	}
	public void setRate(Double rate) {
		this.rate = rate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
