/*
 * Links one booking to one pet, holding both entities in package-private fields with plain getters
 * and setters.
 */
package au.com.alrirex.db.entity;

public class BookingPet extends BaseEntity {
	private static final long serialVersionUID = -497248645675199205L;

	Booking booking;
	Pet pet;

	// getter
	public Booking getBooking() {
		return booking;
	}

	public Pet getPet() {
		return pet;
	}

	// setter
	public void setBooking(Booking booking) {
		this.booking = booking;
	}

	public void setPet(Pet pet) {
		this.pet = pet;
	}
}
