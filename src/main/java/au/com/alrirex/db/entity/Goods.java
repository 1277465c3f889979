/*
 * Carries one goods row between the database and the screens: plain fields with getters and
 * setters, plus the resolved tax rate and category objects held next to their id columns. The
 * setters do not keep an id and its object in step.
 */
package au.com.alrirex.db.entity;

/**
 * One GOODS_MASTER row: an item sold at checkout, with its stock, tax rate and category.
 */
public class Goods extends BaseEntity implements Displayable {
	private static final long serialVersionUID = 1L;

	private Integer viewOrder;
	private String barcode;
	private String name;
	private Double price;
	/**
	 * TAX_RATE id column. setTaxRate does not change it, so code that switches the rate object
	 * must set this id too before saving.
	 */
	private Integer taxRateId;
	/**
	 * The resolved rate object, filled in by whoever loads the row; it may be null even when
	 * taxRateId is set.
	 */
	private RateType taxRate;
	/**
	 * Boxed, so null means no stock figure, not zero.
	 */
	private Integer stock;
	private Integer replenishPoint;
	private String memo;
	/**
	 * CATEGORY id column. As with the tax rate, setting the Category object leaves this id as it
	 * was.
	 */
	private Integer categoryId;
	private Category category;
	private String photoFileName;
	/**
	 * Null when no commission is set for the goods.
	 */
	private Double commissionRate;
	private Integer loyaltyPoint;
	/**
	 * A primitive, so a new Goods is not a favourite until set.
	 */
	private boolean favorite;

	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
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
	public Integer getTaxRateId() {
		return taxRateId;
	}
	public void setTaxRateId(Integer taxRateId) {
		this.taxRateId = taxRateId;
	}
	public RateType getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(RateType taxRate) {
		this.taxRate = taxRate;
	}
	public Integer getStock() {
		return stock;
	}
	public void setStock(Integer stock) {
		this.stock = stock;
	}
	public Integer getReplenishPoint() {
		return replenishPoint;
	}
	public void setReplenishPoint(Integer replenishPoint) {
		this.replenishPoint = replenishPoint;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public Integer getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public Category getCategory() {
		return category;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
	public String getPhotoFileName() {
		return photoFileName;
	}
	public void setPhotoFileName(String photoFileName) {
		this.photoFileName = photoFileName;
	}
	public Double getCommissionRate() {
		return commissionRate;
	}
	public void setCommissionRate(Double commissionRate) {
		this.commissionRate = commissionRate;
	}
	public Integer getLoyaltyPoint() {
		return loyaltyPoint;
	}
	public void setLoyaltyPoint(Integer loyaltyPoint) {
		this.loyaltyPoint = loyaltyPoint;
	}
	public boolean isFavorite() {
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	@Override
	public String toString() {
		// List adapters show the goods' name; null when unnamed.
		return name;
	}
}
