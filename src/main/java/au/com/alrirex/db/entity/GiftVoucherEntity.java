/*
 * Holds one voucher template's name, list position, selling price, face value and validity period,
 * with no logic beyond getters and setters.
 */
package au.com.alrirex.db.entity;

/**
 * One GIFT_VOUCHER_MASTER row: a voucher sold for a price and worth a value for some days.
 */
public class GiftVoucherEntity extends BaseEntity implements Displayable {
	private static final long serialVersionUID = 1L;

	private Integer viewOrder;
	private String name;
	/**
	 * What the voucher sells for. It is kept apart from value, so a voucher can be worth more or
	 * less than its price.
	 */
	private Double price;
	private Double value;
	/**
	 * Number of days the voucher stays valid; null when unset.
	 */
	private Integer validDays;

	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getValue() {
		return value;
	}
	public void setValue(Double value) {
		this.value = value;
	}
	public Integer getValidDays() {
		return validDays;
	}
	public void setValidDays(Integer validDays) {
		this.validDays = validDays;
	}
	@Override
	public String toString() {
		// List adapters show the voucher's name; null when unnamed.
		return name;
	}
}
