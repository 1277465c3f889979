/*
 * Shows the gift vouchers redeemed by the customer of the host CustomerInfoActivity in an
 * expandable list. The view is bound once in onCreateView, while onResume reloads the vouchers
 * from GiftVoucherDao, sets a fresh adapter and expands every group.
 */
package au.com.alrirex.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import adapters.RedeemedVoucherAdapter;
import app.data.GiftVoucherDao;
import app.support.DebugLog;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class RedeemedGiftVoucherFragment extends BaseFragment {

	private static final String TAG = "RedeemedGiftVoucherFragment";
	
	ExpandableListView redeemList;
	CustomerInfoActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.gift_voucher_redeem_list, container, false);
		activity = (CustomerInfoActivity) getActivity();
		
		redeemList = (ExpandableListView)rootView.findViewById(R.id.redeem_list);
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		List vouchers;

		// No customer means an empty list rather than a lookup by a missing id.
		if(activity.customer == null) {
			vouchers = new ArrayList<>();
		}else {
			vouchers = GiftVoucherDao.findRedeemedByCustomerId(activity.customer.getId());
		}

		DebugLog.logDebug(TAG, "voucher size : " + vouchers.size());
		
		RedeemedVoucherAdapter adapter = new RedeemedVoucherAdapter(activity);
		adapter.setVouchers(vouchers);
		redeemList.setAdapter(adapter);
		
		// Group count comes from the adapter just attached, so each group present after the reload
		// is opened and the list starts fully expanded.
		for(int i = 0; i < adapter.getGroupCount(); i++) {
			redeemList.expandGroup(i);
		}
	}

	
}
