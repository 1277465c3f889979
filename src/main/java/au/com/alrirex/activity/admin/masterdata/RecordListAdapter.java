/*
 * Generic adapter for draggable master-data lists: a subclass supplies the row layout, bindRow to
 * fill a row and moveViewOrder to store a drop. getView inflates or reuses a row, then runs
 * bindRow before the base class's bindCommon. moveItem stores the new order and asks the callback
 * to refresh.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import au.com.alrirex.db.entity.BaseEntity;

import java.util.List;

/**
 * A master-data list of one record type: each row is rowLayout, filled by bindRow; dropping a row
 * moves its view order in the store (moveViewOrder).
 */
public abstract class RecordListAdapter<T extends BaseEntity> extends BaseItemListAdapter {

	private final int rowLayout;

	public RecordListAdapter(Context context, int rowLayout) {
		super(context);
		this.rowLayout = rowLayout;
	}

	protected abstract void moveViewOrder(T moved, T replaced);

	protected abstract void bindRow(View row, T item);

	@Override
	public void setItems(List<BaseEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void moveItem(int from, int to) {
		// Dropping a row back on its own place writes nothing and skips the refresh.
		if (from != to) {
			moveViewOrder(getItem(from), getItem(to));
			callback.refresh();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		// setItems accepts any BaseEntity list, so callers must pass only T records or this cast
		// fails when the row is read.
		return (T) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
		}
		T item = getItem(position);
		bindRow(convertView, item);
		bindCommon(convertView, item);
		return convertView;
	}
}
