/*
 * Lists the invoice review activity's invoices, scrolls to the one the activity marks as selected,
 * and exports the list as CSV. A tap opens the tapped invoice in checkout, started from this
 * fragment. When checkout returns, the whole review is reloaded in the background.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.data.PaymentExtras;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

/**
 * The period's invoices; a tap opens one in checkout (to be paid or edited), and the list can be
 * exported as CSV. The invoice the screen was opened for is scrolled to.
 */
public class InvoiceListFragment extends BaseFragment {

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.review_list, container, false);
		listView = (ListView)rootView.findViewById(R.id.review_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to the invoice index, because loadData adds one row
				// per invoice in list order.
				List<Invoice> invoices = ((InvoiceReviewActivity)getActivity()).invoices;
				Intent intent = new Intent(getActivity(), CheckOutActivity.class);
				intent.putExtra("payment", PaymentExtras.findInvoice(invoices.get(position).getId()));
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult under request code 25.
				startActivityForResult(intent, 25);
			}
		});
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code is, so a cancelled checkout also refreshes the review.
		if (requestCode == 25) {
			((TermReviewActivity)getActivity()).refreshAsync(TermReviewActivity.RefreshScope.ALL, true);
		}
	}

	@Override
	public void loadData() {
		InvoiceReviewActivity activity = (InvoiceReviewActivity)getActivity();
		if (activity.invoices == null || listView == null) {
			return;
		}
		List<String[]> rows = new ArrayList<String[]>();
		int selected = -1;
		for (Invoice p : activity.invoices) {
			// rows.size() before the add is the index this invoice's row will get; if ids repeat,
			// the last match wins.
			if (p.getId() != null && activity.selectedId != null && p.getId().equals(activity.selectedId)) {
				selected = rows.size();
			}
			rows.add(new String[] {p.getInvoiceNumber(), p.getCustomerName(), StringUtil.formatDate(p.getInvoiceIssueDate()),
					StringUtil.formatNumber(p.getGrossSales())});
		}
		listView.setAdapter(new ReviewRowAdapter(activity, rows));
		// With no match, or no selected id, the scroll position is left alone.
		if (selected >= 0) {
			listView.setSelection(selected);
		}
	}

	public void dataExport(View v) {
		InvoiceReviewActivity activity = (InvoiceReviewActivity)getActivity();
		if (activity.invoices == null || activity.invoices.isEmpty()) {
			showMessage(R.string.msg_no_data_to_export);
			return;
		}
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] {getString(R.string.invoice), getString(R.string.name), getString(R.string.date),
				getString(R.string.due_date), getString(R.string.total), getString(R.string.unpaid)});
		// A fixed pattern and locale keep the CSV dates the same on every device; a missing due
		// date becomes an empty cell, and the unpaid flag is written as true or false.
		DateFormatter df = new DateFormatter("yyyy-MM-dd", Locale.US);
		for (Invoice p : activity.invoices) {
			rows.add(new String[] {p.getInvoiceNumber(), p.getCustomerName() == null ? "" : p.getCustomerName(),
					df.format(p.getInvoiceIssueDate()), p.getInvoiceDueDate() == null ? "" : df.format(p.getInvoiceDueDate()),
					Double.toString(p.getGrossSales()), Boolean.toString(p.isUnpaid())});
		}
		ReviewCsv.export(this, "invoice", rows);
	}
}
