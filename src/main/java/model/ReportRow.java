package model;

/**
 * One labelled line of the sales projection: how many bookings and what amount, with the order
 * it is listed in.
 */
public class ReportRow {

	private String label;
	private int count;
	private double amount;
	private int sortOrder;

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
