/*
 * Shows the host PaymentReviewActivity's invoices in a list, filtered by the payment type chosen
 * in the spinner, and lets the user sort by tapping column headers. loadData rebuilds the
 * `payments` field and a new SmsSender adapter from the activity's list. Row taps, header sorting
 * and export all read that field or adapter, so they do nothing useful until loadData has run.
 * Tapping a row opens an edit/refund dialog that launches CheckOutActivity with request code 25.
 * Its result makes the activity refresh everything. dataExport writes the current filtered list to
 * a CSV file and opens it.
 */
package au.com.alrirex.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.PaymentTypeSpinner;

import base.BaseFragment;
import com.opencsv.CSVWriter;
import app.data.PaymentExtras;
import app.support.DebugLog;
import dialog.AlertDialogBuilder;
import ui.ConfirmHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class PaymentReviewListFragment extends BaseFragment {

	private static final String TAG = "PaymentReviewListFragment";
	
	/**
	 * Replaced on every loadData and null until the first one, which the header click handler
	 * checks for.
	 */
	SmsSender adapter;

	ListView listView;
	PaymentTypeSpinner paymentTypeSpinner;

	/**
	 * Row positions index into this list. With no type selected it is the activity's own list
	 * object rather than a filtered copy.
	 */
	List<Invoice> payments;
	
	/**
	 * The most recently shown action dialog, kept so onActivityResult can cancel it if it is still
	 * showing.
	 */
	AlertDialog dialog;
	
	/**
	 * Wires one header for sorting. A null view from a missing id also fails the instanceof check
	 * and is skipped.
	 */
	private void bindSortHeader(View headerView) {
		if(!(headerView instanceof TextView)) {
			return;
		}
		TextView tv = (TextView) headerView;
		// OR-ing keeps the existing paint flags and adds the underline.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Header taps before the first loadData have no adapter to sort.
				if(adapter == null) {
					return;
				}
				// One listener serves all five headers and picks the sort column by the tapped
				// view's id. Other ids are ignored.
				if(view.getId() == R.id.header_date) {
					adapter.sortBy(SmsSender.SortColumn.DATE);
				} else if (view.getId() == R.id.header_payment_type) {
					adapter.sortBy(SmsSender.SortColumn.PaymentType);
				} else if (view.getId() == R.id.header_total) {
					adapter.sortBy(SmsSender.SortColumn.Total);
				} else if (view.getId() == R.id.list_header_voucher) {
					adapter.sortBy(SmsSender.SortColumn.Voucher);
				} else if (view.getId() == R.id.list_header_name) {
					adapter.sortBy(SmsSender.SortColumn.Name);
				}			
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.logDebug(TAG, "onActivityCreated");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.payment_review_list, container, false);

		paymentTypeSpinner = (PaymentTypeSpinner)rootView.findViewById(R.id.payment_type_spinner);
		paymentTypeSpinner.setSelection(0, false); // initialize without using listener
		paymentTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				DebugLog.logDebug(TAG, "onItemSelected");
				// Every selection change refilters the activity's invoices and replaces the list
				// adapter.
				loadData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}			
		});
		
		listView = (ListView)rootView.findViewById(R.id.PaymentListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int pos,
					long id) {
				// The invoice is fetched again by the row's id through PaymentExtras. That result
				// is both put in the intent and checked below to enable the buttons.
				Invoice p =		PaymentExtras.findInvoice(payments.get(pos).getId());
				// Both buttons launch this same intent. Refund only adds the refund flag before
				// launching.
				final Intent intent = new Intent(getActivity(), CheckOutActivity.class);
				intent.putExtra("payment", p);
				//return result should be ALL refresh of payment review
				AlertDialogBuilder dialog = new AlertDialogBuilder (getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View actionSelectView = inflater.inflate(R.layout.payment_record_select_action, null);				
				// Stored in the field rather than a local so onActivityResult can cancel it later.
				PaymentReviewListFragment.this.dialog = dialog.create();
				Button editButton = (Button) actionSelectView.findViewById(R.id.button_edit);
				editButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PaymentReviewListFragment.this.dialog.dismiss();
						// Request code 25 is the one onActivityResult matches to trigger the full
						// refresh.
						startActivityForResult(intent, 25);
					}
				});
				Button refundButton = (Button) actionSelectView.findViewById(R.id.button_refund);
				refundButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PaymentReviewListFragment.this.dialog.dismiss();
						intent.putExtra("payment.action.refund", true);
						startActivityForResult(intent, 25);
					}
				});
				// An invoice that already has a refund time cannot be edited.
				if(p.getRefundDateTime() != null) {
					editButton.setEnabled(false);
				}
				// disable refund for voucher redemption or a second payment method
				if(p.getSumVoucherRedeem() > 0 || p.getPaymentMethod2() != null) {
					refundButton.setEnabled(false);
				}
				PaymentReviewListFragment.this.dialog.setView(actionSelectView);
				// The empty listener still closes the dialog, since AlertDialog dismisses on any
				// button press.
				PaymentReviewListFragment.this.dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				PaymentReviewListFragment.this.dialog.setTitle(R.string.payment);
				PaymentReviewListFragment.this.dialog.show();
			}
		});
		// The name column header is hidden for TapPos flavors.
		if(AppFlavor.isTapPosAny()){
			rootView.findViewById(R.id.list_header_name).setVisibility(View.GONE);
		}
		
		((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
		
		
		// All five headers share bindSortHeader, so each must be a TextView to become sortable.
		bindSortHeader(rootView.findViewById(R.id.header_date));
		bindSortHeader(rootView.findViewById(R.id.header_payment_type));
		bindSortHeader(rootView.findViewById(R.id.header_total));
		bindSortHeader(rootView.findViewById(R.id.list_header_voucher));
		bindSortHeader(rootView.findViewById(R.id.list_header_name));
			
		return rootView;
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		DebugLog.logDebugFormatted(TAG, "onActivityResult req_code : %d", reqCode);
		// Only the request code is checked, so a cancelled checkout also triggers the ALL refresh.
		if(reqCode == 25) {
			if(dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			// return result should be ALL refresh
			((PaymentReviewActivity)getActivity()).refreshAsync(TermReviewActivity.RefreshScope.ALL, true);
		}
	}
	
	/**
	 * Filters the activity's invoices by the spinner's payment type code. An invoice matches if
	 * either its first or second payment code equals it. For example, with code "3" selected, a
	 * split invoice paid with codes "1" and "3" appears, and it also appears under "1". A null
	 * code means no filtering.
	 */
	@Override
	public void loadData() {
		DebugLog.logDebug(TAG, "showPaymentList : start");
		// create payment list for listfragment view
		String selectedPaymentCode = paymentTypeSpinner.getSelectedPaymentTypeCode();
		List<Invoice> dbPayments = ((PaymentReviewActivity)getActivity()).payments;
		if(dbPayments == null){
			DebugLog.logDebug(TAG, "payment list null");
			// avoid NPE before data is loaded
			return;
		}
		// A new list is made each call, so the activity's list is never modified by filtering.
		payments = new ArrayList<Invoice>();
		if(selectedPaymentCode != null) {
			for(Invoice p:dbPayments) {
				if(selectedPaymentCode.equals(p.getPaymentTypeCode()) || selectedPaymentCode.equals(p.getPaymentTypeCode2())) {
					payments.add(p);
				}
			}
		} else {
			payments = dbPayments;
		}	
		// create list adapter
		adapter = new SmsSender(getActivity(), payments);
		int defaultId = ((PaymentReviewActivity)getActivity()).defaultSelectedId;
		DebugLog.logDebugFormatted(TAG, "defaultSelectedId #2 : %d", defaultId);
		// Zero means no preselection. The id is cleared after use so a later loadData, such as
		// after a spinner change, does not select it again.
		if(defaultId != 0) {
			adapter.setDefaultSelectedId(defaultId);
			((PaymentReviewActivity)getActivity()).defaultSelectedId = 0;
		}
		// set list adapter
		listView.setAdapter(adapter);
		
		DebugLog.logDebug(TAG, "showPaymentList : end");
	}

	/**
	 * Signature fits a view click handler. It refuses to export when loadData has not run or the
	 * filter left no rows.
	 */
	public void dataExport(View v) {
		if(payments == null || payments.size() == 0){
			showMessage(R.string.msg_no_data_to_export);
			return;
		}
		exportCsv();
	}

	/**
	 * Builds one CSV row per invoice plus a second row for any second payment method share. It
	 * names the file from the activity's date range and the selected type, writes it to FileUtil's
	 * secondary directory and opens it.
	 */
	void exportCsv() {
		// build data and export it as a CSV file
		Date startDate = ((PaymentReviewActivity)getActivity()).getStartDate(); 
		Date endDate = ((PaymentReviewActivity)getActivity()).getEndDate();
		List<String[]> exportData = new ArrayList<String[]>();
		
		// add header
		String header[] = {getString(R.string.date), getString(R.string.payment_type), getString(R.string.sale), getString(R.string.voucher), getString(R.string.name)};
		exportData.add(header);
		
		// add payment list
		DateFormatter exportDf = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US);
		// Each row holds date, method name, sale amount, voucher, customer name and memo.
		for(Invoice p:payments) {
			String record[] = new String[6];
			record[0] = exportDf.format(p.getPaymentDateTime());
			if(p.getPaymentMethod() != null) {
				record[1] = p.getPaymentMethod().getName();
			} else {
				record[1] = getString(R.string.not_available);
			}
			// The first row shows only what the first method paid. For gross 100, voucher 20 and
			// second-method share 30, this gives "50.0", and the second row below gives "30.0"
			// with voucher "0.0".
			record[2] = Double.toString(p.getGrossSales() - p.getSumVoucherRedeem() - p.getSalesForPayment2());
			record[3] = Double.toString(p.getSumVoucherRedeem());
			record[4] = (p.getCustomerName() == null ? "" : p.getCustomerName());
			record[5] = p.getMemo();
			exportData.add(record);
			// A second row is added only when the second method's share is positive.
			if(p.getSalesForPayment2()> 0) {
				String record2[] = new String[6];
				record2[0] = exportDf.format(p.getPaymentDateTime());
				record2[1] = p.getPaymentMethod2().getName();
				record2[2] = Double.toString(p.getSalesForPayment2());
				record2[3] = Double.toString(0); // no voucher on the second payment method
				record2[4] = (p.getCustomerName() == null ? "" : p.getCustomerName());
				record2[5] = p.getMemo();
				exportData.add(record2);
			}
		}
		// The file name is payment_<start>_to_<end>.csv with dates as yyyyMMdd, plus _<type name>
		// when filtered, then sanitized.
		StringBuffer sb = new StringBuffer("payment_");
		DateFormatter df = new DateFormatter("yyyyMMdd", Locale.US);
		DebugLog.logDebugFormatted(TAG, "start date null ? %b %b", (startDate == null), (endDate == null));
		sb.append(df.format(startDate));
		sb.append("_to_");
		sb.append(df.format(endDate));
		// Only a spinner position other than 0 adds the selected type's name.
		if(paymentTypeSpinner.getSelectedItemPosition() != 0){
			sb.append("_");
			sb.append(paymentTypeSpinner.getSelectedItem().getName());
		}
		sb.append(".csv");
		String fileName = StringUtil.sanitizeFileName(sb.toString());
		File file = new File(FileUtil.getSecondaryDir(), fileName);
		DebugLog.logDebugFormatted(TAG, "data export dir exists : %s %b", file.getPath(), FileUtil.getSecondaryDir().exists());
		// An existing file of the same name is removed so createNewFile can create it fresh.
		if(file.exists()) {
			file.delete();
		}
		try {
			if(file.createNewFile()) {
				CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
				// The finally block closes the writer, and with it the file stream, even if
				// writeAll throws.
				try {
					writer.writeAll(exportData);
				} finally {
					writer.close();
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
			showMessage(e.getMessage());
			return;
		}
		ConfirmHelper.openFile(getActivity(), file);
	}	

}
