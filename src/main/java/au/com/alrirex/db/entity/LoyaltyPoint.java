package au.com.alrirex.db.entity;

import java.util.Date;

/**
 * One LOYALTY_REWARD row: a reward a customer earned for points, either goods (GOODS_ID) or a
 * discount (DISCOUNT_RATE or DISCOUNT_VALUE), until it is redeemed or expires.
 */
public class LoyaltyPoint extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Integer customerId;
	private Integer point;
	private Integer paymentId;
	private Integer goodsId;
	private String itemName;
	private Double discountRate;
	private Double discountAmount;
	private Date acquireDate;
	private Date redeemDate;
	private Date expiryDate;
	private int requiredPoint;

	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public Integer getPoint() {
		return point;
	}
	public void setPoint(Integer point) {
		this.point = point;
	}
	public Integer getPaymentId() {
		return paymentId;
	}
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}
	public Integer getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}
	/** Name of the rewarded goods; for a discount reward its rate or amount (10%, $5.00). */
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public Double getDiscountPercent() {
		return discountRate;
	}
	public void setDiscountRate(Double discountRate) {
		this.discountRate = discountRate;
	}
	public Double getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}
	public Date getAcquireDate() {
		return acquireDate;
	}
	public void setAcquireDate(Date acquireDate) {
		this.acquireDate = acquireDate;
	}
	public Date getRedeemDate() {
		return redeemDate;
	}
	public void setRedeemDate(Date redeemDate) {
		this.redeemDate = redeemDate;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public int getRequiredPoint() {
		return requiredPoint;
	}
	public void setRequiredPoint(int requiredPoint) {
		this.requiredPoint = requiredPoint;
	}
	public boolean isNotRedeemed() {
		return redeemDate == null;
	}
	/** Not redeemed and past its expiry date. */
	public boolean isExpired() {
		return redeemDate == null && expiryDate != null && expiryDate.before(new Date());
	}
}
