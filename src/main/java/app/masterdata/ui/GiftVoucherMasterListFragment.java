/*
 * Supplies gift voucher data and views to the MasterDataFragment base. loadItems stores
 * GiftVoucherStore.getAll(activeFlg) in the host MasterDataActivity's selectedItems, so the host
 * must be that activity. createAdapter builds a GiftVoucherMasterAdapter, and createView inflates
 * the layout and finds the list view.
 */
package app.masterdata.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.data.GiftVoucherStore;

import com.mobeta.android.dslv.DragSortListView;

import au.com.alrirex.activity.admin.masterdata.GiftVoucherMasterAdapter;
import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataFragment;

import java.util.List;

import net.tapnail.R;

public class GiftVoucherMasterListFragment extends MasterDataFragment {

	@Override
	protected void loadItems(boolean activeFlg) {
		((MasterDataActivity)getActivity()).selectedItems = (List)GiftVoucherStore.getAll(activeFlg);
	}
	
	@Override
	protected void createAdapter() {
		adapter = new GiftVoucherMasterAdapter(getActivity());
	}
	
	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.gift_voucher_master_list_fragment, container, false);
		// The list view is looked up inside the gift_voucher_master_list container rather than
		// directly in rootView.
		listView = (DragSortListView)rootView.findViewById(R.id.gift_voucher_master_list).findViewById(R.id.giftVoucherMasterListView);
	}

}
