/*
 * Totals the uncollected sales rows held by UncollectedSalesActivity into sales sums and row
 * counts. onCreateView binds the eight text views. loadData reads the activity's rows, splits them
 * into invoiced, with SR and without SR, and writes the figures.
 */
package au.com.alrirex.activity.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import app.support.DebugLog;

import salesreport.UncollectedSalesRecord;

import java.util.List;

import net.tapnail.R;

public class UncollectedSalesSummaryFragment extends BaseFragment {

	private static String TAG = "UncollectedSalesSummaryFragment";

	private TextView totalSalesView;
	private TextView totalCountView;
	private TextView invoicedSalesView;
	private TextView invoicedCountView;
	private TextView withSrSalesView;
	private TextView withSrCountView;
	private TextView withoutSrSalesView;
	private TextView withoutSrCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug(TAG, "load onCreateView");

		rootView = inflater.inflate(R.layout.uncollected_sales_summary, container, false);
		totalSalesView = rootView.findViewById(R.id.total_sales);
		totalCountView = rootView.findViewById(R.id.total_count);
		invoicedSalesView = rootView.findViewById(R.id.invoiced_sales);
		invoicedCountView = rootView.findViewById(R.id.invoiced_count);
		withSrSalesView = rootView.findViewById(R.id.with_sr_sales);
		withSrCountView = rootView.findViewById(R.id.with_sr_count);
		withoutSrSalesView = rootView.findViewById(R.id.without_sr_sales);
		withoutSrCountView = rootView.findViewById(R.id.without_sr_count);

		return rootView;
	}

	@Override
	public void loadData() {
		double total = 0;
		double invoicedTotal = 0;
		double withSR = 0;
		double withoutSR = 0;
		int totalCount = 0;
		int invoicedCount = 0;
		int withSRCount = 0;
		int withoutSRCount = 0;
		// Each row falls into exactly one bucket, and invoiced wins over the SR flag, as in the
		// list fragment's filter. Example: rows of 10 invoiced, 5 with SR and 3 without SR give a
		// total of 18 over 3 rows.
		List<UncollectedSalesRecord> rows = ((UncollectedSalesActivity) getActivity()).rows;
		for (UncollectedSalesRecord r : rows) {
			if (r.isInvoiced()) {
				invoicedTotal += r.getSales();
				invoicedCount++;
			} else if (r.isWithSR()) {
				withSR += r.getSales();
				withSRCount++;
			} else {
				withoutSR += r.getSales();
				withoutSRCount++;
			}
			// The total takes every row, so it equals the three bucket sums added together. An
			// empty list shows zeros everywhere.
			total += r.getSales();
			totalCount++;
		}

		totalSalesView.setText(StringUtil.formatNumber(total));
		// The total count goes through String.format with the default locale, while the bucket
		// counts use Integer.toString.
		totalCountView.setText(String.format("%d", totalCount));

		invoicedSalesView.setText(StringUtil.formatNumber(invoicedTotal));
		invoicedCountView.setText(Integer.toString(invoicedCount));

		withSrSalesView.setText(StringUtil.formatNumber(withSR));
		withSrCountView.setText(Integer.toString(withSRCount));

		withoutSrSalesView.setText(StringUtil.formatNumber(withoutSR));
		withoutSrCountView.setText(Integer.toString(withoutSRCount));

	}
}
