/*
 * Shows the goods master list as rows grouped under category section headers, with a running stock
 * value total and a search box that filters by name. loadItems places the chosen goods list on the
 * host activity. The adapter's setItems keeps that full list, and groupByCategory rebuilds the
 * visible rows with a header row inserted each time the category changes. Typing in the search
 * view runs GoodsFilter against the full list and regroups the matches. Drag-and-drop reordering
 * is passed to GoodsMasterMgr only within one category, and the host is then told to refresh.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.CatalogImageLoader;

import app.data.GoodsMasterMgr;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.PriceCalculator;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.tapnail.R;

public class GoodsMasterListFragment extends MasterDataFragment {

	/**
	 * Created in onCreateOptionsMenu and attached to searchView; each text change runs the
	 * adapter's filter.
	 */
	private SearchView.OnQueryTextListener queryListener;
	SearchView searchView;
	
	/**
	 * Stores the active or full goods list on the host activity's selectedItems, where the shared
	 * list code picks it up; the double cast only changes the generic type, not the objects.
	 */
	@Override
	protected void loadItems(boolean activeOnly) {
		if ( activeOnly ) {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List) GoodsMasterMgr.listActive();
		} else {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List) GoodsMasterMgr.listAll();
		}
	}

	@Override
	protected void createAdapter() {
		adapter = new GoodsListAdapter(getActivity());
	}

	/**
	 * The barcode and commission column headers are hidden under the same conditions that hide
	 * those cells in each row (see getView), so headers and cells stay lined up.
	 */
	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		// create main view
		rootView = inflater.inflate(R.layout.goods_master_list_fragment, container, false);
		// init ListView
		listView = (DragSortListView) rootView.findViewById(R.id.GoodsListView);
		// barcode
		if ( !BaseApplication.isTablet ) {
			rootView.findViewById(R.id.header_barcode).setVisibility(View.GONE);
		}
		// for pos remove commission header
		if (AppFlavor.isTapPosAny() ) {
			rootView.findViewById(R.id.commission_header_label).setVisibility(View.GONE);
		}
	}

	@Override
	protected void clearSearch() {
		super.clearSearch();
		// searchView is null until the options menu has been created, so clearing can run before
		// any menu exists.
		if ( searchView != null ) {
			searchView.setQuery(null, false);
		}
	}

	// search adapter
	private class GoodsListAdapter extends BaseItemListAdapter implements Filterable{
		/**
		 * Only written to the debug log when a photo is set; nothing in the adapter assigns it.
		 */
		private int itemType;
		private CatalogImageLoader imageLoader = new CatalogImageLoader(CatalogImageLoader.ImageType.ImageTypeGoodsMaster, getActivity() );
		/**
		 * Full unfiltered list from setItems; the filter always searches this list, never the
		 * grouped rows in items.
		 */
		List<BaseEntity> allItems; // to store all GM for filtering

		public GoodsListAdapter(Context context) {
			super(context);
		}

		@Override
		public void setItems(List<BaseEntity> items) {
			allItems = items;
			groupByCategory(items);
		}

		/**
		 * Rebuilds items as headers plus goods and recomputes the stock value over the given list
		 * only, so a filtered list shows a filtered total. A header is a new Goods with only a
		 * name and no id; that null id is what marks it as a header everywhere else. Example:
		 * categories [A, A, B] give header A, a1, a2, header B, b, which is 5 rows. With stock 3
		 * at price 2.5 and stock 2 at price 10, the total is 7.5 + 20 = 27.5. Goods missing stock
		 * or price add nothing.
		 */
		private void groupByCategory(List<BaseEntity> gmList) {
			items.clear();
			Goods currentGoods = null;
			Integer currentCategory = null; // category of the previous item
			double totalValue = 0.0;
			for ( int i=0; i<gmList.size(); i++ ) {
				Goods gm = (Goods) gmList.get(i);
				// check if category is same as previous one
				if ( i==0 || (gm.getCategoryId() != null && !gm.getCategoryId().equals(currentCategory)) ) {
					// The first row always gets a header, so row 0 is never a goods row; moveItem
					// relies on this.
					Goods gitegoryItem = new Goods(); // item section header
					if ( gm.getCategoryId() == null ) {
						gitegoryItem.setName(context.getString(R.string.not_classified));
					} else {
						gitegoryItem.setName(gm.getCategory().getCategoryName());
					}
					items.add(gitegoryItem);
				}

				currentGoods = gm;
				currentCategory = gm.getCategoryId();
				items.add(currentGoods);
				// total value
				if ( currentGoods.getStock() != null && currentGoods.getPrice() != null ) {
					totalValue += currentGoods.getStock() * currentGoods.getPrice();
				}
			}
			DebugLog.logDebug("GoodsMasterListFragment", "gropedGMList.size " + items.size() );
			showTotalValue(totalValue);
			// notify data changed
			notifyDataSetChanged();

		}

		@Override
		public void moveItem(int from, int to) {
			// Row 0 is always a header, so a drop there is ignored. Otherwise the drop is accepted
			// only if the target row is a goods row (header rows have a null id) and both rows
			// share the same category id, with two nulls counting as equal. After a move the host
			// refresh reloads the list from the database.
			if ( from != to ) {
				// the first row is always a section header
				if ( to == 0 ) {
					return;
				}
				// only move within the same category
				if ( getItem(to).getId() != null && Objects.equals(getItem(from).getCategoryId(), getItem(to).getCategoryId()) ) {
					GoodsMasterMgr.reorder(getItem(from), getItem(to));
					callback.refresh();
				} else {
					GoodsMasterListFragment.this.showMessage(GoodsMasterListFragment.this.getString(R.string.msg_can_not_move_item_to_different_category));
				}
			}
		}
		
		/**
		 * Header rows have no id, so they cannot be clicked; isSectionHeader and getItemViewType
		 * both rely on this.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItem(position).getId() != null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Goods getItem(int pos) {
			return (Goods) items.get(pos);
		}

		public boolean isSectionHeader(int position) {
			return !isEnabled(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Header rows report id 0, since they are not saved entities.
			if ( getItem(position).getId() == null ) {
				return 0;
			} else {
				return (long) getItem(position).getId(); 
			}
		}

		/**
		 * Every regroup and every filter pass ends here, so the image cache is emptied each time
		 * the list changes.
		 */
		@Override
		public void notifyDataSetChanged() {
			// clear image cache
			imageLoader.clearCache();
			super.notifyDataSetChanged();
		}

		/**
		 * Must stay within 0 to getViewTypeCount() - 1, so a recycled header view is never given
		 * to a goods row and the reverse.
		 */
		@Override
		public int getItemViewType(int position) {
			if ( isSectionHeader(position) ) 
				return 0; // header
			else return 1; // goods.
		}

		@Override
		public int getViewTypeCount() {
			return 2; // header and goods
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if ( getItemViewType(position) == 0 ) { // header
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_section_header, null);				
				}
				((TextView) convertView.findViewById(R.id.section_name)).setText(getItem(position).getName());
			} else { // goods
				// use the holder pattern
				GoodsRowHolder holder;
				// inflate a new view and setup the view holder for future use
				if (convertView == null) {
					// Only a freshly inflated row gets a holder; a recycled goods row of type 1
					// already carries one in its tag.
					convertView = inflater.inflate(R.layout.goods_master_list_record, parent, false);
					holder = new GoodsRowHolder();
					holder.barcodeText = (TextView) convertView.findViewById(R.id.barcode);
					holder.nameText = (TextView) convertView.findViewById(R.id.goods_name);
					holder.taxText = (TextView) convertView.findViewById(R.id.tax);
					holder.stockText = (TextView) convertView.findViewById(R.id.stock);
					holder.priceText = (TextView) convertView.findViewById(R.id.price);
					holder.valueText = (TextView) convertView.findViewById(R.id.value);
					holder.commissionText = (TextView) convertView.findViewById(R.id.commission_rate);
					holder.imageView = (ImageView) convertView.findViewById(R.id.image);
					// hide barcode scanner
					if ( !BaseApplication.isTablet ) {
						holder.barcodeText.setVisibility(View.GONE);
					}
					// for pos, hide commission field
					if ( AppFlavor.isTapPosAny() ) {
						holder.commissionText.setVisibility(View.GONE);
					}
					// set holder
					convertView.setTag(holder);
				} else {
					// view already defined, retrieve view holder
					holder = (GoodsRowHolder) convertView.getTag();
				}
				// bind data to view
				Goods goods = getItem(position);
				// Every field below is set or reset on each bind, because a recycled row still
				// shows the last goods it displayed.
				holder.barcodeText.setText(goods.getBarcode());
				// goods name
				if ( goods.isFavorite() ) {
					// favorite icon
					String favoriteIcon = "\uf005";
					// For favourites the icon string is added after the name in colour
					// R.color.orange_a200 through a span; other rows get plain text.
					SpannableStringBuilder ssb = new SpannableStringBuilder( goods.getName() );
					StringUtil.appendColoredIcon(ssb, " " + favoriteIcon, context.getResources().getColor(R.color.orange_a200) );
					holder.nameText.setText(ssb);
				} else {
					holder.nameText.setText(goods.getName());
				}
				// price
				holder.priceText.setText(goods.getPrice() != null ? StringUtil.formatNumber(goods.getPrice()) : "");
				// tax
				double tax = 0.00D;
				// With tax-inclusive prices the tax is extracted from the price, otherwise it is
				// calculated on top of it; either way the goods must have a tax rate.
				if (AppPreferences.isTaxInclusive() ) {
					tax = PriceCalculator.extractTax(goods.getPrice(), goods.getTaxRate().getRate()).doubleValue();
				} else {
					tax = PriceCalculator.calculateTax(goods.getPrice(), goods.getTaxRate().getRate()).doubleValue();
				}
				holder.taxText.setText(StringUtil.formatNumber(tax));
				// stock
				holder.stockText.setText(StringUtil.integerToString(goods.getStock()));
				// stock < deficiency, show in red
				if ( goods.getReplenishPoint() != null && goods.getStock() != null && goods.getReplenishPoint() > goods.getStock() ) {
					// Stock below the replenish point is shown in bold red. For example, replenish
					// point 5 and stock 3 gives red; stock 5 gives the normal style.
					holder.stockText.setTextColor(Color.RED);
					holder.stockText.setTypeface(null, Typeface.BOLD);
				} else {
					// Resets the colour to match the price text and restores the normal typeface,
					// so a recycled row that was red does not stay red.
					holder.stockText.setTextColor(holder.priceText.getCurrentTextColor());
					holder.stockText.setTypeface(Typeface.DEFAULT);
				}
				// value = price x stock
				holder.valueText.setText(goods.getStock() != null && goods.getPrice() != null ? StringUtil.formatNumber(goods.getStock() * goods.getPrice()) : "");
				// commission
				if ( (goods.getCommissionRate()) == null || (goods.getCommissionRate()) == 0.0 ) {
					// A null rate and a zero rate are both shown as not available; otherwise the
					// raw double gets a percent sign, for example 12.5%.
					holder.commissionText.setText(context.getString(R.string.not_available));
				} else {
					holder.commissionText.setText(Double.toString(goods.getCommissionRate()) + "%");
				}
				bindCommon(convertView, goods);

				// put image
				if ( !StringUtil.isEmpty(goods.getPhotoFileName()) ) {
					DebugLog.logDebugFormatted("GoodsMasterListFragment", "Set photo %s %d", goods.getPhotoFileName(), itemType );
					// The full path is captured by the click listener below for the zoom dialog.
					final File imageFile = new File(AppConstants.GOODS_IMAGE_DIR, goods.getPhotoFileName());
					// The loader gets only the file name; the full path under
					// AppConstants.GOODS_IMAGE_DIR is kept for the zoom dialog.
					imageLoader.loadImage(imageFile.getName(), holder.imageView);
					// tap image to zoom
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageUtil.createPhotoZoomDialog(getActivity(),imageFile).show();
						}
					});
				} else {
					// Clears the image and the listener, so a recycled row does not keep the photo
					// or zoom action of the goods it showed before.
					imageLoader.loadImage(null, holder.imageView);
					holder.imageView.setOnClickListener(null);
				}
			}

			return convertView;
		}

		// row holder for list view
		class GoodsRowHolder {
			/**
			 * Views looked up once per inflated goods row and kept in its tag.
			 */
			TextView barcodeText;
			TextView nameText;
			TextView priceText;
			TextView stockText;
			TextView taxText;
			TextView valueText;
			TextView commissionText;
			ImageView imageView;
		}

		@Override
		public Filter getFilter() {
			// Each call makes a new filter, so pending work from an earlier filter object is not
			// shared.
			return new GoodsFilter();
		}

		public class GoodsFilter extends Filter {

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				DebugLog.logDebugFormatted("GoodsMasterListFragment", "filtering with %s", constraint);
				FilterResults results = new FilterResults();
				if ( constraint == null || constraint.length() == 0 ) {
					DebugLog.logDebug("GoodsMasterListFragment", "filter with empty");
					results.values = allItems;
				} else {
					List<BaseEntity> filteredList = new ArrayList<>();
					for ( BaseEntity item : allItems ) {
						Goods gm = (Goods) item;
						if ( gm.getName().toLowerCase().contains(constraint.toString().toLowerCase()) ) {
							DebugLog.logDebugFormatted("GoodsMasterListFragment", "filter hit : %s", gm.getName());
							filteredList.add(gm);
						}
					}
					results.values = filteredList;
				}
				return results;
			}

			/**
			 * Runs on the UI thread; regrouping also recomputes the total and notifies the list.
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// update items in adapter
				groupByCategory((List<BaseEntity>) results.values);
			}

		}
	}

	@Override
    public void onAttach(Context context) {
		// Retained instance keeps the adapter and its lists across configuration changes; onCreate
		// sets the same flag again.
		super.onAttach(context);
		// retain instance
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enable menu
		setHasOptionsMenu(true);
		// retain instance
		setRetainInstance(true);
	}
		
	/**
	 * The shared menu's search item is made visible only for this fragment, and its SearchView is
	 * connected to the activity's searchable configuration.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// show search menu
		MenuItem searchItem = menu.findItem(R.id.action_search).setVisible(true);

		// define search view
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		if ( searchItem != null ) {
			searchView = (SearchView) searchItem.getActionView();
		}
		if ( searchView != null ) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

			// Each text change filters immediately. Submit returns false, so the SearchView's
			// default submit handling still runs.
			queryListener = new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) {
					DebugLog.logInfo("onQueryTextChange", newText);
					((GoodsListAdapter)adapter).getFilter().filter(newText);
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					DebugLog.logInfo("onQueryTextSubmit", query);
					return false;
				}
			};
			searchView.setOnQueryTextListener(queryListener);
		}
	}
		    
	/**
	 * Requires rootView to be inflated, because groupByCategory calls this on every regroup.
	 */
	void showTotalValue(double total) {
		TextView totalValue = (TextView)rootView.findViewById(R.id.total_value);
		totalValue.setText(StringUtil.formatNumber(total));
	}

}
