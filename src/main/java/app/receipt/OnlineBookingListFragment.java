/*
 * Lists online booking requests for a date range taken from two editable date fields, which open
 * on the last 30 days up to today. Both fields get date pickers with this fragment as listener,
 * and onDateSet and onResume both re-query BookingRepository and hand the result to
 * BookingRequestAdapter with a redraw.
 */
package app.receipt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import base.BaseFragment;
import app.data.BookingRepository;
import ui.ViewHelper;

import au.com.alrirex.db.entity.OnlineBooking;
import au.com.alrirex.util.StringUtil;

import java.util.Calendar;
import java.util.List;

import net.tapnail.R;

/**
 * shows list of online bookings
 *
 */
public class OnlineBookingListFragment extends BaseFragment implements ViewHelper.BookingChangeListener{

	EditText fromDate,toDate;
	List<OnlineBooking> bookings;
	BookingRequestAdapter adapter;

	private void reloadBookings(){
		// The range is parsed from the text of the two fields, so whatever date is shown there is
		// what gets queried.
		bookings = BookingRepository.findByDateRange(StringUtil.parseDate(fromDate.getText().toString()),
				StringUtil.parseDate(toDate.getText().toString()));
		adapter.setBookings(bookings);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDateSet() {
		reloadBookings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.online_booking_list, container, false);
		fromDate = rootView.findViewById(R.id.from);
		toDate = rootView.findViewById(R.id.to);
		// set date picker dialog
		ViewHelper.setupDatePicker(fromDate, this);
		ViewHelper.setupDatePicker(toDate, this);
		// default value
		Calendar calendar = Calendar.getInstance();
		toDate.setText(StringUtil.formatDate(calendar.getTime()));
		// Example: if today is day 40 of the year, the from field is set to day 10; the add rolls
		// into the previous year when needed.
		calendar.add(Calendar.DAY_OF_YEAR, -30);
		fromDate.setText(StringUtil.formatDate(calendar.getTime()));

		// set adapter
		ListView list = rootView.findViewById(R.id.booking_request_list);
		adapter = new BookingRequestAdapter(getActivity());
		list.setAdapter(adapter);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on the customer search or schedule screens
		// appear on return.
		reloadBookings();
	}

}
