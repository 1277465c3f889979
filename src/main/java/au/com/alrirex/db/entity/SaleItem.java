/*
 * Declares the pricing view of a sale line: unit price, quantity, amount, tax amount, discount and
 * the stylist it is credited to, each with a getter and a setter.
 */
package au.com.alrirex.db.entity;

public interface SaleItem {
	public Double getUnitPrice();
	public Integer getStylistId();
	public void setStylistId(Integer id);
	public Double getAmount();
	public Double getTaxAmount();
	public Double getDiscount();
	public void setQuantity(Integer qty);
	public void setAmount(Double amount);
	public void setTaxAmount(Double tax);
	public void setDiscount(Double discount);
	public Integer getQuantity();
	public void setUnitPrice(Double unitPrice);
}
