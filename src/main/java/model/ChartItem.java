package model;

/**
 * One labelled total of the sales report (a payment method, stylist, menu, goods ...): the amount
 * added up and how many sales (or items) it counts.
 */
public class ChartItem {

	private String name;
	private double amount;
	private int count;

	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return name;
	}
	/** Adds one sale; a null amount adds nothing. */
	public void add(Double value) {
		addWithQuantity(value, 1);
	}
	public void addWithQuantity(Double value, Integer quantity) {
		if (value == null) {
			return;
		}
		amount += value;
		count += quantity == null ? 0 : quantity;
	}
	public double getAmount() {
		return amount;
	}
	public int getCount() {
		return count;
	}
}
