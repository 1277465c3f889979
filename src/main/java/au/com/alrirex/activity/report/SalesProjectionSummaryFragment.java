/*
 * Builds the summary tab of a sales projection. A background task totals the host's bookings per
 * calendar date and overall, then queries BookingMgr for two comparison windows: the selected
 * range moved back one year, and a range of the same span ending the day before the selected
 * start. onPostExecute writes the grand totals, fills the daily list through the nested adapter,
 * and renders each comparison line with showComparison. The progress indicator is shown in
 * onPreExecute and hidden on both exits of onPostExecute.
 */
package au.com.alrirex.activity.report;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import app.data.BookingMgr;
import app.support.DebugLog;

import model.ReportRow;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tapnail.R;

public class SalesProjectionSummaryFragment extends BaseFragment {

	TextView salesLastYearView, salesImmediateView;
	TextView countLastYearView, countImmediateView;
	TextView termLastYearView, termImmediateView;
	TextView totalProjectionView;
	TextView totalCountView;

	ListView dailyList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.sales_projection_1, container, false);
		dailyList = (ListView) rootView.findViewById(R.id.daily_projection_list);
		totalCountView = rootView.findViewById(R.id.total_count);
		totalProjectionView = rootView.findViewById(R.id.total_projection);
		countImmediateView = rootView.findViewById(R.id.count_immediate);
		salesImmediateView = rootView.findViewById(R.id.sales_immediate);
		countLastYearView = rootView.findViewById(R.id.count_last_year);
		salesLastYearView = rootView.findViewById(R.id.sales_last_year);
		termImmediateView = rootView.findViewById(R.id.term_immediate);
		termLastYearView = rootView.findViewById(R.id.term_last_year);
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.SUMMARY);
	    return rootView;
	}

	@Override
	public void loadData() {
		final List<Booking> saleItems = ((SalesProjectionActivity)getActivity()).saleItems;
		final Date selectedStart = ((SalesProjectionActivity) getActivity()).getStartDate();
		final Date selectedEnd = ((SalesProjectionActivity) getActivity()).getEndDate();
		final BaseActivity host = (BaseActivity) getActivity();
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
			// Keyed by ISO date string, so the TreeMap's text order is also date order and the
			// daily list needs no sort.
			Map<String, ReportRow> dailyTotals;
			// The "current" fields hold the window one year back; the "previous" fields hold the
			// window just before the selected start.
			Date currentStart, currentEnd;
			Date previousStart, previousEnd;
			Map<Integer, Double> currentRevenue, previousRevenue;
			int currentCount, previousCount;
			double totalAmount = 0;
			int totalCount = 0;

			@Override
			protected Void doInBackground(Void... params) {
				// calendar data
				dailyTotals = new TreeMap<String, ReportRow>();
				// Bookings with a fee or without a customer are left out of the daily rows and out
				// of both grand totals.
				for(Booking b: saleItems) {
					// skip bookings with a fee or without a customer
					if (b.getFee() != null || b.getCustomerId() == null) {
						continue;
					}
					String day = StringUtil.formatIsoDate(b.getStartDateTime());
					ReportRow calData = dailyTotals.get(day);
					if (calData == null) {
						calData = new ReportRow();
						calData.setLabel(day);
						dailyTotals.put(day, calData);
					}
					calData.setCount(calData.getCount() + 1);
					List <BookingServiceMenu> serviceList = b.getServiceMenuList();
					double bookingTotal = 0;
					for(BookingServiceMenu s: serviceList) {
						// Each line's master price is summed into the booking's total before it is
						// added to the day row and the grand total.
						bookingTotal += s.getServiceMenuMaster().getPrice();
					}
					calData.setAmount(calData.getAmount() + bookingTotal);
					totalCount += 1;
					totalAmount += bookingTotal;
				}

				// last year data
				Calendar start = Calendar.getInstance();
				start.setTime(selectedStart);
				// Both ends move back one calendar year; Calendar clamps a 29 February to 28
				// February.
				start.add(Calendar.YEAR, -1);
				Calendar end = Calendar.getInstance();
				end.setTime(selectedEnd);
				end.add(Calendar.YEAR, -1);
				currentStart = start.getTime();
				currentEnd = end.getTime();
				// The revenue map is read in onPostExecute with key 0 as net and key 1 as tax.
				currentRevenue = BookingMgr.getRevenueSummary(currentStart, currentEnd);
				List<Booking> currentBookings = BookingMgr.findBetween(currentStart, currentEnd);
				currentCount = 0;
				for (Booking b : currentBookings) {
					// This count takes only bookings that have both a customer and a fee.
					if (b.getCustomerId() != null && b.getFee() != null) {
						currentCount += 1;
					}
				}

				// immediate data
				long d = Math.round((selectedEnd.getTime() - selectedStart.getTime()) / 86400000.0);
				// Reuses the end calendar. previousEnd is the start minus one day and
				// previousStart is that minus d days, e.g. with d = 6 the window runs from start-7
				// to start-1, the same 6-day span, with both bounds keeping the start's time of
				// day.
				end.setTime(selectedStart);
				end.add(Calendar.DAY_OF_YEAR, -1);
				previousEnd = end.getTime();
				end.add(Calendar.DAY_OF_YEAR, (int) d * -1);
				previousStart = end.getTime();
				previousRevenue = BookingMgr.getRevenueSummary(previousStart, previousEnd);
				List<Booking> previousBookings = BookingMgr.findBetween(previousStart, previousEnd);
				previousCount = 0;
				for (Booking b : previousBookings) {
					if (b.getCustomerId() != null && b.getFee() != null) {
						previousCount += 1;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// If the fragment was detached while the task ran, no views are touched; only the
				// captured host hides the progress indicator.
				if (!isAdded()) {
					host.hideProgress();
					return;
				}

				totalProjectionView.setText(StringUtil.formatNumber(totalAmount));
				totalCountView.setText(String.format("%d", totalCount));

				// calendar
				List<ReportRow> items = new ArrayList<ReportRow>(dailyTotals.values());
				SalesProjectionSummaryAdapter adapter = new SalesProjectionSummaryAdapter(getActivity(), items);
				dailyList.setAdapter(adapter);

				// last year
				termLastYearView.setText(String.format("(%s ~ %s)", StringUtil.formatDate(currentStart), StringUtil.formatDate(currentEnd)));
				Double tax = currentRevenue.get(1);
				Double net = currentRevenue.get(0);
				// With tax-inclusive preferences the comparison figure is net plus tax; otherwise
				// it is net alone.
				Double total = (AppPreferences.isTaxInclusive() ? net + tax : net + 0);
				// Passes the comparison window's value as t1 and the current projection as t0.
				showComparison(salesLastYearView, total, totalAmount, true);
				showComparison(countLastYearView, currentCount, totalCount, false);

				// immediate
				termImmediateView.setText(String.format("(%s ~ %s)", StringUtil.formatDate(previousStart), StringUtil.formatDate(previousEnd)));
				tax = previousRevenue.get(1);
				net = previousRevenue.get(0);
				total = (AppPreferences.isTaxInclusive() ? net + tax : net + 0);
				showComparison(salesImmediateView, total, totalAmount, true);
				showComparison(countImmediateView, previousCount, totalCount, false);

				((BaseActivity) getActivity()).hideProgress();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseActivity) getActivity()).showProgress();
			}
		};
		t.execute();
	}

	// shows t1 with its difference to t0, coloured by direction
	private void showComparison(TextView tv, double t1, double t0, boolean amount) {
		// Logs both values cast to int, whatever the mode.
		DebugLog.logDebugFormatted("SalesProjectionMainFragment", "projection %d target %d", (int) t0, (int) t1);
		int color;
		String m;
		// t1 is the comparison value and t0 the current one. If the comparison is larger the
		// current period fell, giving red with the down mark; e.g. t1 = 120 and t0 = 100 show "120
		// (▼20)" in red.
		if (t1 > t0) {
			color = Color.RED;
			m = "\u25BC"; // down
		} else if (t1 < t0) {
			color = Color.GREEN;
			m = "\u25B2"; // up
		} else {
			color = Color.BLACK;
			m = "\u00B1"; // same
		}
		String s;
		if (amount) {
			s = String.format("%s (%s%s)", StringUtil.formatNumber(t1), m, StringUtil.formatNumber(Math.abs(t0 - t1)));
		} else {
			// In count mode both values are truncated to int before the absolute difference is
			// taken.
			s = String.format("%d (%s%d)", (int) t1, m, Math.abs((int) t0 - (int) t1));
		}
		Spannable span = new SpannableString(s);
		// The colour covers only the text between the first "(" and the final ")", that is the
		// mark and the difference; the leading value keeps its default colour.
		span.setSpan(new ForegroundColorSpan(color), s.indexOf("(") + 1, s.length() -1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span, TextView.BufferType.SPANNABLE);
	}

	// adapter for daily list
	public class SalesProjectionSummaryAdapter extends BaseAdapter {

		/**
		 * Rows arrive in date order from the TreeMap and are shown as given.
		 */
		List<ReportRow> items;
		LayoutInflater inflater;

		SalesProjectionSummaryAdapter(Context context, List<ReportRow> _items) {
			items = _items;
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
			return 0; // do nothing
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the same row layout as the detail tab, with label, amount and count.
				convertView = inflater.inflate(R.layout.sales_projection_basic_list_record, parent, false);
			}
			ReportRow item = items.get(position);
			((TextView) convertView.findViewById(R.id.label)).setText(item.getLabel());
			((TextView) convertView.findViewById(R.id.projection)).setText(StringUtil.formatNumber(item.getAmount()));
			((TextView) convertView.findViewById(R.id.count)).setText(String.format("%d", item.getCount()));
			return convertView;
		}
	}
}
