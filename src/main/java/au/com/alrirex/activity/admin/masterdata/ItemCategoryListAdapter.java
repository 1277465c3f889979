/*
 * List adapter for categories of one type, showing id and name per row and handing drag-and-drop
 * moves to CategoryRepository.reorder with that type. The refresh callback then reloads the list.
 * There are no header rows, so every row is a Category with an id.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.CategoryRepository;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;

import java.util.List;

import net.tapnail.R;

public class ItemCategoryListAdapter extends BaseItemListAdapter {

	/**
	 * Passed unchanged to CategoryRepository.reorder so reordering stays within one category type.
	 */
	int categoryType; // gm, expense or service

public ItemCategoryListAdapter(Context context, int categoryType) {
		super(context);		
		this.categoryType = categoryType;
	}

	@Override
	public void setItems(List<BaseEntity> items) {
		// Replaces the list reference instead of copying, then redraws.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public Category getItem(int pos) {
		return (Category) items.get(pos);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Unboxes the id directly, so every listed category must have a saved id.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// A recycled row is reused as is; id and name are rebound below on every call.
			convertView = inflater.inflate(R.layout.item_category_list_record, parent, false);
		}
		
		Category item = (Category) items.get(position);
		
		((TextView) convertView.findViewById(R.id.id)).setText(item.getId().toString());
		((TextView) convertView.findViewById(R.id.name)).setText(item.getCategoryName());
		
		bindCommon(convertView, item);
		
		return convertView;
	}

	@Override
	public void moveItem(int from, int to) {
		// Any move to a different position is accepted, since this list has no headers.
		if ( from != to ) {
			CategoryRepository.reorder(getItem(from), getItem(to), categoryType);
			callback.refresh();
		}
	}

}
