/*
 * Describes one hair style entry with boolean tags for length, straightness, color, perm, wedding,
 * ease of styling and men's or ladies' use. It also holds three photo paths, a memo and a display
 * order, and every member is a plain accessor.
 */
package au.com.alrirex.db.entity;

public class HairStyle extends BaseEntity {
	private static final long serialVersionUID = 2091124344645253919L;
	
	/**
	 * Each tag flag is a primitive, so it reads false until set. Several can be true at once,
	 * since nothing here makes shortFlg, mediumFlg and longFlg exclusive.
	 */
	private boolean colorFlg;
	private boolean easyToStyleFlg;
	private boolean ladiesFlg;
	private boolean longFlg;
	private boolean mediumFlg;
	private boolean mensFlg;
	private boolean permanentFlg;
	private boolean shortFlg;
	private boolean straightFlg;
	private boolean weddingFlg;
	/**
	 * Boxed, so it stays null until setViewOrder runs, unlike the primitive flags that default to
	 * false.
	 */
	private Integer viewOrder;
	/**
	 * The photo fields and the memo are stored exactly as passed; the setters do no checks on
	 * format or emptiness.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	private String memo;

	// getter
	public String getMemo() {
		return memo;
	}

	public String getPhoto1() {
		return photo1;
	}

	public String getPhoto2() {
		return photo2;
	}

	public String getPhoto3() {
		return photo3;
	}

	public boolean isColorFlg() {
		return colorFlg;
	}

	public boolean isEasyToStyleFlg() {
		return easyToStyleFlg;
	}

	public boolean isLadiesFlg() {
		return ladiesFlg;
	}

	public boolean isLongFlg() {
		return longFlg;
	}

	public boolean isMediumFlg() {
		return mediumFlg;
	}

	public boolean isMensFlg() {
		return mensFlg;
	}

	public boolean isPermanentFlg() {
		return permanentFlg;
	}

	public boolean isShortFlg() {
		return shortFlg;
	}

	public boolean isStraightFlg() {
		return straightFlg;
	}

	public boolean isWeddingFlg() {
		return weddingFlg;
	}

	// setter
	public void setColorFlg(boolean colorFlg) {
		this.colorFlg = colorFlg;
	}

	public void setEasyToStyleFlg(boolean easyToStyleFlg) {
		this.easyToStyleFlg = easyToStyleFlg;
	}

	public void setLadiesFlg(boolean ladiesFlg) {
		this.ladiesFlg = ladiesFlg;
	}

	public void setLongFlg(boolean longFlg) {
		this.longFlg = longFlg;
	}

	public void setMediumFlg(boolean mediumFlg) {
		this.mediumFlg = mediumFlg;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMensFlg(boolean mensFlg) {
		this.mensFlg = mensFlg;
	}

	public void setPermanentFlg(boolean permanentFlg) {
		this.permanentFlg = permanentFlg;
	}

	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}

	public void setShortFlg(boolean shortFlg) {
		this.shortFlg = shortFlg;
	}

	public void setStraightFlg(boolean straightFlg) {
		this.straightFlg = straightFlg;
	}

	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}

	public void setWeddingFlg(boolean weddingFlg) {
		this.weddingFlg = weddingFlg;
	}

	public Integer getViewOrder() {
		return viewOrder;
	}
}
