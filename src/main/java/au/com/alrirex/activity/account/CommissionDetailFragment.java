/*
 * Shows one row per commission line (payment date, item, sales, commission) for a single stylist,
 * or for every stylist while none is chosen. The summary fragment calls showStylist on a tap,
 * which stores the id and rebuilds the list from the two commission maps held by the review
 * activity.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.StylistCommission;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

/**
 * The commission lines (service, then goods) of the stylist chosen in the summary.
 */
public class CommissionDetailFragment extends BaseFragment {

	/**
	 * Null until a stylist is chosen; null means no filter.
	 */
	private Integer stylistId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.review_list, container, false);
		rootView.findViewById(R.id.export).setVisibility(View.GONE);
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
		return rootView;
	}

	void showStylist(Integer stylistId) {
		this.stylistId = stylistId;
		loadData();
	}

	@Override
	public void loadData() {
		// Returns quietly until the activity has loaded its data and the view exists, so the
		// refresh started in onCreateView and a later showStylist can each call it at any time.
		CommissionReviewActivity activity = (CommissionReviewActivity)getActivity();
		if (activity == null || activity.summaryCommissions == null || rootView == null) {
			return;
		}
		List<String[]> rows = new ArrayList<String[]>();
		// Summary-map lines come before detail-map lines, so a stylist's rows are grouped by map,
		// not by date.
		addLines(rows, activity.summaryCommissions);
		addLines(rows, activity.detailCommissions);
		((ListView)rootView.findViewById(R.id.review_list_view)).setAdapter(new ReviewRowAdapter(activity, rows));
	}

	private void addLines(List<String[]> rows, Map<Integer, List<StylistCommission>> commissions) {
		for (Map.Entry<Integer, List<StylistCommission>> entry : commissions.entrySet()) {
			if (stylistId != null && !stylistId.equals(entry.getKey())) {
				continue;
			}
			for (StylistCommission c : entry.getValue()) {
				rows.add(new String[] {StringUtil.formatDate(c.getPaymentDateTime()), c.getItemName(),
						StringUtil.formatNumber(c.getSales()), StringUtil.formatNumber(c.getCommissionAmount())});
			}
		}
	}
}
