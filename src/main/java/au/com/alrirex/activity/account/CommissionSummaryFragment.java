/*
 * Builds one summary row per stylist from the review activity's two commission maps, reading the
 * summary map as service lines and the detail map as goods lines. The row order is mirrored in
 * stylistIds, so a tap at a position can hand the matching stylist id to the activity, which shows
 * that stylist's lines in the detail.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.StylistCommission;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * Per stylist: service sales and commission, goods sales and commission, and the total
 * commission. A tap shows the stylist's lines in the detail.
 */
public class CommissionSummaryFragment extends BaseFragment {

	/**
	 * Parallel to the adapter rows: index i holds the stylist of row i; it is cleared and refilled
	 * on each load.
	 */
	private final List<Integer> stylistIds = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.review_list, container, false);
		rootView.findViewById(R.id.export).setVisibility(View.GONE);
		((ListView)rootView.findViewById(R.id.review_list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((CommissionReviewActivity)getActivity()).showDetailFor(stylistIds.get(position));
			}
		});
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.SUMMARY);
		return rootView;
	}

	/**
	 * Sums commission amounts or sales over the lines; a null list counts as zero.
	 */
	static double sum(List<StylistCommission> lines, boolean commission) {
		double total = 0d;
		if (lines != null) {
			for (StylistCommission c : lines) {
				total += commission ? c.getCommissionAmount() : c.getSales();
			}
		}
		return total;
	}

	@Override
	public void loadData() {
		CommissionReviewActivity activity = (CommissionReviewActivity)getActivity();
		if (activity.summaryCommissions == null || rootView == null) {
			return;
		}
		stylistIds.clear();
		List<String[]> rows = new ArrayList<String[]>();
		// Ids from the summary map come first, then detail-only ids are appended once each, so a
		// stylist with goods lines but no service lines still gets a row.
		List<Integer> ids = new ArrayList<Integer>(activity.summaryCommissions.keySet());
		for (Integer id : activity.detailCommissions.keySet()) {
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		for (Integer id : ids) {
			List<StylistCommission> service = activity.summaryCommissions.get(id);
			List<StylistCommission> goods = activity.detailCommissions.get(id);
			// The name comes from the service lines when any exist, else from the goods lines.
			String name = (service != null && !service.isEmpty() ? service : goods).get(0).getStylistName();
			// Example: service commissions of 30 and 20 plus a goods commission of 5 give 55 in
			// the last column.
			double commission = sum(service, true) + sum(goods, true);
			rows.add(new String[] {name, StringUtil.formatNumber(sum(service, false)), StringUtil.formatNumber(sum(goods, false)),
					StringUtil.formatNumber(commission)});
			stylistIds.add(id);
		}
		((ListView)rootView.findViewById(R.id.review_list_view)).setAdapter(new ReviewRowAdapter(activity, rows));
	}
}
