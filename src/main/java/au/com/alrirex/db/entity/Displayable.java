package au.com.alrirex.db.entity;

/**
 * An entity shown by name in lists and pickers, in its stored view order.
 */
public interface Displayable {
	public String getName();

	public Integer getViewOrder();
}
