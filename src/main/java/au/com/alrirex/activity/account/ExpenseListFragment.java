/*
 * Lists the expenses held by the expense management activity and exports them as CSV. loadData
 * binds the activity's expense list to a row adapter, and reload clears the adapter so the list
 * stays empty until the next loadData runs. A tap passes the tapped expense to the edit screen,
 * which is started from the activity so that the result is handled there.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

/**
 * The period's expenses, one row each; a tap opens the expense for editing, and the list can be
 * exported as CSV.
 */
public class ExpenseListFragment extends BaseFragment {

	/**
	 * Null until onCreateView runs; loadData and reload both check it.
	 */
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.expense_list, container, false);
		listView = (ListView)rootView.findViewById(R.id.expense_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ExpenseEditActivity.class);
				// The expense goes into the intent as an extra, so its type must be serializable
				// or parcelable.
				intent.putExtra("expense", (Expense)parent.getItemAtPosition(position));
				// request code 1: the activity reloads on RESULT_OK
				getActivity().startActivityForResult(intent, 1);
			}
		});
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
		return rootView;
	}

	/** Forgets the loaded list, so the next loadData shows the reloaded one. */
	public void reload() {
		if (listView != null) {
			listView.setAdapter(null);
		}
	}

	@Override
	public void loadData() {
		final List<Expense> expenses = ((ExpenseManagementActivity)getActivity()).expenses;
		if (expenses == null || listView == null) {
			return;
		}
		listView.setAdapter(new ArrayAdapter<Expense>(getActivity(), R.layout.expense_list_record, expenses) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Row views are reused when the list recycles them; a new one is inflated only
				// when none is offered.
				if (view == null) {
					view = LayoutInflater.from(getContext()).inflate(R.layout.expense_list_record, parent, false);
				}
				Expense e = getItem(position);
				((TextView)view.findViewById(R.id.payment_date)).setText(StringUtil.formatDate(e.getPaymentDate()));
				((TextView)view.findViewById(R.id.category)).setText(e.getCategoryName());
				((TextView)view.findViewById(R.id.supplier)).setText(e.getSupplier());
				((TextView)view.findViewById(R.id.total)).setText(StringUtil.formatNumber(e.getPrice()));
				return view;
			}
		});
	}

	public void dataExport(View v) {
		List<Expense> expenses = ((ExpenseManagementActivity)getActivity()).expenses;
		// A null or empty list shows a notice and writes no file.
		if (expenses == null || expenses.isEmpty()) {
			showMessage(R.string.msg_no_data_to_export);
			return;
		}
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] {getString(R.string.date), getString(R.string.category), getString(R.string.supplier),
				getString(R.string.net), getString(R.string.gst), getString(R.string.total), getString(R.string.memo)});
		// A fixed pattern and locale keep the exported dates the same on every device.
		DateFormatter df = new DateFormatter("yyyy-MM-dd", Locale.US);
		for (Expense e : expenses) {
			// Raw Double.toString values go to the CSV, not display formatting; net is price minus
			// tax, so 110 and 10 give 100.0.
			rows.add(new String[] {df.format(e.getPaymentDate()), e.getCategoryName(), e.getSupplier(),
					Double.toString(e.getPrice() - e.getTaxAmount()), Double.toString(e.getTaxAmount()),
					Double.toString(e.getPrice()), e.getMemo()});
		}
		ReviewCsv.export(this, "expense", rows);
	}
}
