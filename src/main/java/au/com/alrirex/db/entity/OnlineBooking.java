package au.com.alrirex.db.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One ONLINE_BOOKING row: a booking request received from the online booking site. BOOKING_ID is
 * set once the request has been taken into the schedule.
 */
public class OnlineBooking extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Integer bookingId;
	private String name;
	private String email;
	private String phone;
	private Date startTime;
	private Date endTime;
	private Date requestTime;
	private Integer stylistId;
	private String stylistName;
	private List<Integer> serviceMenuIds = new ArrayList<Integer>();
	private String memo;

	public Integer getBookingId() {
		return bookingId;
	}
	public void setBookingId(Integer bookingId) {
		this.bookingId = bookingId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setTel(String tel) {
		this.phone = tel;
	}
	public Date getStartTime() {
		return startTime;
	}
	/** Start time plus the default lengths of the requested menus; set when read back. */
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public Date getRequestTime() {
		return requestTime;
	}
	public void setRequestDateTime(Date requestTime) {
		this.requestTime = requestTime;
	}
	public Integer getStylistId() {
		return stylistId;
	}
	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}
	public String getStylistName() {
		return stylistName;
	}
	public void setStylistName(String stylistName) {
		this.stylistName = stylistName;
	}
	public List<Integer> getServiceMenuIds() {
		return serviceMenuIds;
	}
	/** Comma separated menu ids as SERVICE_MENU_IDS stores them. */
	public String getServiceMenuIdText() {
		StringBuilder sb = new StringBuilder();
		for (Integer id : serviceMenuIds) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		return sb.toString();
	}
	/**
	 * @param serviceMenuIds comma separated menu ids
	 * @param startTime the requested start
	 */
	public void setServiceAndStartTime(String serviceMenuIds, Date startTime) {
		this.serviceMenuIds = new ArrayList<Integer>();
		if (serviceMenuIds != null) {
			for (String s : serviceMenuIds.split(",")) {
				if (s.trim().length() > 0) {
					this.serviceMenuIds.add(Integer.valueOf(s.trim()));
				}
			}
		}
		this.startTime = startTime;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/** The request names no stylist (stylist id -11, as on Booking). */
	public boolean isNonNamed() {
		return stylistId != null && stylistId.intValue() == -11;
	}
}
