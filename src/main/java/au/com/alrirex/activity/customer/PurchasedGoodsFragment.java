/*
 * Shows the goods bought by the customer of the host CustomerInfoActivity. onCreateView inflates
 * the layout and finds the list once, while onResume builds a new adapter from ExpenseReport on
 * every resume, so the list is reloaded each time the fragment returns to the screen.
 */
package au.com.alrirex.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import adapters.PurchasedGoodsAdapter;
import app.data.ExpenseReport;
import app.support.DebugLog;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class PurchasedGoodsFragment extends BaseFragment {

	private static final String TAG = "PurchasedGoodsFragment";
	CustomerInfoActivity activity;
	ListView purchasedGoodsList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.customer_purchased_goods_fragment, container, false);
		activity = (CustomerInfoActivity) getActivity();
		
		purchasedGoodsList = (ListView)rootView.findViewById(R.id.purchasedGoodsList);
		
		return rootView;
	}

	/**
	 * The activity field set in onCreateView is needed here, so this relies on onCreateView having
	 * run first.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		List list;

		// With no customer yet, an empty list is shown instead of querying by a missing id.
		if(activity.customer == null) {
			list = new ArrayList<>();
		}else {
			list = ExpenseReport.listByCustomerId(activity.customer.getId());
		}

		DebugLog.logDebug(TAG, "purchasedGoodsList.size : " + list.size());

		purchasedGoodsList.setAdapter(new PurchasedGoodsAdapter(activity, list));
	}

}
