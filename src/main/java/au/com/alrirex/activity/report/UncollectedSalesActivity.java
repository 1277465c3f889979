/*
 * Lists uncollected sales for a date range. loadData rebuilds rows from unpaid bookings followed
 * by uncollected invoices, and the summary and list fragments set up in setupContent read those
 * rows. It reuses the sales report layout and its two container ids.
 */
package au.com.alrirex.activity.report;

import app.data.BookingMgr;
import app.data.PaymentExtras;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Invoice;

import salesreport.UncollectedSalesRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class UncollectedSalesActivity extends TermReviewActivity {

	// list
	List<UncollectedSalesRecord> rows = new ArrayList<UncollectedSalesRecord>();

	@Override
	protected void setupContent() {
		// set title
		setTitle(R.string.uncollected_sales);

		// inflate content
		setReviewContent(R.layout.sales_report);

		// init spinner
		initTermSelection(PresetPeriod.TODAY);

		// setup fragments
		setupFragments(new UncollectedSalesSummaryFragment(), new UncollectedSalesListFragment(),
				R.id.sales_report_sales_layout, R.id.sales_report_info_layout, getString(R.string.summary), getString(R.string.list));
	}

	@Override
	protected void loadData(Date start, Date end) {
		// Each record gets either a booking or an invoice, never both, and bookings always come
		// before invoices in rows.
		List<Booking> bookingList = BookingMgr.findUnpaidBetween(start, end);
		List<Invoice> invoiceList = PaymentExtras.findUncollected(start, end, true);

		// A new list is built on each load, so a fresh range never mixes with the previous range's
		// rows.
		rows = new ArrayList<UncollectedSalesRecord>();
		for(Booking b : bookingList) {
			UncollectedSalesRecord row = new UncollectedSalesRecord();
			row.setBooking(b);
			rows.add(row);
		}
		for(Invoice i : invoiceList) {
			UncollectedSalesRecord row = new UncollectedSalesRecord();
			row.setInvoice(i);
			rows.add(row);
		}
	}
}
