package salesreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import app.support.ServiceRepository;

import model.ChartItem;

import java.util.List;

import net.tapnail.R;

/**
 * A stylist's sales: with more than one stylist, the row shows the named sales, the non-named
 * (walk-in) sales and their sum; with one stylist, the sum alone.
 */
public class StylistSalesAdapter extends ArrayAdapter<ChartItem[]> {

	public StylistSalesAdapter(Context context, List<ChartItem[]> items) {
		super(context, R.layout.sales_report_detail_record, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		ChartItem[] items = getItem(position);
		int first = ServiceRepository.getStylists().size() > 1 ? 0 : 2;
		for (int i = first; i < items.length; i++) {
			View line = inflater.inflate(R.layout.sales_report_detail_record, row, false);
			SalesRowAdapter.bind(line, items[i]);
			row.addView(line);
		}
		return row;
	}
}
