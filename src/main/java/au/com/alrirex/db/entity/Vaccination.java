/*
 * Records one vaccination given to a pet, linked by petId and customerId, with apply and expiry
 * dates and a memo. Through Displayable it offers a label built from the vaccination text and the
 * apply date, and a fixed view order.
 */
package au.com.alrirex.db.entity;

import au.com.alrirex.util.StringUtil;
import java.util.Date;

public class Vaccination extends BaseEntity implements Displayable {
	private String vaccination;
	private Date expiryDate;
	private Date applyDate;
	private String memo;
	private Integer petId;
	private Integer customerId;
	public Date getApplyDate() {
		return applyDate;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public String getMemo() {
		return memo;
	}
	public Integer getPetId() {
		return petId;
	}
	public String getVaccination() {
		return vaccination;
	}
	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setPetId(Integer petId) {
		this.petId = petId;
	}
	public void setVaccination(String vaccination) {
		this.vaccination = vaccination;
	}
	/**
	 * The label is the vaccination text, then " : ", then the apply date as formatted by
	 * StringUtil.formatDate.
	 */
	@Override
	public String getName() {
		return String.format("%s : %s", vaccination, StringUtil.formatDate(applyDate));
	}
	/**
	 * Always 0, so every vaccination ties on view order.
	 */
	@Override
	public Integer getViewOrder() {
		return 0;
	}
}
