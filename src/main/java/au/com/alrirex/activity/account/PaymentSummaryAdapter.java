/*
 * Adapts a list of one-entry maps, each from a payment method name to its total, into rows showing
 * the name and the formatted total. getView inflates a new row for each call and does not reuse
 * the recycled view.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.util.StringUtil;

import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class PaymentSummaryAdapter extends BaseAdapter{

	List<Map<String, Double>> items;
	LayoutInflater inflater;
	
	PaymentSummaryAdapter(Context context, List<Map<String, Double>> list) {
		items = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View sector_view = inflater.inflate(R.layout.payment_review_summary_list_record, null);
		// Only the first key is read, so each map must hold exactly one entry, as the summary task
		// builds them.
		String key = items.get(position).keySet().iterator().next();
		((TextView)sector_view.findViewById(R.id.payment_type)).setText(key);
		((TextView)sector_view.findViewById(R.id.total)).setText(StringUtil.formatNumber(items.get(position).get(key)));
		
		return sector_view;
	}
}
