/*
 * Describes one service menu entry: its menu text, default length, price, category, gender code,
 * icon and display flags. Identity is the entity id, because equals and hashCode both use only the
 * id. Instances therefore behave as keys in hashed collections by id alone. getName and toString
 * both return the menu text for display.
 */
package au.com.alrirex.db.entity;

import app.support.DebugLog;

public class ServiceMenuMaster extends BaseEntity implements Displayable {
	private static final long serialVersionUID = -2065875408887433143L;

	private String menu;
	private Double defaultLength;
	private Integer categoryId;
	private String genderCode;
	private Double price;
	private boolean showShortcutFlg;
	private boolean favoriteFlg;
	private Integer viewOrder;
	private String icon;
	private Integer iconColor;
	private Category category;

	public Category getCategory() {
		return category;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public Double getDefaultLength() {
		return defaultLength;
	}

	public String getGenderCode() {
		return genderCode;
	}

	public String getIcon() {
		return icon;
	}

	public Integer getIconColor() {
		return iconColor;
	}

	public String getMenu() {
		return menu;
	}

	public boolean isFavorite() {
		return favoriteFlg;
	}

	public boolean isShowShortcut() {
		return showShortcutFlg;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public void setDefaultLength(Double defaultLength) {
		this.defaultLength = defaultLength;
	}

	public void setFavorite(boolean favoriteFlg) {
		this.favoriteFlg = favoriteFlg;
	}

	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIconColor(Integer iconColor) {
		this.iconColor = iconColor;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public void setShowShortcut(boolean showShortcutFlg) {
		this.showShortcutFlg = showShortcutFlg;
	}

	/**
	 * Two masters are equal when their ids have the same int value; every other field is ignored.
	 * Both ids must be non-null, since intValue is called on each, and a null id on either side
	 * throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if ((o instanceof ServiceMenuMaster) && (this.getId().intValue() == ((ServiceMenuMaster) o).getId().intValue())) {
			return true;
		}
		return false;
	}

	public Double getPrice() {
		return price;
	}

	@Override
	public String getName() {
		return menu;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * Hashes the id so it agrees with equals, and logs the id on every call. A null id throws
	 * NullPointerException, so an entry needs an id before it goes into a hashed set or map.
	 */
	@Override
	public int hashCode() {
		DebugLog.logDebugFormatted("ServiceMenuMaster", "id at hash: %d", this.getId());
		return this.getId().hashCode();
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
		return menu;
	}

}
