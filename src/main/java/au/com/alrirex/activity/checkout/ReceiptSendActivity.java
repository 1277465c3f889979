/*
 * Delivers a finished invoice or receipt. It prints to an Epson ePOS or plain network printer,
 * opens the cash drawer, sends the text by email, SMS or a messaging app, and lets the user attach
 * a customer. setupContent reads the Invoice and refund flag from the intent, sizes the window and
 * wires the buttons. refreshOnResume disables printing and starts printerPoller, which retries
 * connectPrinter on a worker thread until it reports online and enables the buttons; onPause stops
 * polling and closes both connections. An Epson address always takes precedence over a network
 * address, and typed contact details are saved back to the invoice or customer as messages go out.
 */
package au.com.alrirex.activity.checkout;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.ReceiptBuilder;
import au.com.alrirex.util.ReceiptPrinter;
import au.com.alrirex.util.widget.MessagingIconButton;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;

import app.data.CustomerMgr;
import app.data.GiftVoucherDao;
import app.data.GiftVoucherRedemptionStore;
import app.data.PaymentExtras;

import java.io.IOException;

import app.dialog.ErrorDialogs;

import app.support.DebugLog;
import app.support.EmailSendTask;

import net.tapnail.R;

public class ReceiptSendActivity extends BaseActivity implements EmailSendTask.EmailListener {

	private Invoice payment;
	private boolean refund; // true for refund

	// customer fields
	private Customer customer;
	private EditText customerField;
	private EditText phoneField;
	private EditText emailField;

	private MessagingIconButton whatsappButton;
	private MessagingIconButton lineButton;

	// request code
	private int customerRequestCode = 2;

	// for printer
	private ReceiptPrinter networkPrinter;

	// for epson printer
	private com.epson.eposprint.Print printer;
	private TextView printerStatusView;
	private Button printButton;
	private Button drawerButton;
	Handler handler;
	long retryDelay = 3 * 1000; // 3 sec
	/**
	 * Only the poller, on the handler's thread, sets this, and the worker clears it in a finally.
	 * This keeps at most one connect attempt in flight. volatile makes the worker's reset visible
	 * to the next tick.
	 */
	private volatile boolean connecting = false;
	/**
	 * Each run starts a connect attempt on a new thread unless one is still running, and
	 * reschedules itself every 3 s. connectPrinter removes it once the printer reports online.
	 */
	Runnable printerPoller = new Runnable() {
		@Override
		public void run() {
			if (!connecting) {
				connecting = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							connectPrinter();
						} finally {
							connecting = false;
						}
					}
				}).start();
			}
			// The tick reschedules itself even while an attempt is still running, so a slow
			// connect only causes skipped ticks, not queued attempts.
			handler.postDelayed(printerPoller, retryDelay);
		}
	};

	/**
	 * Stays null until connectPrinter opens an Epson printer. The print and drawer buttons stay
	 * disabled until then.
	 */
	Builder commandBuilder = null;
	// for printing
	private View.OnClickListener printListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The Epson path is checked first; the network printer is used only when no Epson
			// address is set.
			if (hasEpsonAddress()) {
				commandBuilder.clearCommandBuffer();
				ReceiptBuilder builder = new ReceiptBuilder(commandBuilder);
				builder.renderReceipt(ReceiptSendActivity.this, payment, false, refund, false);

				// One-element arrays receive the printer and battery status that sendData reports
				// back.
				int[] status = new int[1];
				int[] battery = new int[1];

				try {
					try {
						// Waits up to 6000 ms. On failure the error dialog is shown and the method
						// returns, so no cut is sent.
						printer.sendData(commandBuilder, 6000, status, battery);
					} catch (EposException e) {
						ErrorDialogs.showPrinterError(e.getErrorStatus(), e.getPrinterStatus(), e.getBatteryStatus(),
							ReceiptSendActivity.this);
						return;
					}

					// errors from the cut command are ignored
					try {
						commandBuilder.clearCommandBuffer();
						commandBuilder.addCut(1);
						printer.sendData(commandBuilder, 6000, status, battery);
					} catch (EposException e) {
					}
				} finally {
					// The buffer is emptied after every attempt, whether it succeeded or not; the
					// connection stays open for the next print and the drawer (closed on pause).
					commandBuilder.clearCommandBuffer();
				}
			} else if (hasNetworkAddress()) {
				try {
					networkPrinter.printReceipt(payment, ReceiptSendActivity.this);
					// A successful network print closes the screen. The finally drops the
					// connection after every attempt, whether it printed or not.
					finish();
				} catch (IOException e) {
					Toast.makeText(ReceiptSendActivity.this, R.string.msg_failed_to_connect_printer, Toast.LENGTH_LONG)
						.show();
				} finally {
					networkPrinter.disconnect();
				}
			}
		}
	};

	// to open drawer
	private View.OnClickListener drawerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hasEpsonAddress()) {
				commandBuilder.clearCommandBuffer();
				try {
					// Builds a drawer pulse as the only command and sends it over the already open
					// Epson connection; failures show the same error dialog as printing.
					commandBuilder.addPulse(0, 0);
					printer.sendData(commandBuilder, 6000, new int[1], new int[1]);
				} catch (EposException e) {
					ErrorDialogs.showPrinterError(e.getErrorStatus(), e.getPrinterStatus(), e.getBatteryStatus(),
						ReceiptSendActivity.this);
				}
			}
		}
	};

	// click event for email send
	private View.OnClickListener emailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a configured sending account, the user is sent to mail settings and nothing
			// is sent.
			if (StringUtil.isEmpty(AppPreferences.getGa2())) { // gmail address is not set
				Intent intent = new Intent(ReceiptSendActivity.this, MailSettingActivity.class);
				startActivity(intent);
				Toast.makeText(ReceiptSendActivity.this, R.string.msg_set_gmail_account, Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isBlankInput(emailField)) {
				showMessage(getString(R.string.msg_mandate_common, getString(R.string.email)));
				return;
			}
			if (!StringUtil.isValidEmail(emailField.getText().toString())) {
				showMessage(getString(R.string.msg_not_valid_common, getString(R.string.email)));
				return;
			}
			String emailAddress = emailField.getText().toString();

			// Unpaid invoices are mailed through ReceiptBuilder.sendByEmail. Paid receipts are
			// rendered as plain text and sent by EmailSendTask, whose onEmailSent callback closes
			// this screen.
			if(payment.isUnpaid()) {
				// invoice
				ReceiptBuilder.sendByEmail(ReceiptSendActivity.this, payment, emailAddress, true);
			}
			else {
				// receipt
				new EmailSendTask(ReceiptSendActivity.this,
						emailAddress,
						new ReceiptBuilder().buildPlainReceipt(ReceiptSendActivity.this, payment),
						"1",
						ReceiptSendActivity.this).execute();
			}

			// With no customer, the email address becomes the invoice's customer name. An attached
			// customer's email is updated only when it differs from the typed address.
			if (customer == null) {
				payment.setCustomerName(emailField.getText().toString());
				PaymentExtras.saveInvoice(payment);
			} else {
				if (!emailAddress.equals(customer.getEmail())) {
					customer.setEmail(emailAddress);
					CustomerMgr.update(customer);
				}
			}
		}
	};

	// click event for SMS send
	private View.OnClickListener smsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (StringUtil.isBlankInput(phoneField)) {
				showMessage(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
				return;
			}
			sendSms();
		}
	};

	@Override
	public void onEmailSent() {
		this.finish();
	}

	/**
	 * The number is stripped of non-phone characters for sending, but the raw typed text is what
	 * gets saved. The customer's first number is overwritten when the typed text matches neither
	 * stored number; e.g. typed "0400 111 222" against stored "0400111222" counts as different and
	 * replaces it.
	 */
	void sendSms() {
		// send text
		String tel = StringUtil.stripNonPhoneChars(phoneField.getText().toString());
		String message = new ReceiptBuilder().renderReceipt(this, payment, payment.isUnpaid(), refund, false);
		DebugLog.logDebug(tag, message);
		DeviceId.sendText(this, tel, message, true);
		// save phone
		String phone = phoneField.getText().toString();
		if (customer == null) {
			payment.setCustomerName(phone);
			PaymentExtras.saveInvoice(payment);
		} else if (!phone.equals(customer.getPhoneNumber()) && !phone.equals(customer.getPhoneNumber2())) {
			customer.setPhoneNumber(phone);
			CustomerMgr.update(customer);
		}
	}

	/*
	 * connect to printer
	 */
	private void connectPrinter() {
		DebugLog.logDebug(tag, "establishing printer connection,,,");
		if (hasEpsonAddress()) {
			closePrinter();

			// device type passed to openPrinter
			int type = AppPreferences.getReceiptPrinterConnectionType() == 0 ? 0 : 1;
			printer = new Print(this);

			try {
				printer.openPrinter(type, AppPreferences.getReceiptEposPrinterAddress(), 0, 5000);
				DebugLog.logDebugFormatted(tag, "printer %s opened", AppPreferences.getReceiptEposPrinterAddress());

				int[] status = new int[] { 0 };
				int mode = AppPreferences.getReceiptPrinterLanguageCode() == 0 ? 0 : 1;
				commandBuilder = new Builder(AppPreferences.getReceiptPrinterModel(), mode, this);
				// Sends an empty builder just to read back the printer status.
				printer.sendData(commandBuilder, 6000, status);

				// proceed when the off-line status bit is clear
				if ((status[0] & 8) != 8) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							printButton.setEnabled(true);
							drawerButton.setEnabled(true);
						}
					});
					// Removing the callback ends polling once online. The exception path leaves
					// the poller scheduled, so it retries after the delay.
					handler.removeCallbacks(printerPoller);
					showPrinterStatus(getString(R.string.online));
				}
			} catch (EposException e) {
				String status = ErrorDialogs.getPrinterErrorMessage(e.getErrorStatus());
				showPrinterStatus(status);
			}
		} else if (hasNetworkAddress()) {
			// The network path enables only the print button, because the drawer listener acts
			// only when an Epson address is set.
			if (networkPrinter != null) {
				networkPrinter.disconnect();
			}
			networkPrinter = new ReceiptPrinter();
			try {
				if (networkPrinter.connect2(AppPreferences.getReceiptPrinterAddress()) == ReceiptPrinter.RESULT_SUCCESS) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							printButton.setEnabled(true);
						}
					});
					handler.removeCallbacks(printerPoller);
					showPrinterStatus(getString(R.string.online));
				} else {
					showPrinterStatus(getString(R.string.error));
				}
			} catch (Exception e) {
				showPrinterStatus(getString(R.string.error));
			}
		}
	}

	/*
	 * whether an Epson printer address is set
	 */
	private boolean hasEpsonAddress() {
		return !StringUtil.isEmpty(AppPreferences.getReceiptEposPrinterAddress());
	}

	/*
	 * whether a network printer address is set
	 */
	private boolean hasNetworkAddress() {
		return !StringUtil.isEmpty(AppPreferences.getReceiptPrinterAddress());
	}

	/*
	 * send to messaging app
	 */
	private void sendMessage(DeviceId.ShareTarget target) {
		// The messaging app gets the same text as an SMS. Its result arrives in onActivityResult
		// with DeviceId.shareRequestCode, which closes the screen.
		ReceiptBuilder builder = new ReceiptBuilder();
		String text = builder.renderReceipt(this, payment, payment.isUnpaid(), refund, false);
		DeviceId.shareMessage(this, text, target);
	}

	/*
	 * disconnect printer
	 */
	private void closePrinter() {
		// Close errors are swallowed so that reconnecting and pausing always continue.
		if (printer != null) {
			try {
				printer.closePrinter();
			} catch (EposException e) {
			}
		}
	}

	// ////////////////
	// //// render screen
	// /////////////////////////////

	private void refreshCustomerFields() {
		// A null customer blanks all three fields and is still passed to both messaging buttons.
		customerField.setText(customer == null ? "" : customer.getName());
		emailField.setText(customer == null ? "" : customer.getEmail());
		phoneField.setText(customer == null ? "" : customer.getPhoneNumber());
		whatsappButton.setCustomer(customer);
		lineButton.setCustomer(customer);
	}

	/*
	 * show printer status
	 */
	void showPrinterStatus(final String status) {
		// Posted because connectPrinter calls this from a worker thread. The label name follows
		// the same Epson-then-network precedence as printing and falls back to a generic status
		// caption.
		handler.post(new Runnable() {
			@Override
			public void run() {
				String printerName = "";
				if (hasEpsonAddress()) {
					printerName = AppPreferences.getReceiptEposPrinterName();
				} else if (hasNetworkAddress()) {
					printerName = AppPreferences.getReceiptEspcPrinterName();
				} else {
					printerName = getString(R.string.status);
				}
				printerStatusView.setText(String.format("[ %s : %s ]", printerName, status));
			}
		});
	}

	// ////////////////
	// /// BaseActivity callback method
	// //////////////////////
	@Override
	protected void applyTitle() {
		super.applyTitle();
	}

	@Override
	protected void setupContent() {
		setContentView(R.layout.receipt_send);

		// App flavors matching isTapPosAny hide the customer section entirely.
		if (AppFlavor.isTapPosAny()) {
			findViewById(R.id.customer_layout).setVisibility(View.GONE);
		}

		// set window size
		int height, width;
		// Tablets get 90% of screen height and 55% of width on extra-large screens or 65%
		// otherwise; phones get 80% by 90%. E.g. an extra-large 1280 px wide screen yields a width
		// of 704.
		if (BaseApplication.isTablet) {
			height = (int)(BaseApplication.screenHeight * 0.9);
			if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				width = (int)(BaseApplication.screenWidth * 0.55);
			} else {
				width = (int)(BaseApplication.screenWidth * 0.65);
			}
		} else {
			height = (int)(BaseApplication.screenHeight * 0.8);
			width = (int)(BaseApplication.screenWidth * 0.9);
		}
		getWindow().setLayout(width, height);

		payment = (Invoice)getIntent().getSerializableExtra("payment");
		refund = getIntent().getBooleanExtra("payment.action.refund", false);
		// Voucher redemptions are attached before any rendering. Tax is added only for a sale,
		// never for a refund.
		payment.setVoucherRedeemList(GiftVoucherRedemptionStore.findByInvoiceId(payment.getId()));
		if (!refund) {
			payment.addTax();
		}

		setTitle(payment.isUnpaid() ? R.string.invoice : R.string.receipt);

		// Unpaid invoices hide the receipt-only section.
		if (payment.isUnpaid()) {
			setTitle(R.string.invoice);
			findViewById(R.id.receipt_only_layout).setVisibility(View.GONE);
		} else {
			setTitle(R.string.receipt);
		}

		customerField = (EditText)findViewById(R.id.customer);
		emailField = (EditText)findViewById(R.id.email);
		phoneField = (EditText)findViewById(R.id.phone);
		printerStatusView = (TextView)findViewById(R.id.printerStatus);

		// TYPE_NULL keeps the keyboard from opening; a tap opens CustomerSearchActivity, whose
		// result is handled in onActivityResult.
		customerField.setInputType(InputType.TYPE_NULL);
		customerField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceiptSendActivity.this, CustomerSearchActivity.class);
				intent.putExtra("fromBookingFlg", true);
				startActivityForResult(intent, customerRequestCode);
			}
		});

		findViewById(R.id.customer_clear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customer = null;
				// The invoice is saved only if it actually held a customer id or name.
				if (payment.getCustomerId() != null || payment.getCustomerName() != null) {
					payment.setCustomerId(null);
					payment.setCustomerName(null);
					PaymentExtras.saveInvoice(payment);
				}
				refreshCustomerFields();
			}
		});

		whatsappButton = (MessagingIconButton)findViewById(R.id.whatsapp);
		lineButton = (MessagingIconButton)findViewById(R.id.line);

		// default if already assigned
		if (payment.getCustomerId() != null) {
			customer = CustomerMgr.findById(payment.getCustomerId());
			refreshCustomerFields();
		}

		whatsappButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(DeviceId.ShareTarget.WHATSAPP);
			}
		});
		lineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(DeviceId.ShareTarget.LINE);
			}
		});
		findViewById(R.id.emailSend).setOnClickListener(emailListener);
		findViewById(R.id.smsSend).setOnClickListener(smsListener);

		printButton = (Button)findViewById(R.id.print);
		printButton.setOnClickListener(printListener);
		drawerButton = (Button)findViewById(R.id.drawer_open);
		drawerButton.setOnClickListener(drawerListener);
		// Created on the UI thread during setup. refreshOnResume and the poller post to it, so it
		// must exist before they run.
		handler = new Handler();

		((Button)findViewById(R.id.button_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logDebug(tag, "not send");
				finish();
			}
		});
	}

	@Override
	protected void refreshOnResume() {
		super.refreshOnResume();
		DebugLog.logDebug(tag, "start onResume");
		// Both buttons stay disabled until connectPrinter reports online. Removing the callback
		// before posting stops a second polling chain from starting.
		printButton.setEnabled(false);
		drawerButton.setEnabled(false);
		this.showPrinterStatus(getString(R.string.not_available));
		// restart polling
		if (hasEpsonAddress() || hasNetworkAddress()) {
			handler.removeCallbacks(printerPoller);
			handler.post(printerPoller);
		}
		DebugLog.logDebug(tag, "end onResume");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both request codes mean a message was handed off, so the screen closes with a
		// confirmation toast.
		if (requestCode == 888 || requestCode == DeviceId.shareRequestCode) {
			finish();
			Toast.makeText(this, getString(R.string.sent_saved), Toast.LENGTH_SHORT).show();
		} else if (requestCode == customerRequestCode) {
			if (intent != null) {
				Customer selectedCustomer = (Customer)intent.getSerializableExtra("customerEntity");

				// Choosing a new or different customer rewrites the invoice and reassigns any gift
				// vouchers sold on it. Re-selecting the same customer only refreshes the fields.
				if (customer == null || !customer.getId().equals(selectedCustomer.getId())) {
					// customer was changed
					payment.setCustomerId(selectedCustomer.getId());
					payment.setCustomerName(selectedCustomer.getName());
					PaymentExtras.saveInvoice(payment);
					// check if payment includes sale of gift card.
					// if so, then update the card information
					if (payment.getVoucherSaleList() != null) {
						for (Adjustment adjustment : payment.getVoucherSaleList()) {
							adjustment.setCustomerId(selectedCustomer.getId());
							adjustment.setCustomerName(selectedCustomer.getName());
							GiftVoucherDao.save(adjustment);
						}
					}
				}

				customer = selectedCustomer;
				refreshCustomerFields();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Polling stops while paused. refreshOnResume restarts it.
			handler.removeCallbacks(printerPoller);
		}
		// Both connections are released on pause. refreshOnResume restarts polling, which opens
		// them again.
		closePrinter();
		if (networkPrinter != null) {
			networkPrinter.disconnect();
		}
	}
}
