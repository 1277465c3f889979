/*
 * Lists customers ranked by the analysis picked in a spinner and opens the details of a tapped
 * customer. Each selection asks StatsManager for a fresh ranking, stores it in the customers field
 * and rebuilds the list from it. A row's position is therefore also its index into that field when
 * it is tapped.
 */
package au.com.alrirex.activity.stats;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.data.CustomerMgr;
import app.data.StatsManager;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.customer.CustomerInfoActivity;
import au.com.alrirex.db.entity.GenderSales;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * Ranks the customers by the analysis chosen in the spinner (most paid, most tips, most visits,
 * shortest visit interval, most referrals ...); a tap opens the customer.
 */
public class CustomerAnalysisActivity extends BaseActivity {

	/**
	 * Spinner positions map to these constants by ordinal, so the customer_analysis_types array
	 * must list its entries in this order.
	 */
	public enum AnalysisType {
		mostPaidTotal, mostPaidAverage, mostTipTotal, mostTipAverage, mostGoodsPurchase, mostVisit,
		shortIntervalVisit, mostCustomerReferral
	}

	private List<GenderSales> customers = new ArrayList<GenderSales>();

	@Override
	protected void setupContent() {
		setTitle(R.string.customer_analysis);
		setContentView(R.layout.customer_analysis);
		final ListView list = (ListView) findViewById(R.id.customer_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CustomerAnalysisActivity.this, CustomerInfoActivity.class);
				// The customer is loaded again by id, so the details screen gets the stored entity
				// rather than the ranking row.
				intent.putExtra("customerEntity", CustomerMgr.findById(customers.get(position).getId()));
				startActivity(intent);
			}
		});
		Spinner typeSpinner = (Spinner) findViewById(R.id.analysis_type);
		typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.customer_analysis_types)));
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AnalysisType type = AnalysisType.values()[position];
				customers = StatsManager.customerAnalysis(type);
				// The visit, interval and referral analyses show the count; the others show the
				// sales amount as formatted by StringUtil.
				boolean counts = type == AnalysisType.mostVisit || type == AnalysisType.shortIntervalVisit
						|| type == AnalysisType.mostCustomerReferral;
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < customers.size(); i++) {
					GenderSales c = customers.get(i);
					// The third customer of a count analysis with a count of 5 reads "3. <name>
					// 5".
					rows.add(String.format("%d. %s  %s", i + 1, c.getName(),
							counts ? String.valueOf(c.getCount()) : StringUtil.formatNumber(c.getSales())));
				}
				list.setAdapter(new ArrayAdapter<String>(CustomerAnalysisActivity.this, android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
