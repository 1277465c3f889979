/*
 * Binds TaxRate records to tax_rate_list_row views. The highlighted position is fixed at
 * construction, so moving the highlight needs a new adapter.
 */
package au.com.alrirex.activity.admin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.alrirex.data.entity.TaxRate;
import au.com.alrirex.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

import net.tapnail.R;

/**
 * Rows of TaxRateActivity: the rate and its end date; the row at selectedPosition is highlighted.
 * Row 0, the latest rate, has no end date.
 */
class TaxRateAdapter extends ArrayAdapter<TaxRate> {

	/**
	 * Null means no row is highlighted.
	 */
	private final Integer selectedPosition;

	TaxRateAdapter(Context context, List<TaxRate> taxRates, Integer selectedPosition) {
		super(context, R.layout.tax_rate_list_row, taxRates);
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.tax_rate_list_row, parent, false);
		}
		TaxRate taxRate = getItem(position);
		// A fresh DecimalFormat per row shows up to ten fraction digits and drops trailing zeros,
		// so 10.0 shows as 10 % and 7.25 as 7.25 %.
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(10);
		((TextView) convertView.findViewById(R.id.tax_rate)).setText(format.format(taxRate.getRate()) + " %");
		((TextView) convertView.findViewById(R.id.end_date)).setText(
				taxRate.getEndDate() == null ? getContext().getString(R.string.latest_rate) : StringUtil.formatDate(taxRate.getEndDate()));
		// selectedPosition is unboxed only after the null check, so a null selection never throws.
		boolean selected = selectedPosition != null && selectedPosition == position;
		// Transparent clears the highlight on a recycled row that was selected before.
		convertView.setBackgroundColor(selected ? getContext().getResources().getColor(R.color.listHighlight) : Color.TRANSPARENT);
		return convertView;
	}
}
