/*
 * Holds one appointment: its time span, customer, stylist schedule, booked service menus, payment
 * link, media paths, money fields and status flags. It also serves as a SaleItem, whose accessors
 * map onto differently named money fields and report a fixed stylist id and quantity.
 * describeServices and getServiceTotal both walk serviceMenuList: the first groups items by
 * attached master into text, the second prices each item through ServiceRepository. Negative ids
 * act as markers: -10 for a blank customer, -11 for an unassigned stylist and -1 for no rebooking.
 */
package au.com.alrirex.db.entity;

import app.support.ServiceRepository;
import au.com.alrirex.util.StringUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Booking extends BaseEntity implements SaleItem {
	private static final long serialVersionUID = 8158639925551806244L;

	private Date startDateTime;
	private Date endDateTime;

	private Customer customer;
	/**
	 * A value of -10 here, or on the attached customer's id, makes isBlankCustomer true.
	 */
	private Integer customerId;

	private WeeklySchedule stylist;
	/**
	 * Read and written through getStylistId2 and setStylistId2, since the SaleItem getStylistId
	 * returns 1 and setStylistId stores nothing; -11 makes isUnassigned true.
	 */
	private Integer stylistId;

	private List<BookingServiceMenu> serviceMenuList;

	private String drawing1;
	private String drawing2;
	private String photo1;
	private String photo2;
	private String photo3;
	private Double fee;
	private Double tip;
	private Double refundTip;
	private Double discount;
	private Double refundPrice;
	private Double taxRate;
	private String memo;

	private boolean rebookingFlg;
	private Integer rebookBookingId;
	private Date reminderSentDateTime;
	private boolean serviceCompleteFlg;
	// 連続した施術時間の場合は元となったbooking.idと、breakLength, breakOffsetを記録
	private Integer masterBookingId;
	private Double breakLength; // 連続施術の場合のbreak time
	private Double breakOffset; // 連続施術の場合のbreak offset

	private boolean newCustomerFlg;

	private boolean isGoogleCalendarEvent;
	private long googleCalendarEventId;

	private boolean nonNamedFlg;
	private boolean onlineBookingFlg;

	private Integer paymentId;
	private Invoice payment;


	/**
	 * Makes a new booking that carries only the stylist, service list, break length and offset,
	 * customer, master booking id and memo; dates, money fields, flags, photos and payment stay at
	 * their defaults.
	 */
	public Booking copy() {
		Booking copy = new Booking();
		copy.setStylist(stylist);
		// Goes through setStylistId2 because the SaleItem setStylistId ignores its argument, so
		// the id would be lost.
		copy.setStylistId2(stylistId);
		// The copy gets the same list object, so adding or removing menus on either booking shows
		// in both.
		copy.setServiceMenuList(serviceMenuList);
		copy.setBreakLength(breakLength);
		copy.setBreakOffset(breakOffset);
		copy.setCustomer(customer);
		copy.setCustomerId(customerId);
		copy.setMasterBookingId(masterBookingId);
		copy.setMemo(memo);
		return copy;
	}

	public Double getBreakLength() {
		return breakLength;
	}

	public Double getBreakOffset() {
		return breakOffset;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public String getDrawing1() {
		return drawing1;
	}

	public String getDrawing2() {
		return drawing2;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public Double getFee() {
		return fee;
	}

	public long getGoogleCalendarEventId() {
		return googleCalendarEventId;
	}

	public Integer getMasterBookingId() {
		return masterBookingId;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * Builds one entry per distinct attached ServiceMenuMaster with its count, joined by a newline
	 * when hasNewline is true and by a comma and space otherwise.
	 */
	public String describeServices(boolean hasNewline) {
		if (getServiceMenuList() == null || getServiceMenuList().size() == 0) {
			return "";
		}
		// serviceMenuListの内容をまとめて文字列にする。同じservice menu masterごとの個数をMapに入れている
		Map<ServiceMenuMaster, Integer> array = new HashMap<ServiceMenuMaster, Integer>();
		for (BookingServiceMenu serviceMenu : getServiceMenuList()) {
			ServiceMenuMaster master = serviceMenu.getServiceMenuMaster();
			// Items with no attached master are left out of the text entirely.
			if (master != null) {
				// Counts each master: menus Cut, Cut, Colour give Cut 2 and Colour 1.
				array.put(master, (array.get(master) != null ? array.get(master) : 0) + 1);
			}
		}
		List<String> list = new ArrayList<>();
		// Entries come out in HashMap iteration order, so the order of names in the text is not
		// tied to list order.
		for (Map.Entry<ServiceMenuMaster, Integer> entry : array.entrySet()) {
			// A count of 2 prints as 'Cut * 2'; a single menu prints its name alone.
			if (entry.getValue() > 1) {
				list.add(String.format("%s * %d", entry.getKey().getName(), entry.getValue()));
			} else {
				list.add(String.format("%s", entry.getKey().getName()));
			}
		}
		return StringUtil.joinList(list, hasNewline ? "\n" : ", ");
	}

	public Integer getPaymentId() {
		return paymentId;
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

	public Integer getRebookBookingId() {
		return rebookBookingId;
	}

	public Double getRefundTip() {
		// A null refundTip reads as 0.0, because the conditional widens the int 0 to double.
		return refundTip == null ? 0 : refundTip;
	}

	public Date getReminderSentDateTime() {
		return reminderSentDateTime;
	}

	public List<BookingServiceMenu> getServiceMenuList() {
		return serviceMenuList;
	}

	/**
	 * Sums the current price of each item's master looked up by id, so menus priced 30 and 45
	 * total 75 and an empty list totals 0.
	 */
	public double getServiceTotal() {

		double sum = 0;
		for (BookingServiceMenu item : getServiceMenuList()) {
			// Uses ServiceRepository with the stored master id rather than the attached
			// ServiceMenuMaster object.
			ServiceMenuMaster master = ServiceRepository.findById(item.getServiceMenuMasterId());
			sum += master.getPrice();
		}
		return sum;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public WeeklySchedule getStylist() {
		return stylist;
	}

	public Integer getStylistId2() {
		return stylistId;
	}

	public Double getTip() {
		return tip;
	}

	/**
	 * SaleItem values pass through other fields: setDiscount writes taxRate, read here;
	 * setUnitPrice writes refundPrice, read by getTaxAmount; setTaxAmount writes discount, read by
	 * getAmount; setAmount writes fee, read by getDiscount. So setAmount(50.0) followed by
	 * getDiscount() gives 50.0.
	 */
	@Override
	public Double getUnitPrice() {
		return taxRate;
	}

	@Override
	public void setUnitPrice(Double unitPrice) {
		refundPrice = unitPrice;
	}

	/**
	 * Always reports 1 whatever stylistId holds, and the setter below discards its value.
	 */
	@Override
	public Integer getStylistId() {
		return 1;
	}

	@Override
	public void setStylistId(Integer stylistId) {
	}

	/**
	 * Quantity is fixed at 1, and setQuantity discards its value.
	 */
	@Override
	public Integer getQuantity() {
		return 1;
	}

	@Override
	public void setQuantity(Integer quantity) {
	}

	@Override
	public Double getAmount() {
		return discount;
	}

	@Override
	public void setAmount(Double amount) {
		setFee(amount);
	}

	@Override
	public Double getTaxAmount() {
		// A null refundPrice reads as 0.0.
		return refundPrice == null ? 0 : refundPrice;
	}

	@Override
	public void setTaxAmount(Double taxAmount) {
		discount = taxAmount;
	}

	@Override
	public Double getDiscount() {
		return getFee();
	}

	@Override
	public void setDiscount(Double discount) {
		taxRate = discount;
	}

	/**
	 * True when either the stored customerId or the attached customer's id is -10. Comparing an
	 * Integer with an int literal unboxes it, so values are compared, and the null checks keep
	 * that unboxing from throwing.
	 */
	public boolean isBlankCustomer() {
		return (getCustomerId() != null && getCustomerId() == -10)
				|| (getCustomer() != null && getCustomer().getId() != null && getCustomer().getId() == -10);
	}

	@SuppressWarnings("unused")
	public boolean isGoogleCalendarEvent() {
		return isGoogleCalendarEvent;
	}

	/**
	 * Same unboxing comparison as above, with -11 as the unassigned marker.
	 */
	public boolean isUnassigned() {
		return (stylistId != null && stylistId == -11);
	}

	public boolean isNewCustomerFlg() {
		return newCustomerFlg;
	}

	@SuppressWarnings("unused")
	public boolean isNonNamedFlg() {
		return nonNamedFlg;
	}

	public boolean isOnlineBookingFlg() {
		return onlineBookingFlg;
	}

	/**
	 * Both null and -1 count as no rebooking; any other id counts as one.
	 */
	public boolean isRebooking() {
		return rebookBookingId != null && rebookBookingId != -1;
	}

	public boolean isServiceCompleteFlg() {
		return serviceCompleteFlg;
	}

	public void setBreakLength(Double breakLength) {
		this.breakLength = breakLength;
	}

	public void setBreakOffset(Double breakOffset) {
		this.breakOffset = breakOffset;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public void setDrawing1(String drawing1) {
		this.drawing1 = drawing1;
	}

	public void setDrawing2(String drawing2) {
		this.drawing2 = drawing2;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	public void setGoogleCalendarEvent(boolean isGoogleCalendarEvent) {
		this.isGoogleCalendarEvent = isGoogleCalendarEvent;
	}

	public void setGoogleCalendarEventId(long googleCalendarEventId) {
		this.googleCalendarEventId = googleCalendarEventId;
	}

	public void setMasterBookingId(Integer masterBookingId) {
		this.masterBookingId = masterBookingId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setNewCustomerFlg(boolean b) {
		this.newCustomerFlg = b;
	}

	public void setNonNamedFlg(boolean b) {
		this.nonNamedFlg = b;
	}

	public void setOnlineBookingFlg(boolean onlineBookingFlg) {
		this.onlineBookingFlg = onlineBookingFlg;
	}

	public void setPayment(Invoice payment) {
		this.payment = payment;
	}

	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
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

	public void setRebookBookingId(Integer rebookBookingId) {
		this.rebookBookingId = rebookBookingId;
	}

	public void setRefundTip(Double refundTip) {
		this.refundTip = refundTip;
	}

	public void setReminderSentDateTime(Date reminderSentDateTime) {
		this.reminderSentDateTime = reminderSentDateTime;
	}

	public void setServiceCompleteFlg(boolean serviceCompleteFlg) {
		this.serviceCompleteFlg = serviceCompleteFlg;
	}

	public void setServiceMenuList(List<BookingServiceMenu> serviceMenuList) {
		this.serviceMenuList = serviceMenuList;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public void setStylist(WeeklySchedule stylist) {
		this.stylist = stylist;
	}

	public void setStylistId2(Integer stylistId) {
		this.stylistId = stylistId;
	}

	public void setTip(Double tip) {
		this.tip = tip;
	}
}
