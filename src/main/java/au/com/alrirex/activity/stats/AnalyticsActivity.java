package au.com.alrirex.activity.stats;

import au.com.alrirex.activity.ReportActivity;
import au.com.alrirex.data.model.SalesRecord;
import au.com.alrirex.data.service.SalesQuery;
import au.com.alrirex.util.DeviceUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

/**
 * Analytics report with two child fragments: analysis data and sales ranking.
 */
public class AnalyticsActivity extends ReportActivity {

	@Override
	protected void onPrepare() {
		extraOptionEnabled = true;
	}

	@Override
	protected void setupViews() {
		setTitle(R.string.analytics);
		setContentView(R.layout.analytics);

		initReportViews();

		// set up child fragment
		setupFragments(new AnalysisFragment(), new SalesRankingFragment(), R.id.analytics_1, R.id.analytics_2,
				getString(R.string.analysis_data), getString(R.string.sales_ranking));

	}

	@Override
	protected void loadData(final Date start, final Date end) {
		// read data from database
		if (DeviceUtil2.isRestricted()) {
			// On a restricted device the list is empty rather than null, so the fragments get no
			// rows.
			salesRecords = new ArrayList<SalesRecord>();
		} else {
			salesRecords = SalesQuery.findSales(getStartDate(), getEndDate());
		}
	}

	List<SalesRecord> salesRecords;

}
