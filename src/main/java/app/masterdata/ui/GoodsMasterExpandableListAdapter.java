/*
 * Shows goods in an ExpandableListView, one group per category, with groups kept in a TreeMap
 * sorted by groupComparator. The full list stays in items; GoodsMasterFilter builds a subset from
 * it by name text and favorite flag, regroups that subset, notifies, and expands every group. When
 * there is exactly one group, its header becomes a zero-height view, so the rows appear as a flat
 * list. Child rows reuse a ViewHolder stored in the view tag and load thumbnails through
 * CatalogImageLoader. Every notifyDataSetChanged clears that loader's cache.
 */
package app.masterdata.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.CatalogImageLoader;

import app.support.AppConstants;
import app.support.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.tapnail.R;

/**
 * adapter for goods master
 * items are grouped by category
 * if there is only one group, its header is not shown
 *
 */
public class GoodsMasterExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

	private Context context;
	private List<Goods> items;
	private GoodsMasterFilter filter;
	/**
	 * Keys are matched by groupComparator, not by equals. Two categories with the same viewOrder,
	 * or both with a null viewOrder, therefore share one group under whichever key was inserted
	 * first.
	 */
	private SortedMap<Category, List<Goods>> groups;
	private ExpandableListView listView;

	private CatalogImageLoader imageLoader;

    public GoodsMasterExpandableListAdapter(Context context, List<Goods> items, ExpandableListView listView) {
		this.context = context;
		// This full, unfiltered list is the source of every filter pass.
		this.items = items;
		// groupComparator is an instance field initializer, so it is already set when the
		// constructor body runs.
		this.groups = new TreeMap<Category, List<Goods>>(groupComparator);
		this.listView = listView;

		groupItems(items);

		Resources res = context.getResources();
		// create image loader
		int imageSize = res.getDimensionPixelSize(R.dimen.goods_photo_thumbnail_size);
		imageLoader = new CatalogImageLoader(CatalogImageLoader.ImageType.ImageTypeGoodsMaster, context);
		filter = new GoodsMasterFilter();
    }

	/**
	 * create group
	 */
	private void groupItems(List<Goods> items) {
		// Clearing first makes each call replace the grouping. Within a group, goods keep their
		// order from the input list.
		groups.clear();
		for (Goods item : items) {
			// put group header to map
			List<Goods> values = groups.get(item.getCategory());
			if (values == null) {
				values = new ArrayList<Goods>();
				groups.put(item.getCategory(), values);
			}
			// add group detail
			values.add(item);
		}
	}

	/**
	 * child in group
	 * @return child item
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Category key = (Category) getGroup(groupPosition);
		List<Goods> values = groups.get(key);
		return values.get(childPosition);
	}

	/**
	 * child id in group
	 * @return childId
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Goods ids serve as child ids, which hasStableIds promises stay stable.
		return ((Goods) getChild(groupPosition, childPosition)).getId();
	}

	/**
	 * get child view in group
	 *
	 * @return view
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// new row
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.goods_master_list_record, null);

			holder = new ViewHolder();
			holder.barcode = (TextView) convertView.findViewById(R.id.barcode);
			// On non-tablets the barcode uses the smaller text size, converted to pixels.
			if (!BaseApplication.isTablet) {
				holder.barcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.smaller_text_size));
			}
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			TextView tax = (TextView) convertView.findViewById(R.id.tax);
			holder.stock = (TextView) convertView.findViewById(R.id.stock);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.image = (ImageView) convertView.findViewById(R.id.image);

			// hide unnecessary fields
			convertView.findViewById(R.id.tax_text).setVisibility(View.GONE);
			convertView.findViewById(R.id.drag_handle).setVisibility(View.GONE);
			convertView.findViewById(R.id.value).setVisibility(View.GONE);
			convertView.findViewById(R.id.commission_rate).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Goods item = (Goods) getChild(groupPosition, childPosition);

		holder.barcode.setText(item.getBarcode());
		holder.goodsName.setText(item.getName());
		// A null price shows as empty text instead of a formatted number.
		holder.price.setText(item.getPrice() != null ? StringUtil.formatNumber(item.getPrice()) : "");
		holder.stock.setText(StringUtil.integerToString(item.getStock()));

		// set image
		if (!StringUtil.isEmpty(item.getPhotoFileName())) {
			final File imageFile = new File(AppConstants.GOODS_IMAGE_DIR, item.getPhotoFileName());
			// The loader gets only the file name, while the full File under GOODS_IMAGE_DIR is
			// kept for the zoom dialog.
			imageLoader.loadImage(imageFile.getName(), holder.image);
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageUtil.createPhotoZoomDialog(context, imageFile).show();
				}
			});
		} else {
			imageLoader.loadImage(null, holder.image);
			holder.image.setOnClickListener(null);
		}

		// Goods with a delete timestamp are shaded light gray. Every other row is set transparent,
		// because a recycled row may still carry the gray.
		if (item.getDeleteTstamp() != null) {
			convertView.setBackgroundColor(Color.LTGRAY);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The key array follows comparator order and is rebuilt on each call, so position n is the
		// nth group as displayed.
		Category key = groups.keySet().toArray(new Category[0])[groupPosition];
		return groups.get(key).size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new GoodsMasterFilter();
		}
		return filter;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.keySet().toArray(new Category[0])[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		Category key = groups.keySet().toArray(new Category[0])[groupPosition];
		// A null category, or one with a null id, gives group id 0.
		return key != null && key.getId() != null ? key.getId() : 0L;
	}

	/**
	 * Orders null categories first, then categories with a null viewOrder, then ascending
	 * viewOrder. For example, orders 2 and 5 compare negative, so 2 comes first.
	 */
	Comparator<Category> groupComparator = new Comparator<Category> () {
		@Override
		public int compare(Category cat1, Category cat2) {

			if (cat1 == null && cat2 == null) {
				return 0;
			}

			if (cat1 == null) {
				return -1;
			}

			if (cat2 == null) {
				return 1;
			}

			if (cat1.getViewOrder() == null && cat2.getViewOrder() == null) {
				return 0;
			}

			if (cat2.getViewOrder() == null) {
				return 1;
			}

			if (cat1.getViewOrder() == null) {
				return -1;
			}

			if (cat2.getViewOrder().equals(cat1.getViewOrder())) {
				return 0;
			}

			return cat1.getViewOrder().compareTo(cat2.getViewOrder());
		}
	};

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		int groupCount = getGroupCount();
		// With exactly one group, a zero-height view hides its header while leaving the group in
		// place.
		if (groupCount == 1) {
			View v = new View(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			v.setLayoutParams(lp);
			return v;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is ignored, so a header is inflated anew on every call.
		convertView = inflater.inflate(R.layout.listview_section_header, null);
		TextView headerText = (TextView) convertView.findViewById(R.id.section_name);
		DebugLog.logDebugFormatted("GoodsMasterExpandableListAdapter", "sectionName null ? %b", headerText == null);
		// The 32-unit left padding is scaled by displayDensity; at density 2.0 it is 64 pixels.
		headerText.setPadding((int) (32 * BaseApplication.displayDensity), 0, 0, 0);

		// get group name from map
		Category key = groups.keySet().toArray(new Category[0])[groupPosition];
		// Goods without a category, or whose category has no id, appear under the not_classified
		// label.
		headerText.setText(key == null || key.getId() == null ? context.getString(R.string.not_classified) : key.getName());
		return convertView;
	}

	/**
	 * clear cache when notify
	 */
	@Override
	public void notifyDataSetChanged() {
		// The cache is cleared before the rows rebind, so images load afresh.
		imageLoader.clearCache();
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder {
		TextView barcode;
		TextView goodsName;
		TextView price;
		TextView stock;
		ImageView image;
	}

	public class GoodsMasterFilter extends Filter {
		/**
		 * When true, only goods with isFavorite pass, whether or not there is search text.
		 */
		boolean onlyMarked = false;

		public void setOnlyMarked(Boolean onlyMarked) {
			this.onlyMarked = onlyMarked;
			// This refilters with a null constraint, so any name text from an earlier filter call
			// is dropped.
			filter(null);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			DebugLog.logDebugFormatted("GoodsMasterExpandableListAdapter", "filtering with %s %b", constraint, onlyMarked);
			FilterResults result = new FilterResults();
			// Matching is a case-insensitive substring test, so "cut" matches "Haircut". The
			// favorite test applies only after a name match.
			if (constraint != null && constraint.length() != 0) {
				List<Goods> filtered = new ArrayList<Goods>();
				for (Goods goods : items) {
					if (goods.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
						if (onlyMarked && !goods.isFavorite()) {
							continue;
						}
						DebugLog.logDebugFormatted("GoodsMasterExpandableListAdapter", "filter hit : %s", goods.getName());
						filtered.add(goods);
					}
				}
				result.values = filtered;
			} else {
				DebugLog.logDebug("GoodsMasterExpandableListAdapter", "filter with empty");
				if (onlyMarked) {
					List<Goods> filtered = new ArrayList<Goods>();
					for (Goods i : items) {
						if (i.isFavorite()) {
							filtered.add(i);
							DebugLog.logDebugFormatted("GoodsMasterExpandableListAdapter", "filter hit : %s", i.getName());
						}
					}
					result.values = filtered;
				} else {
					// With no text and no favorite restriction, the full list itself is returned,
					// not a copy.
					result.values = items;
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The groups are rebuilt from the result, and every group is expanded again because
			// the group count may have changed.
			groupItems((List<Goods>) results.values);
			notifyDataSetChanged();
			for (int i = 0; i < getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}

}
