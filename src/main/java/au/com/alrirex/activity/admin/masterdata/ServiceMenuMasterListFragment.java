/*
 * Shows service menu master records from ProductDao as a list grouped under category section
 * headers, with drag reordering and a name search in the options menu. loadItems stores either the
 * active or the full list in the hosting MasterDataActivity's selectedItems. The adapter's
 * setItems keeps that list as allItems and rebuilds the grouped rows from it. Typing in the
 * SearchView runs ServiceMenuFilter, which narrows allItems by name and publishes its result
 * through the same rebuild. Header rows are ServiceMenuMaster objects whose id is left unset, and
 * the id checks in isEnabled, getItemId and moveItem use that to tell headers from records.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.data.ProductDao;
import app.support.AppInitializer;
import app.support.DebugLog;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.tapnail.R;

public class ServiceMenuMasterListFragment extends MasterDataFragment {

	/**
	 * Assigned only when the options menu is created, so clearSearch must tolerate it still being
	 * null.
	 */
	SearchView searchView;
	private SearchView.OnQueryTextListener queryListener;

	@Override
	protected void clearSearch() {
		super.clearSearch();
		// Passing false empties the query field without submitting it.
		if (searchView != null) searchView.setQuery(null, false);
	}


	@Override
	protected void loadItems(boolean activeOnly) {
		// The double cast retypes the DAO list for the shared selectedItems field; the adapter
		// later casts each element back to ServiceMenuMaster.
		if (activeOnly) {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List<?>) ProductDao.listActive();
		} else {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List<?>) ProductDao.listAll();
		}
	}

	@Override
	protected void createAdapter() {
		adapter = new ServiceMenuAdapter(getActivity());
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.service_menu_master_list_fragment, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
		if (AppFlavor.isTapGroom()) {
			// gender is not used in this flavor
			rootView.findViewById(R.id.header_gender).setVisibility(View.GONE);
		}
	}

	// adapter to show item list
	private class ServiceMenuAdapter extends BaseItemListAdapter implements Filterable {

		/**
		 * The unfiltered list from setItems; every filter pass starts from it, while the inherited
		 * items list holds the grouped rows actually on screen.
		 */
		List<BaseEntity> allItems;

		public ServiceMenuAdapter(Context context) {
			super(context);
		}

		// filter logic
		public class ServiceMenuFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				DebugLog.logDebugFormatted("ServiceMenuMasterListFragment", "filtering with %s", constraint);

				FilterResults result = new FilterResults();
				// A null or empty query returns allItems itself, restoring the full list. Both
				// sides are lowercased, so "CUT" matches "Haircut".
				if (constraint != null && constraint.length() != 0) {
					List<BaseEntity> list = new ArrayList<BaseEntity>();
					for (BaseEntity e : allItems) {
						ServiceMenuMaster sm = (ServiceMenuMaster) e;
						if (sm.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
							DebugLog.logDebugFormatted("ServiceMenuMasterListFragment", "filter hit : %s", sm.getName());
							list.add(sm);
						}
					}
					result.values = list;
				} else {
					DebugLog.logDebug("ServiceMenuMasterListFragment", "filter with empty");
					result.values = allItems;
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The filtered list is regrouped here, so headers are recomputed for whatever
				// records survived.
				rebuildGroupedList((List<BaseEntity>) results.values);
			}
		}

		private void rebuildGroupedList(List<BaseEntity> itemList) {
			// items define (ViewType)0 : category, (ViewType)1 : item
			items.clear();

			// Holds the previous row's category so a header is added only at a change. Categories
			// [1, 1, 2] give header, a, b, header, c: five rows.
			Integer lastCategory = null; // to check if SMList is in different Category
			for (int i = 0; i < itemList.size(); i++) {
				ServiceMenuMaster sm = (ServiceMenuMaster) itemList.get(i);
				if (i == 0 || (sm.getCategoryId() != null && !sm.getCategoryId().equals(lastCategory))) {
					// add header; for SectionHeader, use an empty SM holding only the name
					ServiceMenuMaster header = new ServiceMenuMaster();
					if (sm.getCategoryId() == null) {
						header.setMenu(context.getString(R.string.not_classified));
					} else {
						header.setMenu(sm.getCategory().getCategoryName());
					}
					items.add(header);
				}
				items.add(sm);
				lastCategory = sm.getCategoryId();
			}
			DebugLog.logDebug("ServiceMenuMasterListFragment", "gropedGMList.size " + items.size());
			notifyDataSetChanged();
		}

		@Override
		public void setItems(List<BaseEntity> items) {
			// allItems is replaced before the rebuild so later filters work on the newest list.
			this.allItems = items;
			rebuildGroupedList(items);
		}

		class ServiceMenuViewHolder {
			TextView menuView;
			TextView genderView;
			TextView priceView;
			TextView lengthView;
			ServiceMenuIconView iconView;
		}

		@Override
		public void moveItem(int src, int dest) {
			// Positions count header rows too, and position 0 is always a header.
			if (src == dest ) return;

			if (dest == 0) {
				// section header
				return;
			} else {
				// allow only ordering within same Category
				if (getItem(dest).getId() != null && Objects.equals(getItem(src).getCategoryId(), getItem(dest).getCategoryId())) {
					ProductDao.moveViewOrder(getItem(src), getItem(dest));
					// After the DAO changes the stored order, refresh reloads the list so the rows
					// reflect it.
					callback.refresh();
				} else {
					showMessage(getString(R.string.msg_can_not_move_item_to_different_category));
				}
			}
		}

		@Override
		public ServiceMenuMaster getItem(int position) {
			return (ServiceMenuMaster) items.get(position);
		}

		public boolean isSectionHeader(int position) {
			// Headers are exactly the rows whose id is null, since isEnabled is based only on the
			// id.
			return !isEnabled(position); // Header is not enable, others are enable
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public android.widget.Filter getFilter() {
			return new ServiceMenuFilter();
		}

		@Override
		public long getItemId(int position) {
			// Header rows report id 0.
			return getItem(position).getId() == null ? 0 : getItem(position).getId();
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a header and type 1 a record, matching getViewTypeCount, so a recycled
			// convertView is always of the same kind as the row.
			return isSectionHeader(position) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (getItemViewType(position) == 0) {
				// section header
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_section_header, null);
				}
				((TextView)convertView.findViewById(R.id.section_name)).setText(getItem(position).getName());
			} else {
				// show ServiceMenu
				ServiceMenuViewHolder holder;
				if (convertView == null) {
					// The holder is stored as the view's tag so recycled record rows skip the
					// findViewById lookups.
					convertView = inflater.inflate(R.layout.service_menu_master_list_record, parent, false);

					holder = new ServiceMenuViewHolder();
					holder.menuView = (TextView) convertView.findViewById(R.id.menu);
					holder.genderView = (TextView) convertView.findViewById(R.id.gender);
					// Set once at inflation; a recycled row keeps this visibility.
					if (AppFlavor.isTapGroom()) {
						holder.genderView.setVisibility(View.GONE);
					}
					holder.priceView = (TextView) convertView.findViewById(R.id.price);
					holder.lengthView = (TextView) convertView.findViewById(R.id.length);
					holder.priceView = (TextView) convertView.findViewById(R.id.price);
					holder.iconView = (ServiceMenuIconView)convertView.findViewById(R.id.icon);

					convertView.setTag(holder);
				} else {
					holder = (ServiceMenuViewHolder) convertView.getTag();
				}

				ServiceMenuMaster sm = (ServiceMenuMaster) items.get(position);
				// Favourites get an icon glyph in orange appended after the menu name.
				if (sm.isFavorite()) {
					SpannableStringBuilder builder = new SpannableStringBuilder(sm.getMenu());
					StringUtil.appendColoredIcon(builder, " \uf005", context.getResources().getColor(R.color.orange_a200));
					holder.menuView.setText(builder);
				} else {
					holder.menuView.setText(sm.getMenu());
				}
				holder.genderView.setText(AppInitializer.getGenderLabel(sm.getGenderCode()));
				holder.priceView.setText(StringUtil.formatNumber(sm.getPrice()));
				DebugLog.logDebugFormatted("ServiceMenuMasterListFragment", "length %s", StringUtil.formatWorkingHours(sm.getDefaultLength(), context));
				holder.lengthView.setText(StringUtil.formatWorkingHours(sm.getDefaultLength(), context));
				holder.iconView.setImage(sm);

				bindCommon(convertView, sm);
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).getId() == null ? false : true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list check isEnabled for each row, which keeps header rows
			// from being selected.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2; //0 : header, 1 : record
		}
	}

	// menu
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is not called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.findItem(R.id.action_search).setVisible(true);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		if (item != null) {
			searchView = (SearchView)item.getActionView();
		}
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

			queryListener = new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String newText) {
					DebugLog.logInfo("onQueryTextChange", newText);
					((ServiceMenuAdapter)adapter).getFilter().filter(newText);
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					DebugLog.logInfo("onQueryTextSubmit", query);
					// Returning false leaves submission to the SearchView's default handling.
					return false;
				}
			};
			searchView.setOnQueryTextListener(queryListener);
		}
	}
}
