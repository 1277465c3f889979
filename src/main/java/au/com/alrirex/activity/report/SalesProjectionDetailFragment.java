/*
 * Builds the detail tab of a sales projection by tallying the host activity's booking list into
 * three groups of report rows: per service menu, per stylist and per day of week, each with a
 * count and a price sum. onCreateView asks the host to refresh the detail scope. loadData
 * aggregates in a background task and then, on the main thread, gives copies of the map values to
 * the nested expandable adapter and expands every group. The progress indicator is shown in
 * onPreExecute and hidden on both exits of onPostExecute. The host activity is cast to
 * TermReviewActivity, SalesProjectionActivity and BaseActivity, so it must be all three.
 */
package au.com.alrirex.activity.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.StringUtil;

import app.data.StylistMgr;
import app.support.ServiceRepository;

import model.ReportRow;

import base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tapnail.R;

public class SalesProjectionDetailFragment extends BaseFragment {

	/**
	 * Filled only once the background task finishes; until then it has no adapter.
	 */
	ExpandableListView projectionList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sales_projection_2, container, false);
		projectionList = (ExpandableListView) rootView.findViewById(R.id.detail_projection_list);
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
		return rootView;
	}

	@Override
	public void loadData() {
		// The task iterates this same list off the main thread; it is read through the reference,
		// not copied.
		final List<Booking> bookings = ((SalesProjectionActivity)getActivity()).saleItems;
		// Captured up front so the progress indicator can still be hidden after the fragment is
		// detached, when getActivity() can no longer be relied on.
		final BaseActivity host = (BaseActivity) getActivity();
		AsyncTask <Void, Void, Void> t = new AsyncTask <Void, Void, Void>() {
			// Keys are the stylist id (null is a valid HashMap key and becomes its own row), the
			// service master id, and the Calendar day of week.
			Map<Integer, ReportRow> stylistTotals;
			Map<Integer, ReportRow> serviceTotals;
			Map<Integer, ReportRow> dayTotals;

			@Override
			protected Void doInBackground(Void... params) {
				stylistTotals = new HashMap<Integer, ReportRow>();
				serviceTotals = new HashMap<Integer, ReportRow>();
				// A TreeMap keeps day rows in Calendar order, Sunday (1) through Saturday (7), so
				// the adapter never sorts the day list.
				dayTotals = new TreeMap<Integer, ReportRow>();
				for(Booking b: bookings) {
					// skip bookings with a fee or without a customer
					if (b.getFee() != null || b.getCustomerId() == null) {
						continue;
					}
					Integer sId = b.getStylistId2();
					ReportRow stylistData = stylistTotals.get(sId);
					if (stylistData == null) {
						stylistData = new ReportRow();
						if (sId == null) {
							stylistData.setLabel(getString(R.string.non_named));
							// Integer.MAX_VALUE puts the unnamed row after every other stylist
							// row, including unassigned stylists at 99999999.
							stylistData.setSortOrder(Integer.MAX_VALUE);
						} else {
							stylistData.setLabel(b.getStylist().getName());
							stylistData.setSortOrder(b.isUnassigned() ? 99999999 : StylistMgr.findById(sId).getViewOrder());
						}
						stylistTotals.put(sId, stylistData);
					}
					// The stylist count is bookings, not service lines; the service count below is
					// per line.
					stylistData.setCount(stylistData.getCount() + 1);

					Calendar c = Calendar.getInstance();
					c.setTime(b.getStartDateTime());
					// DAY_OF_WEEK is 1 to 7, e.g. a Monday booking gives 2; the label is the short
					// weekday name in the default locale, taken from the first booking seen for
					// that day.
					int dayIndex = c.get(Calendar.DAY_OF_WEEK);
					ReportRow dayData = dayTotals.get(dayIndex);
					if (dayData == null) {
						dayData = new ReportRow();
						SimpleDateFormat sdf = new SimpleDateFormat("EEE");
						dayData.setLabel(sdf.format(b.getStartDateTime()));
						dayTotals.put(dayIndex, dayData);
					}
					dayData.setCount(dayData.getCount() + 1);

					// Each service line adds its price to the service, stylist and day rows alike;
					// a booking with no lines is still counted but adds nothing to the amounts.
					for(BookingServiceMenu m: b.getServiceMenuList()) {
						ReportRow serviceData = serviceTotals.get(m.getServiceMenuMasterId());
						if (serviceData == null) {
							serviceData = new ReportRow();
							// The repository entry supplies the gender code and category; the
							// label is built once per master id, from the first line seen for it.
							ServiceMenuMaster s = ServiceRepository.findById(m.getServiceMenuMasterId());
							StringBuffer sb = new StringBuffer(m.getServiceMenuName());
							// Gender code "11" appends the ladies tag and "12" the mens tag; any
							// other code adds none, and a non-empty category name is appended
							// after it.
							if ("11".equals(s.getGenderCode())) {
								sb.append(String.format(" [%s]", getString(R.string.ladies)));
							} else if ("12".equals(s.getGenderCode())) {
								sb.append(String.format(" [%s]", getString(R.string.mens)));
							}
							if (!StringUtil.isEmpty(s.getCategory().getName())) {
								sb.append(String.format(" [%s]", s.getCategory().getName()));
							}
							serviceData.setLabel(sb.toString());
							serviceData.setSortOrder(m.getServiceMenuMaster().getViewOrder());
							serviceTotals.put(m.getServiceMenuMasterId(), serviceData);
						}
						serviceData.setCount(serviceData.getCount() + 1);

						// The price comes from the service master, not from the booking line, so
						// the totals follow the master's current price.
						double price = m.getServiceMenuMaster().getPrice();
						serviceData.setAmount(serviceData.getAmount() + price);
						stylistData.setAmount(stylistData.getAmount() + price);
						dayData.setAmount(dayData.getAmount() + price);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// expandable list
				if (!isAdded()) {
					host.hideProgress();
					return;
				}
				// New lists are made from the map values because the adapter sorts the stylist and
				// service lists in place.
				SalesProjectionDetailAdapter sdAdapter = new SalesProjectionDetailAdapter(
						getActivity(), new ArrayList <ReportRow>(stylistTotals.values()),
						new ArrayList <ReportRow>(serviceTotals.values()), new ArrayList <ReportRow>(dayTotals.values()));
				projectionList.setAdapter(sdAdapter);
				// Every group is expanded so all rows show without tapping a header.
				for (int i = 0; i < sdAdapter.getGroupCount(); i++) {
					projectionList.expandGroup(i);
				}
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

	// sales detail list adapter
	class SalesProjectionDetailAdapter extends BaseExpandableListAdapter {

		LayoutInflater inflater;
		Context context;
		/**
		 * The three lists back groups 1, 0 and 2 respectively; the stylist and service lists are
		 * sorted here, while the day list keeps its TreeMap order.
		 */
		List<ReportRow> stylistItems;
		List<ReportRow> serviceItems;
		List<ReportRow> dayItems;

		String[] groupTitles;

		SalesProjectionDetailAdapter(Context _context, List<ReportRow> _stylistItems,
				List<ReportRow> _serviceItems, List<ReportRow> _dayItems) {
			inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			context = _context;
			stylistItems = _stylistItems;
			serviceItems = _serviceItems;
			dayItems = _dayItems;
			// Sorts ascending by sort order, so view order decides the row order and the
			// unassigned and unnamed rows end up last.
			Collections.sort(stylistItems, new Comparator<ReportRow>() {
				@Override
				public int compare(ReportRow lhs, ReportRow rhs) {
					return ((Integer)lhs.getSortOrder()).compareTo(rhs.getSortOrder());
				}
			});
			Collections.sort(serviceItems, new Comparator<ReportRow>() {
				@Override
				public int compare(ReportRow lhs, ReportRow rhs) {
					return ((Integer)lhs.getSortOrder()).compareTo(rhs.getSortOrder());
				}
			});

			// Title order must match the group positions used by every accessor below: 0 is
			// service, 1 is stylist and 2 is day.
			groupTitles = new String[]{context.getString(R.string.service_menu), context.getString(R.string.stylist), context.getString(R.string.day_of_week)};
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group position outside 0 to 2 yields null.
			if (groupPosition == 0) {
				return serviceItems.get(childPosition);
			} else if(groupPosition == 1) {
				return stylistItems.get(childPosition);
			} else if (groupPosition == 2) {
				return dayItems.get(childPosition);
			} else {
				return null;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is the row's sort order for the service and stylist groups and 0
			// otherwise; hasStableIds returns false, so these ids carry no promise.
			if (groupPosition == 0) {
				return serviceItems.get(childPosition).getSortOrder();
			} else if(groupPosition == 1) {
				return stylistItems.get(childPosition).getSortOrder();
			} else {
				return 0;
			}
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A recycled row is reused, and all three of its text fields are overwritten below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sales_projection_basic_list_record, parent, false);
			}
			ReportRow item;
			if (groupPosition == 0) {
				item = serviceItems.get(childPosition);
			} else if (groupPosition == 1) {
				item = stylistItems.get(childPosition);
			} else if (groupPosition == 2) {
				item = dayItems.get(childPosition);
			} else {
				return null;
			}
			((TextView) convertView.findViewById(R.id.label)).setText(item.getLabel());
			((TextView) convertView.findViewById(R.id.projection)).setText(StringUtil.formatNumber(item.getAmount()));
			((TextView) convertView.findViewById(R.id.count)).setText(String.format("%d", item.getCount()));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 0) {
				return serviceItems.size();
			} else if (groupPosition == 1) {
				return stylistItems.size();
			} else if (groupPosition == 2) {
				return dayItems.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles[groupPosition];
		}

		@Override
		public int getGroupCount() {
			// Always three groups, even when a list is empty; an empty group shows only its
			// header.
			return  3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater li = LayoutInflater.from(context);
				v = li.inflate(R.layout.listview_section_header, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.section_name);
			// A left indent of 32 scaled by displayDensity, e.g. 64 px at density 2.0.
			tv.setPadding((int) (BaseApplication.displayDensity * 32), 0, 0, 0);
			tv.setText(groupTitles[groupPosition]);
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

}
