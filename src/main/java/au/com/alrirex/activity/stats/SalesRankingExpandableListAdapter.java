/*
 * Feeds an ExpandableListView with two fixed groups: services at position 0 and goods at any other
 * position, each listing SalesRankingEntry rows. The constructor sorts both lists it is given in
 * place, highest sales first, so the caller's lists are reordered and each row's rank is its
 * position plus one. Under TapPOS flavors the group headers are replaced by empty views.
 */
package au.com.alrirex.activity.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.support.DebugLog;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.stats.SalesRankingFragment.SalesRankingEntry;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tapnail.R;

/**
 * Adapter for ExpandableListView to display stats of both services and goods
 * 
 */
public class SalesRankingExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	List<SalesRankingEntry> serviceEntries;
	List<SalesRankingEntry> goodsEntries;

	public SalesRankingExpandableListAdapter(final Context context,
			final List<SalesRankingEntry> serviceEntries,
			final List<SalesRankingEntry> goodsEntries) {
		this.context = context;
		this.serviceEntries = serviceEntries;
		this.goodsEntries = goodsEntries;
		// Collections.sort is stable, so entries with equal sales keep the order in which they
		// arrived.
		Collections.sort(serviceEntries, salesComparator);
		Collections.sort(goodsEntries, salesComparator);
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		if (groupPosition == 0) {
			// service
			return serviceEntries.get(childPosition);
		} else {
			// goods
			return goodsEntries.get(childPosition);
		}
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, final View convertView, final ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused; the rank shown is
		// childPosition + 1, which depends on the constructor's sort.
		View view = LayoutInflater.from(context).inflate(R.layout.sales_ranking_list_record, parent, false);
		SalesRankingEntry entry = (SalesRankingEntry) getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.rank)).setText(Integer.toString(childPosition + 1));
		((TextView) view.findViewById(R.id.sales)).setText(StringUtil.formatNumber(entry.getSales()));
		((TextView) view.findViewById(R.id.qty)).setText(Integer.toString(entry.getQuantity()));
		((TextView) view.findViewById(R.id.name)).setText(entry.getName());
		((TextView) view.findViewById(R.id.category)).setText(entry.getCategory());
		return view;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		if (groupPosition == 0) {
			// service
			return serviceEntries.size();
		} else {
			// goods
			return goodsEntries.size();
		}
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
		// An empty FrameLayout leaves the group in place but shows no header.
		if (AppFlavor.isTapPosAny()) {
			// no section header with TAPPOS
			return new FrameLayout(context);
		}

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listview_section_header, null);
		}
		// The left padding is 32 scaled by display density, which gives 64 pixels at density 2.
		TextView sectionView = (TextView) view.findViewById(R.id.section_name);
		// 左側にインデント
		sectionView.setPadding((int) (32 * BaseApplication.displayDensity), 0, 0, 0);
		sectionView.setText(groupPosition == 0 ?
				context.getString(R.string.service) : context.getString(R.string.goods));
		return view;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Child ids and group ids are only positions, so they do not stay fixed when the data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

	@Override
	public Object getGroup(final int groupPosition) {
		// No group object exists; getGroupView builds each header from its position alone.
		return null;
	}

	// descending order by sales
	Comparator<SalesRankingEntry> salesComparator = new Comparator<SalesRankingEntry>() {
		@Override
		public int compare(final SalesRankingEntry entry1, final SalesRankingEntry entry2) {
			DebugLog.logDebugFormatted("SalesRankingExpandableListAdapter", "salesComparator %f : %f", entry1.getSales(), entry2.getSales());
			// Returning -1 when entry1 has more sales places it first, which gives descending
			// order; equal sales return 0.
			if (entry1.getSales() > entry2.getSales()) {
				return -1;
			} else if (entry1.getSales() < entry2.getSales()) {
				return 1;
			} else {
				return 0;
			}
		}
	};

}
