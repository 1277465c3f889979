/*
 * Shows one month of SMS credit records fetched from the SMS service, starting at the current
 * month. The month field is shared by the arrow buttons and loadHistory: an arrow moves it, and
 * loadHistory shows its label and fetches that month in the background. The result then goes into
 * the list adapter.
 */
package au.com.alrirex.activity.marketing;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.message.SmsHistoryAdapter;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.CreditLog;
import au.com.alrirex.util.SmsApiUtil;
import au.com.alrirex.util.StringUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.tapnail.R;

/**
 * The SMS credit history of a month, as the SMS server keeps it for the signed-in account; the
 * arrows move a month back or forward.
 */
public class SmsHistoryActivity extends BaseActivity {

	/**
	 * The month being shown; the arrows change it and each fetch reads it.
	 */
	private final Calendar month = new GregorianCalendar();
	private SmsHistoryAdapter adapter;

	@Override
	protected void setupContent() {
		setTitle(R.string.sms_history);
		setContentView(R.layout.sms_history);
		// Pinned to day 1 so month steps never clamp the day: from 31 January, one month forward
		// would give 28 or 29 February, and the next step 28 or 29 March instead of 1 March.
		month.set(Calendar.DAY_OF_MONTH, 1);
		adapter = new SmsHistoryAdapter(this);
		((ListView) findViewById(R.id.history_list)).setAdapter(adapter);
		findViewById(R.id.previous_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				loadHistory();
			}
		});
		findViewById(R.id.next_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				loadHistory();
			}
		});
		loadHistory();
	}

	private void loadHistory() {
		((TextView) findViewById(R.id.month)).setText(StringUtil.formatIsoYearMonth(month.getTime()));
		// The network call runs off the main thread; onPostExecute then updates the list on the
		// main thread.
		new AsyncTask<Void, Void, List<CreditLog>>() {
			@Override
			protected List<CreditLog> doInBackground(Void... voids) {
				return SmsApiUtil.getMonthHistory(month.getTime());
			}

			@Override
			protected void onPostExecute(List<CreditLog> records) {
				// A null list stands for a failed fetch; the list keeps showing the records it
				// already had.
				if (records == null) {
					showErrorMessage(R.string.msg_network_error);
				} else {
					adapter.setRecords(records);
				}
			}
		}.execute();
	}
}
