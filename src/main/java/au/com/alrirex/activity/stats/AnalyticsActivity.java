/*
 * Analytics screen built on TermReviewActivity: it loads sales invoices and bookings for the
 * selected date range and shows them in two child fragments, analysis data and sales ranking,
 * which sit in the two analytics containers.
 */
package au.com.alrirex.activity.stats;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Invoice;
import app.data.BookingMgr;
import app.data.PaymentExtras;
import au.com.alrirex.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class AnalyticsActivity extends TermReviewActivity {

	@Override
	protected void onPrepare() {
		// Turns on the base class's extra option for this screen.
		extraOptionEnabled = true;
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.analytics);
		setContentView(R.layout.analytics);

		applyDefaultPreset();

		// set up child fragment
		setupFragments(new AnalyticsDataFragment(), new SalesRankingFragment(), R.id.analytics_1, R.id.analytics_2,
				getString(R.string.analysis_data), getString(R.string.sales_ranking));

	}

	@Override
	protected void loadData(final Date start, final Date end) {
		// read data from database
		if (DeviceUtil.isRestricted()) {
			salesRecords = new ArrayList<Invoice>();
			bookings = new ArrayList<Booking>();
		} else {
			salesRecords = PaymentExtras.findSales(getStartDate(), getEndDate(), null, true);
			bookings = BookingMgr.findBetween(start, end);
		}
	}

	/**
	 * Invoices of the current range, replaced on each loadData call.
	 */
	List<Invoice> salesRecords;
	/** The bookings of the range, which both fragments chart. */
	List<Booking> bookings;

	/**
	 * Gives code in this package access to the base class refresh for the given scope.
	 */
	void requestRefresh(RefreshScope scope) {
		refresh(scope);
	}

}
