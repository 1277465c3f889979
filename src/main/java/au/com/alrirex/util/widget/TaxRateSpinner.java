/*
 * Spinner of tax rates whose closed view shows only the percentage, while the dropdown shows each
 * rate's toString. taxRates is the single list that TaxRateAdapter reads live, so addTaxRate can
 * append and refresh without replacing the adapter. Rates can be selected by id, by value, or by
 * the repository's default or alternate default. A value not found can optionally be appended as a
 * new entry.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.StringUtil;

import app.data.TaxRateMgr;

import app.support.DebugLog;
import app.support.ServiceRepository;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class TaxRateSpinner extends AppCompatSpinner {

	Context context;
	private List<RateType> taxRates;

	public TaxRateSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAdapter();
	}

	private void loadTaxRates() {
		taxRates = TaxRateMgr.findAll(true);
		// A null or empty result leaves a mutable list holding a placeholder rate, so addTaxRate can
		// still append to it.
		if(taxRates == null || taxRates.size() == 0) {
			taxRates = new ArrayList<>();
			RateType rate = new RateType();
			rate.setName(context.getString(R.string.not_available));
			rate.setRate(0.0);
			taxRates.add(rate);
		}
	}

	/**
	 * The adapter reads taxRates directly, so notifying it is enough to show the new last entry,
	 * which is then selected.
	 */
	public void addTaxRate(RateType rate) {
		taxRates.add(rate);
		BaseAdapter adapter = (BaseAdapter)getAdapter();
		adapter.notifyDataSetChanged();
		setSelection(taxRates.size()-1);
	}
	
	public void selectByRate(Double rate, boolean addOnFind) {
		// Searches the repository's rates, not this spinner's list, with exact double equality. A
		// match is selected through selectById, which falls back to position 0 if that id is not
		// in the spinner.
		for(RateType tr : ServiceRepository.getTaxRates()) {
			DebugLog.logDebugFormatted("TaxRateSpinner", "looking for taxRate %f %f", rate, tr.getRate());
			if(rate.doubleValue() == tr.getRate().doubleValue()) {
				selectById(tr.getId());
				return;
			}
		}
		// An unmatched rate is appended without id or name, so it displays only as a percentage.
		if(addOnFind) {
			RateType rType = new RateType();
			rType.setRate(rate);
			addTaxRate(rType);
		}
	}

	/**
	 * Reloads from TaxRateMgr and replaces the adapter, dropping any rates added by addTaxRate.
	 */
	public void initAdapter() {
		loadTaxRates();
		TaxRateAdapter adapter = new TaxRateAdapter();
		setAdapter(adapter);
	}

	private class TaxRateAdapter extends BaseAdapter {

		@Override
		public RateType getItem(int position) {
			return taxRates.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as item ids.
			return position;
		}

		@Override
		public int getCount() {
			return taxRates.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Dropdown rows reuse convertView when given; the closed view below is inflated anew
			// on every call.
			if(convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			}
			((TextView)convertView).setText(taxRates.get(position).toString());
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView)View.inflate(context, R.layout.spinner_textview, null);
			v.setText(StringUtil.formatPercent(taxRates.get(position).getRate()));
			return v;
		}
	}
	
	public Integer getSelectedTaxRateId() {
		// Returns null for the placeholder rate and for rates appended by selectByRate, since
		// neither has an id.
		return ((RateType)getSelectedItem()).getId();
	}
	
	public void selectDefault(boolean reverse) {
		// reverse picks the repository's alternate default instead of the default.
		Integer id = (reverse) ? ServiceRepository.getAlternateDefaultTaxRate().getId() : ServiceRepository.getDefaultTaxRate().getId();
		selectById(id);
	}
	
	public void selectById(int id) {
		for(int i=0; i<taxRates.size(); i++) {
			// Entries without an id never match.
			if(Integer.valueOf(id).equals(taxRates.get(i).getId())) {
				setSelection(i);
				return;
			}
		}
		// An id with no match selects the first entry.
		setSelection(0);
	}
}
