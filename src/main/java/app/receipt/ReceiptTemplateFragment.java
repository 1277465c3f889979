/*
 * Edits the receipt template text kept in AppPreferences and lets the user try it out on a demo
 * sale. The inputs are filled from preferences by loadFields and written back only by the save
 * button; the template check reads the saved salon name, not what is typed. Tests cover Bluetooth
 * printing, ePOS printing, a cash drawer pulse, email, SMS and WhatsApp or LINE sharing. The ePOS
 * actions share the printer field: openPrinter closes any earlier connection before opening a new
 * one, and printWithEpos and onPause close it. The receipt/invoice toggle picks the content for
 * email, SMS and share, and enables the two print buttons only for receipts.
 */
package app.receipt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.admin.ReceiptActivity;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.ReceiptBuilder;
import au.com.alrirex.util.ReceiptPrinter;
import au.com.alrirex.util.StringUtil;

import app.support.DebugLog;
import app.support.EmailSendTask;
import app.support.NetworkUtil;
import app.dialog.ErrorDialogs;
import base.BaseFragment;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.io.IOException;

import net.tapnail.R;

public class ReceiptTemplateFragment extends BaseFragment {

	/**
	 * Host activity, cast in onCreateView; the listeners use it as their context, so they work
	 * only after onCreateView has run.
	 */
	ReceiptActivity receiptActivity;

	private EditText salonName1Input, salonName2Input, telInput, businessNoInput, paymentInfoInput;
	private EditText emailInput;
	private EditText phoneInput;
	private Button testPrintButton;
	private MaterialButtonToggleGroup testTypeToggle;

	/**
	 * ePOS connection; null when none has been opened or when opening failed.
	 */
	private Print printer;
	private Button eposPrintButton;

	/**
	 * Salon name 1 must be saved first. On failure openPrinter shows its own error, so this
	 * listener just returns.
	 */
	private View.OnClickListener eposPrintListener = new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isTemplateRegistered()) {
				showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
				return;
			}
			if (!openPrinter()) {
				return;
			}
			printWithEpos();
		}
	};

	/**
	 * Uses the Bluetooth receipt printer address, which is kept apart from the ePOS address that
	 * openPrinter reads.
	 */
	private View.OnClickListener testPrintListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (StringUtil.isEmpty(AppPreferences.getReceiptPrinterAddress())) {
				ErrorDialogs.showMessage(getString(R.string.msg_common_select, getString(R.string.printer)), getActivity());
				return;
			}
			ReceiptPrinter rp = new ReceiptPrinter();
			try {
				int ret = rp.connect2(AppPreferences.getReceiptPrinterAddress());
				DebugLog.logDebug("ReceiptTemplateFragment", "bt connect return val : " + ret);
				// Prints only when connect2 reports success and the link is really up; an
				// already-open link gets a toast, and any other code gets the failure message.
				if ((ret == ReceiptPrinter.RESULT_SUCCESS) && rp.isConnected()) {
					rp.printReceipt(ReceiptBuilder.createDemoSale(receiptActivity), receiptActivity);
				} else if(ret == ReceiptPrinter.RESULT_ALREADY_CONNECTED) {
					Toast.makeText(receiptActivity, R.string.msg_already_connected, Toast.LENGTH_SHORT).show();
				} else {
					showMessage(R.string.msg_failed_to_connect_printer);
				}
			} catch (IOException e) {
				showMessage(R.string.msg_failed_to_connect_printer);
			} finally {
				// Runs on every path, including IOException, so the Bluetooth link is never left
				// open.
				rp.disconnect();
			}
			// Reloads the inputs from preferences, which drops any edits that were not saved.
			loadFields();
		}
	};

	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only salon name 1 is required; the other fields may be saved empty.
			if (StringUtil.isBlankInput(salonName1Input)) {
				showMessage(receiptActivity.getString(R.string.msg_mandate_common, receiptActivity.getString(R.string.salon_name) + " 1"));
				return;
			}
			AppPreferences.setReceiptSalonName1(salonName1Input.getText().toString());
			AppPreferences.setReceiptSalonName2(salonName2Input.getText().toString());
			AppPreferences.setReceiptTelNo(telInput.getText().toString());
			AppPreferences.setReceiptOtherInfo(businessNoInput.getText().toString());
			AppPreferences.setInvoicePaymentInfo(paymentInfoInput.getText().toString());
			Toast.makeText(receiptActivity, R.string.msg_saved, Toast.LENGTH_SHORT).show();
		}
	};

	private View.OnClickListener smsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (StringUtil.isBlankInput(phoneInput)) {
				showMessage(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
				return;
			}
			// The number is stored before sending so that onCreateView can prefill it next time,
			// even if sending then fails.
			AppPreferences.setLastReminderTestTel(phoneInput.getText().toString());
			sendSms();
		}
	};

	/**
	 * The field is left set after closing, and any EposException is only logged, not shown to the
	 * user.
	 */
	private void closePrinter() {
		if (printer != null) {
			try {
				printer.closePrinter();
			} catch (EposException e) {
				e.printStackTrace();
			}
		}
	}

	private void printWithEpos() {

		// Names the step for the error dialog; it stays empty if an exception comes before the
		// Builder is made.
		String method = "";
		Builder builder = null;
		try {
			// Language code 0 maps to series 0 and any other code to series 1, for example 2 gives
			// 1.
			int printerSeries = AppPreferences.getReceiptPrinterLanguageCode() == 0 ? 0 : 1;

			String printerName = AppPreferences.getReceiptPrinterModel();
			method = "Builder";
			builder = new Builder(printerName, printerSeries, getActivity());

			Invoice invoice = ReceiptBuilder.createDemoSale(getActivity());
			(new ReceiptBuilder(builder)).buildPlainReceipt(getActivity(), invoice);
			final int[] status = new int[1];
			final int[] battery = new int[1];
			try {
				// Status and battery are one-element arrays that act as out-parameters; the
				// timeout is 10000 for each send.
				printer.sendData(builder, 10000, status, battery);

				// cut receipt
				builder.clearCommandBuffer();
				builder.addCut(1);
				printer.sendData(builder, 10000, status, battery);

			} catch (EposException e) {
				// Only send failures reach this branch and show the printer, status and battery
				// details; other exceptions fall to the outer catch.
				ErrorDialogs.showPrinterError(e.getErrorStatus(), e.getPrinterStatus(), e.getBatteryStatus(), getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorDialogs.showException(e, method, getActivity());
		}
		// Runs after success or failure, so each ePOS print ends by closing the connection and the
		// next print opens a new one.
		if (builder != null) {
			try {
				builder.clearCommandBuffer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		closePrinter();
	}

	private void sendSms() {
		// The toggle picks invoice or receipt content; the phone number is stripped of characters
		// that are not phone characters before sending.
		boolean isInvoice = (testTypeToggle.getCheckedButtonId() == R.id.test_invoice);
		String phone = StringUtil.stripNonPhoneChars(phoneInput.getText().toString());
		String content = (new ReceiptBuilder()).buildReceiptOptions(getActivity(),
				ReceiptBuilder.createDemoSale(getActivity()), isInvoice, false);
		DebugLog.logDebug("ReceiptTemplateFragment", content);
		DeviceId.sendText(getActivity(), phone, content, false);
	}

	private boolean isTemplateRegistered() {
		return (!StringUtil.isEmpty(AppPreferences.getReceiptSalonName1()));
	}

	private boolean openPrinter() {
		// Closing first means at most one ePOS connection is held through the printer field.
		closePrinter();
		if (StringUtil.isEmpty(AppPreferences.getReceiptEposPrinterAddress())) {
			ErrorDialogs.showMessage(getString(R.string.msg_common_select, getString(R.string.printer)), getActivity());
			return false;
		}
		// Connection type 0 stays 0, and any other stored value becomes 1.
		int conType = (AppPreferences.getReceiptPrinterConnectionType() == 0)
				? 0 : 1;

		printer = new Print(getActivity());
		try {
			DebugLog.logDebugFormatted("ReceiptTemplateFragment", "device address : %s %d %d",
					AppPreferences.getReceiptEposPrinterAddress(), conType, 1);
			printer.openPrinter(conType, AppPreferences.getReceiptEposPrinterAddress(),
					0, -2);
		} catch (Exception e) {
			// Cleared so that closePrinter skips a connection that never opened.
			printer = null;
			ErrorDialogs.showException(e, "openPrinter", getActivity());
			return false;
		}
		DebugLog.logDebugFormatted("ReceiptTemplateFragment", "printer %s opened", AppPreferences.getReceiptEposPrinterAddress());
		return true;
	}

	/**
	 * Fills only the template fields; the test email and phone inputs are left as they are.
	 */
	private void loadFields() {
		salonName1Input.setText(AppPreferences.getReceiptSalonName1());
		salonName2Input.setText(AppPreferences.getReceiptSalonName2());
		telInput.setText(AppPreferences.getReceiptTelNo());
		businessNoInput.setText(AppPreferences.getReceiptOtherInfo());
		paymentInfoInput.setText(AppPreferences.getInvoicePaymentInfo());
	}

	/**
	 * Needs a saved template, then shares the demo sale as a receipt or an invoice, depending on
	 * the toggle.
	 */
	private void shareReceipt(DeviceId.ShareTarget target) {
		if (!isTemplateRegistered()) {
			showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
			return;
		}

		boolean isInvoice = (testTypeToggle.getCheckedButtonId() == R.id.test_invoice);
		Invoice si = ReceiptBuilder.createDemoSale(receiptActivity);
		String content = (new ReceiptBuilder()).buildReceiptOptions(receiptActivity, si, isInvoice, false);
		DeviceId.shareMessage(getActivity(), content, target);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.receipt_template, container, false);

		// Throws ClassCastException if the host is not a ReceiptActivity.
		receiptActivity = (ReceiptActivity) getActivity();

		// initialise param
		salonName1Input = (EditText) rootView.findViewById(R.id.salon_name_1);
		salonName2Input = (EditText) rootView.findViewById(R.id.salon_name_2);
		telInput = (EditText) rootView.findViewById(R.id.tel);
		businessNoInput = (EditText) rootView.findViewById(R.id.business_no);
		// payment info (invoice)
		((TextView) rootView.findViewById(R.id.payment_info_label))
				.setText(String.format("%s\n(%s)", getString(R.string.payment_info), getString(R.string.invoice)));
		paymentInfoInput = (EditText) rootView.findViewById(R.id.payment_info);


		// test print button
		testPrintButton = (Button) rootView.findViewById(R.id.button_test_print);
		testPrintButton.setOnClickListener(testPrintListener);
		// email & phone
		emailInput = (EditText) rootView.findViewById(R.id.email);
		// Prefilled from the last test values, so the reset button does not touch these two
		// inputs.
		emailInput.setText(AppPreferences.getLastReminderTestEmail());
		phoneInput = (EditText) rootView.findViewById(R.id.phone);
		phoneInput.setText(AppPreferences.getLastReminderTestTel());

		// save & reset button
		Button saveAndNext = (Button) rootView.findViewById(R.id.button_save);
		saveAndNext.setOnClickListener(saveListener);
		// Reset throws away unsaved edits by reloading the saved template.
		rootView.findViewById(R.id.button_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadFields();
			}
		});

		// test email button
		rootView.findViewById(R.id.send_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// check if email is blank
				if (StringUtil.isBlankInput(emailInput)) {
					showMessage(getString(R.string.msg_mandate_common, getString(R.string.email)));
					return;
				}
				// The email is stored before the template check, so it is kept even when the send
				// stops there.
				AppPreferences.setLastReminderTestEmail(emailInput.getText().toString());

				if (!isTemplateRegistered()) {
					showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
					return;
				}

				// An empty setting leads to a prompt whose button opens MailSettingActivity;
				// nothing is sent.
				if (StringUtil.isEmpty(AppPreferences.getGa2())) {
					showMessageWithAction(R.string.msg_set_gmail_account, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(receiptActivity, MailSettingActivity.class);
							startActivity(intent);
						}
					});
					return;
				}

				Invoice invoice = ReceiptBuilder.createDemoSale(receiptActivity);
				// A receipt goes as plain text through EmailSendTask, but only when a network is
				// active. An invoice is handed to ReceiptBuilder.sendByEmail.
				if (testTypeToggle.getCheckedButtonId() == R.id.test_receipt) {
					if (NetworkUtil.hasActiveNetworkWithAlert(receiptActivity, true)) {
						String message = (new ReceiptBuilder()).buildPlainReceipt(receiptActivity, invoice);
						DebugLog.logDebug("ReceiptTemplateFragment", "receipt : " + message);
						(new EmailSendTask(receiptActivity, emailInput.getText().toString(), message, "1")).execute();
					}
				} else {
					ReceiptBuilder.sendByEmail(getActivity(), invoice, emailInput.getText().toString(), true);
				}
			}
		});

		// epos print
		eposPrintButton = (Button) rootView.findViewById(R.id.button_epos_print);
		eposPrintButton.setOnClickListener(eposPrintListener);
		// sms
		Button smsButton = (Button) rootView.findViewById(R.id.smsSend);
		smsButton.setOnClickListener(smsListener);

		// whatsapp and line buttons
		((Button) rootView.findViewById(R.id.whatsapp)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareReceipt(DeviceId.ShareTarget.WHATSAPP);
			}
		});
		((Button) rootView.findViewById(R.id.line)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareReceipt(DeviceId.ShareTarget.LINE);
			}
		});

		// toggle group
		testTypeToggle = (MaterialButtonToggleGroup) rootView.findViewById(R.id.test_type_segment);
		// The group also fires for the button being unchecked, so only the newly checked event
		// changes the print buttons.
		testTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				boolean isReceipt = (checkedId == R.id.test_receipt);
				eposPrintButton.setEnabled(isReceipt);
				testPrintButton.setEnabled(isReceipt);
			}
		});

		// drawer open
		rootView.findViewById(R.id.button_drawer_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!openPrinter()) {
					return;
				}
				// Uses the same series mapping as printWithEpos, code 0 to 0 and anything else to
				// 1.
				int printerSeries = AppPreferences.getReceiptPrinterLanguageCode() == 0 ? 0 : 1;
				String printerName = AppPreferences.getReceiptPrinterModel();
				try {
					Builder builder = new Builder(printerName, printerSeries, getActivity());
					builder.clearCommandBuffer();
					builder.addPulse(0,  0);
					int[] status = new int[1];
					int[] battery = new int[1];
					printer.sendData(builder, 10000, status, battery);
					DebugLog.logDebug("ReceiptTemplateFragment", "drawer opened");
				} catch (EposException e) {
					showMessage(String.format("%s : %s", getString(R.string.error), e.getMessage()));
					DebugLog.logDebug("ReceiptTemplateFragment", "drawer open error");
				}
			}
		});

		loadFields();
		return rootView;
	}

	/**
	 * Closes the ePOS connection while the fragment is paused; the next print or drawer action
	 * opens it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		closePrinter();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
