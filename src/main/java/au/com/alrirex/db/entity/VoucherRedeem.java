package au.com.alrirex.db.entity;

/**
 * One GIFT_VOUCHER_REDEEM row: part of a sold voucher's value used to pay an invoice.
 */
public class VoucherRedeem extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Integer giftVoucherId;
	private Double redeemAmount;
	private Integer paymentId;

	public Integer getGiftVoucherId() {
		return giftVoucherId;
	}
	public void setGiftVoucherId(Integer giftVoucherId) {
		this.giftVoucherId = giftVoucherId;
	}
	public Double getRedeemAmount() {
		return redeemAmount;
	}
	public void setRedeemAmount(Double redeemAmount) {
		this.redeemAmount = redeemAmount;
	}
	public Integer getPaymentId() {
		return paymentId;
	}
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}
}
