/*
 * Lists the uncollected sales rows from UncollectedSalesActivity, filtered by three checkboxes and
 * sorted by a clickable column header. loadData builds a filtered copy of the activity's rows and
 * hands it to the adapter. It then re-sorts on the remembered column without flipping direction,
 * while a header click changes the column and flips. Tapping a row opens checkout for its booking
 * or invoice. When checkout returns with this fragment's request code, the activity refreshes
 * everything.
 */
package au.com.alrirex.activity.report;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Invoice;

import base.BaseFragment;

import app.support.DebugLog;

import app.data.PaymentExtras;

import salesreport.UncollectedSalesRecord;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class UncollectedSalesListFragment extends BaseFragment {

	private static String TAG = "UncollectedSalesListFragment";

	private UncollectedSalesListAdapter adapter;
	private List<UncollectedSalesRecord> filteredItems;
	/**
	 * Passed to startActivityForResult on a row tap and matched in onActivityResult.
	 */
	private int requestCode = 551;
	/**
	 * Kept so that loadData re-applies the column last chosen. It starts at Date.
	 */
	private UncollectedSalesListAdapter.SortField sortField = UncollectedSalesListAdapter.SortField.Date;
	private CheckBox invoicedCheck;
	private CheckBox withSrCheck;
	private CheckBox withoutSrCheck;
	private ListView listView;

	/**
	 * Underlines a header so that a click picks its column and sorts with a flipped direction.
	 * Views that are not TextViews are skipped. Clicks before the adapter exists do nothing. An id
	 * that matches no branch keeps the previous column but still flips it.
	 */
	private void setupSortHeader(View v) {
		if (!(v instanceof TextView)) {
			return;
		}
		TextView header = (TextView) v;
		header.setPaintFlags(header.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adapter != null) {
					if (view.getId() == R.id.header_date) {
						sortField = UncollectedSalesListAdapter.SortField.Date;
					} else if (view.getId() == R.id.header_name) {
						sortField = UncollectedSalesListAdapter.SortField.Name;
					} else if (view.getId() == R.id.header_sales) {
						sortField = UncollectedSalesListAdapter.SortField.Sales;
					} else if (view.getId() == R.id.header_with_sr) {
						sortField = UncollectedSalesListAdapter.SortField.WithSR;
					} else if (view.getId() == R.id.header_invoice_id) {
						sortField = UncollectedSalesListAdapter.SortField.InvoiceId;
					}
					adapter.sortBy(sortField, true);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int req_code, int result_code, Intent data) {
		super.onActivityResult(req_code, result_code, data);
		DebugLog.logDebugFormatted(TAG, "onActivityResult req_code : %d", req_code);
		// Any result code from checkout triggers the refresh. Other request codes are ignored
		// here.
		if (req_code == requestCode) {
			// refresh
			(((UncollectedSalesActivity) getActivity())).refreshAsync(TermReviewActivity.RefreshScope.ALL, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug(TAG, "load onCreateView");
		rootView = inflater.inflate(R.layout.uncollected_sales_list, container, false);
		invoicedCheck = rootView.findViewById(R.id.cb_invoiced);
		withSrCheck = rootView.findViewById(R.id.cb_with_sr);
		withoutSrCheck = rootView.findViewById(R.id.cb_without_sr);
		// The boxes are checked before the listeners are attached, so these calls do not trigger
		// loadData during view creation.
		invoicedCheck.setChecked(true);
		withoutSrCheck.setChecked(true);
		withSrCheck.setChecked(true);
		invoicedCheck.setOnCheckedChangeListener(checkChangeListener);
		withoutSrCheck.setOnCheckedChangeListener(checkChangeListener);
		withSrCheck.setOnCheckedChangeListener(checkChangeListener);

		listView = rootView.findViewById(R.id.list_view);
		// Starts empty. loadData supplies the filtered rows.
		adapter = new UncollectedSalesListAdapter(getActivity(), new ArrayList<UncollectedSalesRecord>());
		listView.setAdapter(adapter);

		// setup sort header
		setupSortHeader(rootView.findViewById(R.id.header_date));
		setupSortHeader(rootView.findViewById(R.id.header_name));
		setupSortHeader(rootView.findViewById(R.id.header_sales));
		setupSortHeader(rootView.findViewById(R.id.header_with_sr));
		setupSortHeader(rootView.findViewById(R.id.header_invoice_id));

		// The adapter sorts in place the same list object that filteredItems refers to, so a
		// position here matches the row shown. Before the first loadData that list is null and
		// taps are ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				DebugLog.logDebugFormatted(TAG, "filtered list clicked %d", position);
				if (filteredItems == null) {
					return;
				}
				UncollectedSalesRecord row = filteredItems.get(position);
				Booking b = row.getBooking();
				Invoice p = row.getInvoice();

				Intent i = new Intent();
				i.setClass(getActivity(), CheckOutActivity.class);
				// A booking takes precedence over an invoice. If both are null, checkout starts
				// with neither extra.
				if (b != null) {
					i.putExtra("booking", b);
				} else if (p != null) {
					i.putExtra("payment", PaymentExtras.findInvoice(p.getId()));
				}
				startActivityForResult(i, requestCode);
			}
		});

		return rootView;
	}

	@Override
	public void loadData() {
		// Invoiced rows depend only on the invoiced box. Other rows go by their SR flag and the
		// matching box. Example: an invoiced row with SR is dropped when invoiced is unchecked,
		// even if with SR is checked.
		List<UncollectedSalesRecord> rows = ((UncollectedSalesActivity) getActivity()).rows;

		filteredItems = new ArrayList<UncollectedSalesRecord>();
		for (UncollectedSalesRecord r : rows) {
			if (r.isInvoiced()) {
				if (invoicedCheck.isChecked()) {
					filteredItems.add(r);
				}
			} else if (r.isWithSR() && withSrCheck.isChecked()) {
				filteredItems.add(r);
			} else if (!r.isWithSR() && withoutSrCheck.isChecked()) {
				filteredItems.add(r);
			}
		}

		DebugLog.logDebugFormatted(TAG, "data size : %d %d", rows.size(), filteredItems.size());
		// Passing false re-applies the current column's direction, so a reload or filter change
		// keeps the order last chosen.
		adapter.setItems(filteredItems);
		adapter.sortBy(sortField, false);
	}

	/**
	 * Toggling any box, on or off, rebuilds the filtered list from the full activity rows.
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			loadData();
		}
	};

}
