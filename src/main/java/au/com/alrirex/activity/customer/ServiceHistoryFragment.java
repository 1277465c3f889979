/*
 * Lists the bookings of the customer held by CustomerInfoActivity as one text row each. The list
 * is rebuilt in every onResume, so a booking changed elsewhere shows up when this tab comes back.
 */
package au.com.alrirex.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.data.BookingMgr;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import net.tapnail.R;

/**
 * The customer's completed bookings, latest first: date, stylist, services and fee.
 */
public class ServiceHistoryFragment extends BaseFragment {

	private ListView historyList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.customer_service_history, container, false);
		historyList = (ListView) rootView.findViewById(R.id.service_history_list);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		CustomerInfoActivity activity = (CustomerInfoActivity) getActivity();
		List<String> rows = new ArrayList<String>();
		// A customer that is not stored yet has no bookings, so the list is shown empty.
		if (activity.customer != null && activity.customer.getId() != null) {
			for (Booking b : BookingMgr.findByCustomer(activity.customer.getId(), true)) {
				// Row layout is the date, two spaces and the stylist name, then a new line, the
				// services, two spaces and the fee; a missing stylist name or fee drops that part
				// together with its spacing.
				rows.add(StringUtil.formatDate(b.getStartDateTime())
						+ (b.getStylist() == null || b.getStylist().getName() == null ? "" : "  " + b.getStylist().getName())
						+ "\n" + b.describeServices(false)
						+ (b.getFee() == null ? "" : "  " + StringUtil.formatNumber(b.getFee())));
			}
		}
		historyList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
