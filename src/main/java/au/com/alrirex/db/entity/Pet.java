/*
 * Holds one pet record, linked to its owner through customerId, with descriptive fields such as
 * breed, type, vet, gender code, and birth and deceased dates. All state is plain fields set and
 * read through accessors; nothing here is computed or validated, so any field may be null.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

public class Pet extends BaseEntity {
	private static final long serialVersionUID = 3116993971639873784L;

	// fields
	private Integer customerId;

	private String name;
	private Date birthday;
	private Date deceasedDate;
	private String breed;
	private String petType;
	private String petTypeDetail;
	private String vet;
	private String memo;
	/**
	 * A primitive, so a new Pet reads as not desexed until setDesexed(true) is called; the
	 * accessor pair is isDesexed and setDesexed rather than following the field name.
	 */
	private boolean desexedFlg;
	private String genderCode;

	public Date getBirthday() {
		return birthday;
	}
	public String getBreed() {
		return breed;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public Date getDeceasedDate() {
		return deceasedDate;
	}
	public String getGenderCode() {
		return genderCode;
	}
	public String getMemo() {
		return memo;
	}
	public String getPetType() {
		return petType;
	}
	public String getPetTypeDetail() {
		return petTypeDetail;
	}
	public String getVet() {
		return vet;
	}
	public boolean isDesexed() {
		return desexedFlg;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public void setBreed(String breed) {
		this.breed = breed;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public void setDeceasedDate(Date deceasedDate) {
		this.deceasedDate = deceasedDate;
	}
	public void setDesexed(boolean desexedFlg) {
		this.desexedFlg = desexedFlg;
	}
	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPetType(String petType) {
		this.petType = petType;
	}
	public void setPetTypeDetail(String petTypeDetail) {
		this.petTypeDetail = petTypeDetail;
	}
	public void setVet(String vet) {
		this.vet = vet;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns the name, which is null until setName is called, so the pet shows as its name when
	 * turned into text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
