/*
 * Fills the tax-rate master list: loadItems stores TaxRateMgr's rates in the host
 * MasterDataActivity's selectedItems, createAdapter supplies a TaxRateListAdapter, and createView
 * inflates the layout and keeps its DragSortListView.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.data.TaxRateMgr;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.tapnail.R;

/**
 * Lists the tax rates in view order with a TaxRateListAdapter; dragging a row reorders them.
 */
public class TaxRateListFragment extends MasterDataFragment {

	/**
	 * The raw List cast lets the rate list go into the activity's shared field; activeOnly passes
	 * straight to findAll.
	 */
	@Override
	protected void loadItems(boolean activeOnly) {
		((MasterDataActivity) getActivity()).selectedItems = (List) TaxRateMgr.findAll(activeOnly);
	}

	@Override
	protected void createAdapter() {
		adapter = new TaxRateListAdapter(getActivity());
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.tax_rate_list_fragment, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}
}
