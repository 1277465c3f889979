/*
 * Holds one service menu entry attached to a booking, and keeps a nested ServiceMenuMaster in step
 * with the flat id and name fields. The id and name setters also write into the nested master.
 * Replacing the master through setServiceMenuMaster does not update the flat fields.
 */
package au.com.alrirex.db.entity;

public class BookingServiceMenu extends BaseEntity {
	private static final long serialVersionUID = 8126291595521207062L;

	private Integer bookingId;
	private Integer serviceMenuMasterId;
	private String serviceMenuName;
	/**
	 * Created up front so the id and name setters can write through without a check; if null is
	 * passed to setServiceMenuMaster, a later id or name setter throws NullPointerException.
	 */
	private ServiceMenuMaster serviceMenuMaster = new ServiceMenuMaster();

	// getter
	public Integer getBookingId() {
		return bookingId;
	}
	public ServiceMenuMaster getServiceMenuMaster() {
		return serviceMenuMaster;
	}
	public Integer getServiceMenuMasterId() {
		return serviceMenuMasterId;
	}
	public String getServiceMenuName() {
		return serviceMenuName;
	}

	// setter
	public void setBookingId(Integer bookingId) {
		this.bookingId = bookingId;
	}

	public void setServiceMenuMaster(ServiceMenuMaster serviceMenuMaster) {
		this.serviceMenuMaster = serviceMenuMaster;
	}

	public void setServiceMenuMasterId(Integer serviceMenuMasterId) {
		this.serviceMenuMasterId = serviceMenuMasterId;
		this.serviceMenuMaster.setId(serviceMenuMasterId);
	}

	public void setServiceMenuName(final String serviceMenuName) {
		this.serviceMenuName = serviceMenuName;
		this.serviceMenuMaster.setMenu(serviceMenuName);
	}
}
