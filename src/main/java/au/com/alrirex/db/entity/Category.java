/*
 * Holds one category's name and list position, and shows the name wherever it is displayed as a
 * Displayable or through toString.
 */
package au.com.alrirex.db.entity;

/**
 * One row of GOODS_CATEGORY, EXPENSE_CATEGORY or SERVICE_MENU_CATEGORY.
 */
public class Category extends BaseEntity implements Displayable {
	private static final long serialVersionUID = 1L;

	private String categoryName;
	/**
	 * Position in sorted lists; null when unset.
	 */
	private Integer viewOrder;

	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	/** Displayable's name: the category name. */
	@Override
	public String getName() {
		return categoryName;
	}
	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	@Override
	public String toString() {
		// List adapters that call toString show the category name, which is null for an unnamed
		// row.
		return categoryName;
	}
}
