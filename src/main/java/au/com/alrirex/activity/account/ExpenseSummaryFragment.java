/*
 * Totals the expense management activity's expense list into net, tax and gross figures plus a
 * per-category breakdown, and rebuilds the category rows on each load.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

/**
 * Totals of the period's expenses (net, tax, total) and the total per expense category.
 */
public class ExpenseSummaryFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.expense_summary, container, false);
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.SUMMARY);
		return rootView;
	}

	@Override
	public void loadData() {
		List<Expense> expenses = ((ExpenseManagementActivity)getActivity()).expenses;
		// Skipped until the expenses are loaded and the view exists.
		if (expenses == null || rootView == null) {
			return;
		}
		double net = 0d;
		double tax = 0d;
		double total = 0d;
		// Insertion order keeps the categories in the order they first appear in the list.
		Map<String, Double> byCategory = new LinkedHashMap<String, Double>();
		for (Expense e : expenses) {
			net += e.getPrice() - e.getTaxAmount();
			tax += e.getTaxAmount();
			total += e.getPrice();
			// Expenses without a category are pooled under the not-available label. Example: Rent
			// expenses of 100 and 50 make one Rent row of 150.
			String category = e.getCategoryName() == null ? getString(R.string.not_available) : e.getCategoryName();
			Double sum = byCategory.get(category);
			byCategory.put(category, (sum == null ? 0d : sum) + e.getPrice());
		}
		((TextView)rootView.findViewById(R.id.total_net)).setText(StringUtil.formatNumber(net));
		((TextView)rootView.findViewById(R.id.total_gst)).setText(StringUtil.formatNumber(tax));
		((TextView)rootView.findViewById(R.id.expense_total)).setText(StringUtil.formatNumber(total));
		LinearLayout list = (LinearLayout)rootView.findViewById(R.id.category_list);
		// Old rows are removed first; otherwise each reload would append a second set.
		list.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (Map.Entry<String, Double> entry : byCategory.entrySet()) {
			// Reuses the payment review row layout, putting the category name in its payment type
			// field.
			View row = inflater.inflate(R.layout.payment_review_summary_list_record, list, false);
			((TextView)row.findViewById(R.id.payment_type)).setText(entry.getKey());
			((TextView)row.findViewById(R.id.total)).setText(StringUtil.formatNumber(entry.getValue()));
			list.addView(row);
		}
	}
}
