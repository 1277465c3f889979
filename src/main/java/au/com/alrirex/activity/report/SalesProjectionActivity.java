/*
 * Builds a sales projection for a future date range. setupContent fills two date fields with a
 * default week starting tomorrow and adds a preset spinner that can rewrite those fields. It then
 * hands the range to a summary fragment and a detail fragment. Choosing a preset calls refresh,
 * and loadData reads the range back from the text fields to replace saleItems with the bookings
 * found for it.
 */
package au.com.alrirex.activity.report;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.data.BookingMgr;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.tapnail.R;

import ui.ViewHelper;

public class SalesProjectionActivity extends TermReviewActivity {

	// list
	List<Booking> saleItems = new ArrayList<Booking>();

	@Override
	protected void onPrepare() {
		rangeSelectionEnabled = true;
	}

	@Override
	protected void setupContent() {
		// set title
		setTitle(R.string.sales_projection);

		// inflate content
		setContentView(R.layout.sales_projection);

		// date
		startEdit = (EditText) findViewById(R.id.start);
		endEdit = (EditText) findViewById(R.id.end);
		// init date -- tomorrow week
		Calendar cal = new GregorianCalendar();
		// Start is tomorrow and end is six days after that, so the default covers seven days
		// inclusive; for example, today the 10th gives the 11th to the 17th.
		cal.add(Calendar.DATE, 1);
		final Date start = cal.getTime();
		cal.add(Calendar.DATE, 6);
		final Date end = cal.getTime();
		startEdit.setText(StringUtil.formatDate(start));
		endEdit.setText(StringUtil.formatDate(end));
		ViewHelper.setupDatePicker(startEdit, this, false, false, false, start, null);
		ViewHelper.setupDatePicker(endEdit, this, false, false, false, start, null);

		// spinner
		presetSpinner = (Spinner) findViewById(R.id.term);
		String[] periods = new String[] {
				getString(R.string.custom),
				getString(R.string.next_x_days, 7),
				getString(R.string.next_x_weeks, 2),
				getString(R.string.next_x_months, 1),
				getString(R.string.next_x_months, 3)
		};
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item, periods);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		presetSpinner.setAdapter(adapter);
		presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the custom entry, so the fields keep what the user typed and no
				// refresh runs.
				if (position == 0) return;

				Calendar cal = Calendar.getInstance();
				// Every preset starts tomorrow, matching the default range set up in setupContent.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				startEdit.setText(StringUtil.formatDate(cal.getTime()));
				// End offsets count from tomorrow and are inclusive. Position 1 adds 6 days (7
				// days) and 2 adds 13 (14 days). Positions 3 and 4 add one or three months and
				// then step back a day, so a one-month preset starting on the 11th ends on the
				// 10th of next month.
				switch (position) {
				case 1:
					cal.add(Calendar.DAY_OF_YEAR, 6);
					break;
				case 2:
					cal.add(Calendar.DAY_OF_YEAR, 13);
					break;
				case 3:
					cal.add(Calendar.MONTH, 1);
					cal.add(Calendar.DAY_OF_YEAR, -1);
					break;
				case 4:
					cal.add(Calendar.MONTH, 3);
					cal.add(Calendar.DAY_OF_YEAR, -1);
					break;
				}
				endEdit.setText(StringUtil.formatDate(cal.getTime()));
				refresh(RefreshScope.ALL);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		setupFragments(new SalesProjectionSummaryFragment(), new SalesProjectionDetailFragment(),
				R.id.sales_projection_1, R.id.sales_projection_2, getString(R.string.summary), getString(R.string.detail));
	}

	@Override
	protected void loadData(Date start, Date end) {
		// The range comes from the text fields, not from the start and end arguments, so whatever
		// the fields hold at load time decides the query.
		Date parsedStart = StringUtil.parseDate(startEdit.getText().toString());
		Date parsedEnd = StringUtil.parseDate(endEdit.getText().toString());
		saleItems = BookingMgr.findBetween(parsedStart, parsedEnd);
	}
}
