/*
 * Holds one commission line for a stylist's sale or item and derives its commission from sales and
 * a rate. Lines without a quantity get their rate from StylistCommissionMgr at read time, tiered
 * by immediateSales. Lines with a quantity use the stored commissionRate.
 */
package au.com.alrirex.db.entity;

import app.data.StylistCommissionMgr;
import java.util.Date;

public class StylistCommission extends BaseEntity {

	private Integer stylistId;
	private String stylistName;
	private Integer paymentId;
	private Date paymentDateTime;
	private Integer bookingId;
	private Integer viewOrder;
	private String itemName;
	private Integer goodsSaleId;
	private Integer qty;
	private Double sales;
	private Double immediateSales;

	private Double commissionRate;


	// getter
	public Double getCommissionAmount() {
		return sales * (getCommissionRate() / 100d);
	}

	public Double getCommissionRate() {
		// Only lines with a null qty look up a rate, and the result is written to commissionRate,
		// overwriting any value set earlier.
		if (lacksQty()) {
			StylistRate rate = StylistCommissionMgr.findCommission(stylistId, paymentDateTime);
			// If no rate is on record for the stylist at the payment time, this returns 0 and
			// leaves commissionRate unchanged.
			if (rate == null) {
				return 0d;
			}
			// Threshold 2 is checked before threshold 1. With thresholds 1000 and 2000,
			// immediateSales of 1500 picks primaryRate2 and 2500 picks primaryRate3; a null
			// threshold skips its tier.
			if (rate.getRateChangeThreshold2() != null && immediateSales >= rate.getRateChangeThreshold2()) {
				commissionRate = rate.getPrimaryRate3();
			} else if (rate.getRateChangeThreshold1() != null && immediateSales >= rate.getRateChangeThreshold1()) {
				commissionRate = rate.getPrimaryRate2();
			} else {
				commissionRate =  rate.getPrimaryRate1();
			}
		}
		return commissionRate;
	}

	public String getItemName() {
		return itemName;
	}

	public Date getPaymentDateTime() {
		return paymentDateTime;
	}

	public Integer getQty() {
		return qty;
	}

	public Double getSales() {
		return sales;
	}

	public Integer getStylistId() {
		return stylistId;
	}

	public String getStylistName() {
		return stylistName;
	}

	public boolean hasQty() {
		return qty != null;
	}

	public boolean lacksQty() {
		return !hasQty();
	}

	// setter
	public void setCommissionRate(Double commissionRate) {
		this.commissionRate = commissionRate;
	}

	public void setImmediateSales(Double immediateSales) {
		this.immediateSales = immediateSales;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setPaymentDateTime(Date paymentDateTime) {
		this.paymentDateTime = paymentDateTime;
	}

	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public void setSales(Double sales) {
		this.sales = sales;
	}

	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}

	public void setStylistName(String stylistName) {
		this.stylistName = stylistName;
	}

	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
}
