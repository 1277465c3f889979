/*
 * Represents one invoice or payment record: the service bookings, goods payments, voucher sales
 * and voucher redemptions it covers, plus a first and second payment method with amounts received.
 * Totals come in two kinds. getServiceSalesTotal, getTaxTotal, getTipTotal and similar methods
 * compute from the item lists on each call, while getGrossSales, getTotalRefund and
 * getTotalTaxAmount add the preset sum fields. addTax and removeTax rewrite each item's fee in
 * place unless prices are tax-inclusive, so list-based totals read afterwards reflect whichever
 * was applied last. Paid state comes from invoiceFlg, paymentTypeCode and the due date.
 */
package au.com.alrirex.db.entity;

import app.data.PaymentExtras;
import app.support.DebugLog;
import app.support.PriceCalculator;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Invoice extends BaseEntity {
	private static final long serialVersionUID = 2132837226011733804L;

	private boolean invoiceFlg;
	private Integer paymentNo;
	private Date invoiceIssueDate;
	private Date invoiceDueDate;
	private Date paymentDateTime;
	private Date refundDateTime;
	private Integer customerId;
	private String customerName;
	private String paymentTypeCode;
	private String paymentTypeCode2;
	private PaymentMethod paymentMethod;
	private PaymentMethod paymentMethod2;
	private Double receive;
	private Double receive2;

	private Double sumVoucherSales;
	private Double sumVoucherRedeem;
	private Double salesForPayment2;

	/**
	 * Preset aggregates filled through setters rather than derived from the lists; the gross,
	 * refund and tax-amount sums read them.
	 */
	private Double sumBookingFee;
	private Double sumBookingTip;
	private Double sumBookingTax;
	private Double sumGoodsSales;
	private Double sumTaxableGoodsSales;
	private Double sumGoodsTax;
	private String memo;
	private List<Booking> serviceSaleList;
	private List<Payment> goodsSaleList;
	private List<Adjustment> voucherSaleList;
	private List<VoucherRedeem> voucherRedeemList;

	//refund
	private Double sumBookingFeeRefund;
	private Double sumBookingTipRefund;
	private Double sumGoodsSalesRefund;

	private Integer stylistId;

	/**
	 * Replaces each service and goods fee with PriceCalculator.addTax of the fee and the item's
	 * unit price, and does nothing when prices are tax-inclusive. Unlike the total methods, this
	 * needs both lists to be non-null. Calling it again feeds the already adjusted fee back into
	 * addTax.
	 */
	public void addTax() {
		if (AppPreferences.isTaxInclusive()) {
			return;
		}
		for (Booking b : getServiceSaleList()) {
			b.setFee(PriceCalculator.addTax(b.getFee(), b.getUnitPrice()));
		}
		for (Payment p : getGoodsSaleList()) {
			DebugLog.logDebug("Payment", "org sale : " + p.getFee());
			p.setFee(PriceCalculator.addTax(p.getFee(), p.getUnitPrice()));
			DebugLog.logDebug("Payment", "tax added : " + p.getFee());
		}
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setPaymentDateTime(Date paymentDateTime) {
		this.paymentDateTime = paymentDateTime;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	/**
	 * Sums getAmount over goods, service and voucher items, skipping null lists and null amounts;
	 * the per-list totals below use fees and discounts instead.
	 */
	public Double getSalesTotal() {
		List<Payment> goodsSales = getGoodsSaleList();
		double total = 0.0;
		if (goodsSales != null) {
			for (Payment sale : goodsSales) {
				if (sale.getAmount() != null) {
					total += sale.getAmount();
				}
			}
		}
		if (getServiceSaleList() != null) {
			for (Booking sale : getServiceSaleList()) {
				if (sale.getAmount() != null) {
					total += sale.getAmount();
				}
			}
		}
		if (getVoucherSaleList() != null) {
			for (Adjustment sale : getVoucherSaleList()) {
				if (sale.getAmount() != null) {
					total += sale.getAmount();
				}
			}
		}

		return total;
	}
	public void setPaymentMethod2(PaymentMethod paymentMethod2) {
		this.paymentMethod2 = paymentMethod2;
	}
	public List<Payment> getGoodsSaleList() {
		return goodsSaleList;
	}
	public void setPaymentNo(Integer paymentNo) {
		this.paymentNo = paymentNo;
	}

	public Date getInvoiceDueDate() {
		return invoiceDueDate;
	}
	public void setPaymentTypeCode(String paymentTypeCode) {
		this.paymentTypeCode = paymentTypeCode;
	}
	/**
	 * Uses the stored id when present; with a null id, PaymentExtras.nextId() is called each time
	 * and is not stored. The result is "I" followed by StringUtil.padInteger of that number with
	 * width 5.
	 */
	public String getInvoiceNumber() {
		Integer invNo = this.id;
		if (invNo == null) {
			invNo = PaymentExtras.nextId();
		}
		return "I" + StringUtil.padInteger(invNo, 5);
	}
	public void setPaymentTypeCode2(String paymentTypeCode2) {
		this.paymentTypeCode2 = paymentTypeCode2;
	}
	public void setReceive(Double receive) {
		this.receive = receive;
	}
	public Date getInvoiceIssueDate() {
		return invoiceIssueDate;
	}
	public void setReceive2(Double receive2) {
		this.receive2 = receive2;
	}
	public String getMemo() {
		return memo;
	}
	public void setRefundDateTime(Date refundDateTime) {
		this.refundDateTime = refundDateTime;
	}
	/**
	 * Sums getDiscount, not getAmount, of each voucher sale; returns 0.0 for a null list, and
	 * every discount must be non-null because it is unboxed.
	 */
	public Double getVoucherSalesTotal() {
		Double total = 0.0;

		if (voucherSaleList != null) {
			for (Adjustment a : voucherSaleList) {
				total += a.getDiscount();
			}
		}

		return total;
	}
	public void setSalesForPayment2(Double salesForPayment2) {
		this.salesForPayment2 = salesForPayment2;
	}
	/**
	 * Returns 0.0 for a null list; a null fee throws on unboxing.
	 */
	public Double getGoodsSalesTotal() {
		Double total = 0.0;

		if (goodsSaleList != null) {
			for (Payment p : goodsSaleList) {
				total += p.getFee();
			}
		}

		return total;
	}
	public void setServiceSaleList(List<Booking> serviceSaleList) {
		this.serviceSaleList = serviceSaleList;
	}
	public Double getServiceSalesTotal() {
		if (serviceSaleList == null) {
			return 0.0;
		}
		Double total = 0.0;
		for (Booking b : serviceSaleList) {
			total += b.getFee();
		}
		return total;
	}
	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}
	/**
	 * Adds fee-based service and goods totals, the discount-based voucher total and tips, e.g.
	 * 50.0 + 20.0 + 10.0 + 5.0 gives 85.0.
	 */
	public Double getTotalAmount() {
		return getServiceSalesTotal() + getGoodsSalesTotal() + getVoucherSalesTotal() + getTipTotal();
	}
	public void setSumBookingFee(Double sumBookingFee) {
		this.sumBookingFee = sumBookingFee;
	}
	public Date getPaymentDateTime() {
		return paymentDateTime;
	}
	public void setSumBookingFeeRefund(Double sumBookingFeeRefund) {
		this.sumBookingFeeRefund = sumBookingFeeRefund;
	}
	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}
	public void setSumBookingTax(Double sumBookingTax) {
		this.sumBookingTax = sumBookingTax;
	}
	public PaymentMethod getPaymentMethod2() {
		return paymentMethod2;
	}
	public void setSumBookingTip(Double sumBookingTip) {
		this.sumBookingTip = sumBookingTip;
	}
	public Integer getPaymentNo() {
		return paymentNo;
	}
	public void setSumBookingTipRefund(Double sumBookingTipRefund) {
		this.sumBookingTipRefund = sumBookingTipRefund;
	}
	public String getPaymentTypeCode() {
		return paymentTypeCode;
	}
	public void setSumGoodsSales(Double sumGoodsSales) {
		this.sumGoodsSales = sumGoodsSales;
	}
	public String getPaymentTypeCode2() {
		return paymentTypeCode2;
	}
	public void setSumGoodsSalesRefund(Double sumGoodsSalesRefund) {
		this.sumGoodsSalesRefund = sumGoodsSalesRefund;
	}
	/**
	 * Returns 0.0 in place of null so callers can do arithmetic without checks; getReceive2 and
	 * getSalesForPayment2 follow the same rule.
	 */
	public Double getReceive() {
		if (receive == null) {
			return 0.0;
		}
		return receive;
	}
	public void setSumGoodsTax(Double sumGoodsTax) {
		this.sumGoodsTax = sumGoodsTax;
	}
	public Double getReceive2() {
		if (receive2 == null) {
			return 0.0;
		}
		return receive2;
	}
	public void setSumVoucherRedeem(Double sumVoucherRedeem) {
		this.sumVoucherRedeem = sumVoucherRedeem;
	}
	public Date getRefundDateTime() {
		return refundDateTime;
	}
	public void setSumVoucherSales(Double sumVoucherSales) {
		this.sumVoucherSales = sumVoucherSales;
	}
	public Double getTotalTax() {
		Double tax = 0.0;

		if (serviceSaleList != null) {
			for (Booking b : serviceSaleList) {
				tax += b.getTaxAmount() + b.getRefundTip();
			}
		}
		if (goodsSaleList != null) {
			for (Payment p : goodsSaleList) {
				tax += p.getTaxAmount();
			}
		}

		return tax;
	}
	public List<VoucherRedeem> getVoucherRedeemList() {
		return voucherRedeemList;
	}
	public void setVoucherRedeemList(List<VoucherRedeem> voucherRedeemList) {
		this.voucherRedeemList = voucherRedeemList;
	}

	public Double getPayableTotal() {
		Double total = getServiceSalesTotal() + getGoodsSalesTotal() + getVoucherSalesTotal() + getSalesTotal();

		// Only under tax-exclusive pricing is the extracted tax of every service and goods fee,
		// from getTaxTotal, taken off.
		if (!AppPreferences.isTaxInclusive()) {
			total -= getTaxTotal();
		}

		return total;
	}
	public void setVoucherSaleList(List<Adjustment> voucherSaleList) {
		this.voucherSaleList = voucherSaleList;
	}
	public Double getSalesForPayment2() {
		if (salesForPayment2 != null) {
			return salesForPayment2;
		}
		return 0.0;
	}
	/**
	 * Reverses addTax through PriceCalculator.removeTax, with the same tax-inclusive early return
	 * and the same need for non-null lists.
	 */
	public void removeTax() {
		if (AppPreferences.isTaxInclusive()) {
			return;
		}

		for (Booking b : getServiceSaleList()) {
			b.setFee(PriceCalculator.removeTax(b.getFee(), b.getUnitPrice()));
		}

		for (Payment p : getGoodsSaleList()) {
			p.setFee(PriceCalculator.removeTax(p.getFee(), p.getUnitPrice()));
		}
	}
	public List<Booking> getServiceSaleList() {
		return serviceSaleList;
	}
	public Integer getStylistId() {
		return stylistId;
	}

	public Double getSumBookingTip() {
		return sumBookingTip;
	}
	/**
	 * Unboxes all four preset sums, so each must have been set, or NullPointerException is thrown;
	 * the two methods below share this rule.
	 */
	public Double getGrossSales() {
		return sumBookingFee + sumGoodsSales + sumVoucherSales + sumBookingTip;
	}
	public Double getTotalRefund() {
		return sumBookingFeeRefund + sumBookingTipRefund + sumGoodsSalesRefund;
	}
	public Double getTotalTaxAmount() {
		return sumGoodsTax + sumBookingTax;
	}
	public Double getSumVoucherRedeem() {
		return sumVoucherRedeem;
	}

	/**
	 * Groups extracted tax by each item's getUnitPrice value and adds amounts that share a key;
	 * the TreeMap keeps keys ascending. Items whose extracted tax is exactly 0.0 add no entry. For
	 * example, two services keyed 10.0 with extracted tax 1.0 and 0.5 give one entry, 10.0 -> 1.5.
	 */
	public Map<Double, Double> getAmountByTaxRate() {
		Map<Double, Double> map = new TreeMap<Double, Double>();

		if (serviceSaleList != null) {
			for (Booking s : serviceSaleList) {
				Double a = PriceCalculator.extractTax(s.getFee(), s.getUnitPrice());
				if (a != 0.0) {
					Double v = map.get(s.getUnitPrice());
					map.put(s.getUnitPrice(), (v == null) ? a : v + a);
				}
			}
		}
		if (goodsSaleList != null) {
			for (Payment p : goodsSaleList) {
				Double a = PriceCalculator.extractTax(p.getFee(), p.getUnitPrice());
				if (a != 0.0) {
					Double v = map.get(p.getUnitPrice());
					map.put(p.getUnitPrice(), (v == null) ? a : v + a);
				}
			}
		}

		return map;
	}

	/**
	 * Sums PriceCalculator.extractTax over every service and goods fee, and returns 0.0 when both
	 * lists are null.
	 */
	public Double getTaxTotal() {
		Double tax = 0.0;

		if (serviceSaleList != null) {
			for (Booking s : serviceSaleList) {
				tax += PriceCalculator.extractTax(s.getFee(), s.getUnitPrice());
			}
		}

		if (goodsSaleList != null) {
			for (Payment p : goodsSaleList) {
				tax += PriceCalculator.extractTax(p.getFee(), p.getUnitPrice());
			}
		}

		return tax;
	}
	/**
	 * Only service bookings carry tips here; null tips are skipped.
	 */
	public Double getTipTotal() {
		Double total = 0.0;

		if (serviceSaleList != null) {
			for (Booking s : serviceSaleList) {
				if (s.getTip() != null) {
					total += s.getTip();
				}
			}
		}

		return total;
	}
	/**
	 * Returns a primitive double; each redeem amount must be non-null.
	 */
	public double getVoucherRedeemTotal() {
		double total = 0.0;

		if (voucherRedeemList != null) {
			for (VoucherRedeem v : voucherRedeemList) {
				total += v.getRedeemAmount();
			}
		}

		return total;
	}
	public List<Adjustment> getVoucherSaleList() {
		return voucherSaleList;
	}
	public boolean isInvoiceFlg() {
		return invoiceFlg;
	}
	/**
	 * The due date is read only when isUnpaid is true, because of short-circuit evaluation. An
	 * unpaid invoice with a null due date throws NullPointerException in Date.after.
	 */
	public boolean isOverdue() {
		return isUnpaid() && new Date().after(getInvoiceDueDate());
	}
	public boolean hasPaymentTypeCode() {
		return getPaymentTypeCode() != null;
	}
	/**
	 * Unpaid only if flagged as an invoice and no payment type code is set yet; a sale with no
	 * code and the flag off is not unpaid.
	 */
	public boolean isUnpaid() {
		return (paymentTypeCode == null) && isInvoiceFlg();
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public void setGoodsSaleList(List<Payment> goodsSaleList) {
		this.goodsSaleList = goodsSaleList;
	}
	public void setInvoiceDueDate(Date invoiceDueDate) {
		this.invoiceDueDate = invoiceDueDate;
	}
	public void setInvoiceFlg(boolean invoiceFlg) {
		this.invoiceFlg = invoiceFlg;
	}
	public void setInvoiceIssueDate(Date invoiceIssueDate) {
		this.invoiceIssueDate = invoiceIssueDate;
	}
}
