package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A list adapter whose rows hold a SwipeLayout: a subclass creates a row in newView and fills it
 * in bindView. A recycled row is shown closed again.
 */
public abstract class SwipeRowAdapter extends BaseAdapter {

	/**
	 * The rows made so far; a row leaves the set once the list drops it.
	 */
	private final Set<View> rows = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	public abstract View newView(int position, ViewGroup parent);

	public abstract void bindView(int position, View v);

	/**
	 * The id of the SwipeLayout inside the row at position.
	 */
	public abstract int getSwipeLayoutResourceId(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = newView(position, parent);
			rows.add(v);
		} else {
			SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
			if (swipeLayout != null) swipeLayout.close();
		}
		bindView(position, v);
		return v;
	}

	/**
	 * Closes the swipe layout of every row.
	 */
	public void closeAllItems() {
		for (View row : rows) {
			SwipeLayout swipeLayout = row.findViewById(getSwipeLayoutResourceId(0));
			if (swipeLayout != null) swipeLayout.close();
		}
	}
}
