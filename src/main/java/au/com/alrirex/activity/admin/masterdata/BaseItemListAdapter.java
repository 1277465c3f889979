package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import app.masterdata.ui.ListItemCallback;

import au.com.alrirex.db.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter of a master-data list. Subclasses fill items in setItems, reorder in moveItem (the
 * list's drop) and call bindCommon on each record row; callback is the hosting activity.
 */
public abstract class BaseItemListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected ListItemCallback callback;
	protected List<BaseEntity> items = new ArrayList<BaseEntity>();

	public BaseItemListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (context instanceof ListItemCallback) {
			callback = (ListItemCallback) context;
		}
	}

	public abstract void setItems(List<BaseEntity> items);

	public abstract void moveItem(int from, int to);

	/**
	 * A deleted (inactive) record is greyed; others are reset, as the row may be recycled.
	 */
	protected void bindCommon(View row, BaseEntity item) {
		row.setBackgroundColor(item.isActive() ? Color.TRANSPARENT : Color.LTGRAY);
	}
}
