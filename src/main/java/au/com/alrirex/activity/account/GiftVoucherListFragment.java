/*
 * Turns the voucher review activity's voucher adjustments into four-column rows for the shared row
 * adapter, with the export button hidden.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * The vouchers sold in the period, one row each: voucher, owner, sale amount and refund.
 */
public class GiftVoucherListFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.review_list, container, false);
		rootView.findViewById(R.id.export).setVisibility(View.GONE);
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
		return rootView;
	}

	@Override
	public void loadData() {
		List<Adjustment> vouchers = ((GiftVoucherReviewActivity)getActivity()).vouchers;
		// Skipped until the vouchers are loaded and the view exists.
		if (vouchers == null || rootView == null) {
			return;
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (Adjustment a : vouchers) {
			// A missing voucher or customer gives a blank cell. The fourth cell shows the tax
			// amount negated, and only when it is above zero: 20 shows as a formatted -20, and
			// zero leaves the cell blank.
			rows.add(new String[] {a.getVoucher() == null ? "" : a.getVoucher().getName(),
					a.getCustomerName() == null ? "" : a.getCustomerName(), StringUtil.formatNumber(a.getDiscount()),
					a.getTaxAmount() > 0 ? StringUtil.formatNumber(-a.getTaxAmount()) : ""});
		}
		((ListView)rootView.findViewById(R.id.review_list_view)).setAdapter(new ReviewRowAdapter(getActivity(), rows));
	}
}
