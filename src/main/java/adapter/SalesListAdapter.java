/*
 * Binds each DailySales item to a stats_list_record row, showing the formatted sale date and four
 * figures: the day, week, month and year totals.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.DailySales;
import au.com.alrirex.util.StringUtil;

import java.util.List;

import net.tapnail.R;

/**
 * The statistics list: one day a row, with the day's figure and the week, month and year totals
 * that the day closes.
 */
public class SalesListAdapter extends ArrayAdapter<DailySales> {

	public SalesListAdapter(Context context, List<DailySales> list) {
		super(context, R.layout.stats_list_record, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in. Every field is then set
		// again, so values from the row's previous day never remain.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.stats_list_record, parent, false);
		}
		DailySales sales = getItem(position);
		((TextView) view.findViewById(R.id.date)).setText(StringUtil.formatDate(sales.getSaleDate()));
		setNumber(view, R.id.sales, sales.getSales());
		setNumber(view, R.id.week_total, sales.getWeekTotal());
		setNumber(view, R.id.month_total, sales.getMonthTotal());
		setNumber(view, R.id.year_total, sales.getYearTotal());
		return view;
	}

	/**
	 * A null figure clears the cell to an empty string instead of leaving the recycled row's
	 * earlier number.
	 */
	private static void setNumber(View row, int id, Double value) {
		((TextView) row.findViewById(id)).setText(value == null ? "" : StringUtil.formatNumber(value));
	}
}
