/*
 * Groups the voucher review activity's adjustments by voucher name into count and sum rows, then
 * ends with a total row.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

/**
 * The vouchers sold in the period, counted and totalled per voucher master.
 */
public class GiftVoucherSummaryFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.review_list, container, false);
		rootView.findViewById(R.id.export).setVisibility(View.GONE);
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.SUMMARY);
		return rootView;
	}

	@Override
	public void loadData() {
		List<Adjustment> vouchers = ((GiftVoucherReviewActivity)getActivity()).vouchers;
		if (vouchers == null || rootView == null) {
			return;
		}
		// Each value holds the count at index 0 and the sum of discounts at index 1; insertion
		// order keeps names as first seen.
		Map<String, double[]> byMaster = new LinkedHashMap<String, double[]>();
		double total = 0d;
		for (Adjustment a : vouchers) {
			// Grouping is by name, so adjustments without a voucher share the not-available row,
			// and two masters with the same name share one row.
			String name = a.getVoucher() == null ? getString(R.string.not_available) : a.getVoucher().getName();
			double[] sum = byMaster.get(name);
			if (sum == null) {
				sum = new double[2];
				byMaster.put(name, sum);
			}
			sum[0]++;
			sum[1] += a.getDiscount();
			total += a.getDiscount();
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<String, double[]> entry : byMaster.entrySet()) {
			// The count is held as a double and cast back; for example, three vouchers of 50 each
			// give a row with 3 and 150.
			rows.add(new String[] {entry.getKey(), String.valueOf((int)entry.getValue()[0]), StringUtil.formatNumber(entry.getValue()[1])});
		}
		// vouchers.size() equals the sum of the per-name counts, since every adjustment was
		// counted once.
		rows.add(new String[] {getString(R.string.total), String.valueOf(vouchers.size()), StringUtil.formatNumber(total)});
		((ListView)rootView.findViewById(R.id.review_list_view)).setAdapter(new ReviewRowAdapter(getActivity(), rows));
	}
}
