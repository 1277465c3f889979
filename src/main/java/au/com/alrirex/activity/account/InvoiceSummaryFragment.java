/*
 * Reduces the invoice review activity's invoices to three rows, each holding a label, a count and
 * a gross total: all invoices, the unpaid ones and the overdue ones.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * Counts and totals of the period's invoices: all, unpaid and overdue.
 */
public class InvoiceSummaryFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.review_list, container, false);
		rootView.findViewById(R.id.export).setVisibility(View.GONE);
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.SUMMARY);
		return rootView;
	}

	@Override
	public void loadData() {
		List<Invoice> invoices = ((InvoiceReviewActivity)getActivity()).invoices;
		// Skipped until the invoices are loaded and the view exists.
		if (invoices == null || rootView == null) {
			return;
		}
		int unpaidCount = 0;
		int overdueCount = 0;
		double total = 0d;
		double unpaid = 0d;
		double overdue = 0d;
		for (Invoice p : invoices) {
			total += p.getGrossSales();
			if (p.isUnpaid()) {
				unpaidCount++;
				unpaid += p.getGrossSales();
				// Overdue is checked only inside the unpaid branch, so a paid invoice is never
				// counted as overdue. Example: an invoice of 100 that is unpaid and overdue, one
				// of 50 that is unpaid and one of 30 that is paid give rows of 3/180, 2/150 and
				// 1/100.
				if (p.isOverdue()) {
					overdueCount++;
					overdue += p.getGrossSales();
				}
			}
		}
		List<String[]> rows = new ArrayList<String[]>();
		// The count here is the list size, so the first row covers every invoice whatever its
		// state.
		rows.add(new String[] {getString(R.string.invoice), String.valueOf(invoices.size()), StringUtil.formatNumber(total)});
		rows.add(new String[] {getString(R.string.unpaid), String.valueOf(unpaidCount), StringUtil.formatNumber(unpaid)});
		rows.add(new String[] {getString(R.string.overdue), String.valueOf(overdueCount), StringUtil.formatNumber(overdue)});
		((ListView)rootView.findViewById(R.id.review_list_view)).setAdapter(new ReviewRowAdapter(getActivity(), rows));
	}
}
