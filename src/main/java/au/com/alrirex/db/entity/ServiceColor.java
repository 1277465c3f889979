package au.com.alrirex.db.entity;

/**
 * One HAIR_COLOR row: a colour used in a booking's service, with its tone and mix ratio.
 */
public class ServiceColor extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Integer bookingId;
	private String name;
	private String tone;
	private String ratio;

	public Integer getBookingId() {
		return bookingId;
	}
	public void setBookingId(Integer bookingId) {
		this.bookingId = bookingId;
	}
	/** The COLOR column. */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTone() {
		return tone;
	}
	public void setTone(String tone) {
		this.tone = tone;
	}
	public String getRatio() {
		return ratio;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
}
