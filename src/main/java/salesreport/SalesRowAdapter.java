/*
 * Shows ChartItem totals in an ArrayAdapter list. Each row is a single layout with label, count
 * and amount fields. The filling is done in a static bind method so that other adapters can draw
 * the same row.
 */
package salesreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.alrirex.util.StringUtil;

import model.ChartItem;

import java.util.List;

import net.tapnail.R;

/**
 * The rows of a sales report breakdown: label, count and amount.
 */
public class SalesRowAdapter extends ArrayAdapter<ChartItem> {

	public SalesRowAdapter(Context context, List<ChartItem> items) {
		super(context, R.layout.sales_report_detail_record, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is, because bind overwrites all three fields.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.sales_report_detail_record, parent, false);
		}
		bind(view, getItem(position));
		return view;
	}

	/**
	 * StylistSalesAdapter also calls this for each line it stacks. The view passed in must contain
	 * the label, count and amount ids.
	 */
	static void bind(View view, ChartItem item) {
		((TextView)view.findViewById(R.id.label)).setText(item.getLabel());
		((TextView)view.findViewById(R.id.count)).setText(String.valueOf(item.getCount()));
		((TextView)view.findViewById(R.id.amount)).setText(StringUtil.formatNumber(item.getAmount()));
	}
}
