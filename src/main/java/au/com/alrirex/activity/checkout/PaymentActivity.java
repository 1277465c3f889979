package au.com.alrirex.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.customer.CustomerLoyaltyPointFragment;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.VoucherRedeem;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.PaymentTypeSpinner;

import app.data.CustomerMgr;
import app.data.GiftVoucherDao;
import app.data.GiftVoucherRedemptionStore;
import app.data.LoyaltyPointDao;
import app.data.PaymentExtras;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.PriceCalculator;

import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tapnail.R;

/**
 * Takes the payment for the invoice built by CheckOutActivity (extras "payment" and
 * "loyaltyReward"): one or two payment methods, gift-voucher redemptions, the amount tendered
 * and the change. A method whose process type is the card reader hands the amount to the card
 * payment module first. The saved invoice goes back as "payment".
 */
public class PaymentActivity extends BaseActivity {

	/** PAYMENT_METHOD.PROCESS_TYPE_CODE of a method paid on the card reader. */
	public static final String PROCESS_TYPE_CARD_READER = "1";
	/** AppPreferences.getCardReaderIntegrationType of the embedded payment module. */
	public static final int CARD_READER_INTEGRATION_MODULE = 0;
	/** PAYMENT_METHOD._ID of Cash (seeded by DatabaseHelper). */
	static final String PAYMENT_METHOD_CASH = "10";
	static final int REQUEST_CARD_PAYMENT = 11;

	Invoice payment;
	LoyaltyPoint loyaltyReward;
	final List<VoucherRedeem> voucherRedeems = new ArrayList<>();

	private PaymentTypeSpinner paymentTypeSpinner;
	private PaymentTypeSpinner paymentTypeSpinner2;
	private EditText payment2Input;
	private EditText tenderedInput;
	private EditText voucherNoInput;
	private EditText voucherAmountInput;
	private TextView totalView;
	private TextView dueView;
	private TextView changeView;
	private TextView voucherListView;
	private CheckBox invoiceCheck;

	@Override
	protected void onCreateContent(Bundle savedInstance) {
		setTitle(R.string.payment);
		payment = (Invoice) getIntent().getSerializableExtra("payment");
		loyaltyReward = (LoyaltyPoint) getIntent().getSerializableExtra("loyaltyReward");
		// CheckOutActivity works on amounts without tax when prices exclude it; the amount to
		// collect and the saved lines include it.
		payment.addTax();

		setContentView(R.layout.payment);
		totalView = (TextView) findViewById(R.id.payment_total);
		dueView = (TextView) findViewById(R.id.payment_due);
		changeView = (TextView) findViewById(R.id.payment_change);
		paymentTypeSpinner = (PaymentTypeSpinner) findViewById(R.id.payment_type_spinner);
		paymentTypeSpinner2 = (PaymentTypeSpinner) findViewById(R.id.payment_type_spinner2);
		payment2Input = (EditText) findViewById(R.id.payment2_amount);
		tenderedInput = (EditText) findViewById(R.id.payment_tendered);
		voucherNoInput = (EditText) findViewById(R.id.voucher_no);
		voucherAmountInput = (EditText) findViewById(R.id.voucher_amount);
		voucherListView = (TextView) findViewById(R.id.voucher_redeem_list);
		invoiceCheck = (CheckBox) findViewById(R.id.invoice_check);

		if (payment.getPaymentTypeCode() != null) paymentTypeSpinner.selectByCode(payment.getPaymentTypeCode());
		if (payment.getSalesForPayment2() > 0) {
			paymentTypeSpinner2.selectByCode(payment.getPaymentTypeCode2());
			payment2Input.setText(StringUtil.formatNumber(payment.getSalesForPayment2()));
		}
		invoiceCheck.setChecked(payment.isUnpaid());
		if (payment.getId() != null) voucherRedeems.addAll(GiftVoucherRedemptionStore.findByInvoiceId(payment.getId()));

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshAmounts();
			}
		};
		payment2Input.addTextChangedListener(watcher);
		tenderedInput.addTextChangedListener(watcher);

		findViewById(R.id.button_add_voucher).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addVoucherRedeem();
			}
		});
		findViewById(R.id.button_pay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshAmounts();
	}

	double getTotal() {
		return PriceCalculator.round(payment.getTotalAmount());
	}

	double getRedeemTotal() {
		double total = 0d;
		for (VoucherRedeem redeem : voucherRedeems) total += redeem.getRedeemAmount();
		return total;
	}

	double getPayment2Amount() {
		Double value = StringUtil.parseDoubleInput(payment2Input);
		return value == null ? 0d : value;
	}

	/**
	 * What the first payment method collects: the total less voucher redemptions and the second
	 * method's share.
	 */
	double getDue() {
		return PriceCalculator.round(getTotal() - getRedeemTotal() - getPayment2Amount());
	}

	void refreshAmounts() {
		totalView.setText(StringUtil.formatCurrency(getTotal(), true));
		dueView.setText(StringUtil.formatCurrency(getDue(), true));
		Double tendered = StringUtil.parseDoubleInput(tenderedInput);
		changeView.setText(tendered == null ? "" : StringUtil.formatCurrency(tendered - getDue(), true));
		StringBuilder sb = new StringBuilder();
		for (VoucherRedeem redeem : voucherRedeems) {
			if (sb.length() > 0) sb.append('\n');
			sb.append(getString(R.string.gift_voucher)).append(" #").append(redeem.getGiftVoucherId())
					.append(" : ").append(StringUtil.formatNumber(redeem.getRedeemAmount()));
		}
		voucherListView.setText(sb.toString());
	}

	/**
	 * A voucher can pay up to what is left on it: its value less every redemption made so far
	 * (those of this invoice included), and not more than is still due.
	 */
	boolean addVoucherRedeem() {
		Integer voucherId = StringUtil.parseIntInput(voucherNoInput);
		Double amount = StringUtil.parseDoubleInput(voucherAmountInput);
		Adjustment voucher = voucherId == null ? null : GiftVoucherDao.findById(voucherId);
		if (voucher == null) {
			showMessage(getString(R.string.msg_gift_voucher_not_found));
			return false;
		}
		if (amount == null || amount <= 0) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.amount)));
			return false;
		}
		double balance = getVoucherBalance(voucher);
		if (amount > balance || amount > getDue()) {
			showMessage(getString(R.string.msg_voucher_over_balance, StringUtil.formatNumber(Math.min(balance, getDue()))));
			return false;
		}
		VoucherRedeem redeem = new VoucherRedeem();
		redeem.setGiftVoucherId(voucherId);
		redeem.setRedeemAmount(amount);
		voucherRedeems.add(redeem);
		voucherNoInput.setText("");
		voucherAmountInput.setText("");
		refreshAmounts();
		return true;
	}

	double getVoucherBalance(Adjustment voucher) {
		double balance = voucher.getVoucher().getValue();
		for (VoucherRedeem used : GiftVoucherRedemptionStore.findByVoucherId(voucher.getId())) {
			// this invoice's own earlier redemptions are in voucherRedeems already
			if (payment.getId() == null || !payment.getId().equals(used.getPaymentId())) balance -= used.getRedeemAmount();
		}
		for (VoucherRedeem pending : voucherRedeems) {
			if (voucher.getId().equals(pending.getGiftVoucherId())) balance -= pending.getRedeemAmount();
		}
		return PriceCalculator.round(balance);
	}

	void pay() {
		if (getPayment2Amount() < 0 || getDue() < 0) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.amount)));
			return;
		}
		PaymentMethod method = paymentTypeSpinner.getSelectedItem();
		boolean invoice = invoiceCheck.isChecked();
		// A card-reader method takes its share on the reader first; the invoice is saved when the
		// reader reports success.
		if (!invoice && method != null && PROCESS_TYPE_CARD_READER.equals(method.getProcessTypeCode()) && getDue() > 0
				&& AppPreferences.getCardReaderIntegrationType() == CARD_READER_INTEGRATION_MODULE) {
			Intent intent = new Intent(this, LoadSumUpPaymentsActivity.class);
			intent.putExtra("total-amount", getDue());
			intent.putExtra("currency", AppPreferences.getPaypalCurrencyCode());
			intent.putExtra("title", getString(R.string.payment) + " " + payment.getInvoiceNumber());
			intent.putExtra("foreign-tx-id", payment.getInvoiceNumber());
			startActivityForResult(intent, REQUEST_CARD_PAYMENT);
			return;
		}
		save();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CARD_PAYMENT) return;
		int code = data == null ? 0 : data.getIntExtra("smp-result-code", 0);
		DebugLog.logDebugFormatted(tag, "card payment result %d %d", resultCode, code);
		if (code == 1) {
			// the module tells how the sale was paid: cash taken there is saved as Cash
			if ("cash".equals(data.getStringExtra(LoadSumUpPaymentsActivity.RESULT_PAYMENT_TYPE))) paymentTypeSpinner.selectByCode(PAYMENT_METHOD_CASH);
			save();
		} else {
			String message = data == null ? null : data.getStringExtra("smp-message");
			showMessage(message != null ? message : getString(R.string.msg_card_payment_failed));
		}
	}

	/**
	 * Writes the payment fields, saves the invoice with its lines, marks the loyalty reward
	 * redeemed, adds the points this sale earns and returns the invoice.
	 */
	void save() {
		boolean isNew = payment.getId() == null;
		boolean invoice = invoiceCheck.isChecked();
		payment.setInvoiceFlg(invoice || payment.isInvoiceFlg());
		if (invoice) {
			payment.setPaymentTypeCode(null);
			if (payment.getInvoiceIssueDate() == null) payment.setInvoiceIssueDate(payment.getPaymentDateTime());
			if (payment.getInvoiceDueDate() == null) {
				Calendar due = Calendar.getInstance();
				due.setTime(payment.getInvoiceIssueDate());
				due.add(Calendar.DAY_OF_MONTH, 14);
				payment.setInvoiceDueDate(due.getTime());
			}
		} else {
			payment.setPaymentMethod(paymentTypeSpinner.getSelectedItem());
			payment.setPaymentTypeCode(paymentTypeSpinner.getSelectedPaymentTypeCode());
		}
		double payment2 = getPayment2Amount();
		if (payment2 > 0) {
			payment.setPaymentMethod2(paymentTypeSpinner2.getSelectedItem());
			payment.setPaymentTypeCode2(paymentTypeSpinner2.getSelectedPaymentTypeCode());
		} else {
			payment.setPaymentMethod2(null);
			payment.setPaymentTypeCode2(null);
		}
		payment.setSalesForPayment2(payment2);
		payment.setReceive(getDue());
		payment.setReceive2(payment2);
		payment.setSumVoucherRedeem(getRedeemTotal());
		payment.setVoucherRedeemList(new ArrayList<>(voucherRedeems));

		PaymentExtras.saveInvoice(payment);
		if (isNew && payment.getPaymentNo() != null && payment.getPaymentNo() >= AppPreferences.getNextPaymentNo()) {
			AppPreferences.setNextPaymentNo(payment.getPaymentNo() + 1);
		}

		if (loyaltyReward != null && loyaltyReward.getRedeemDate() == null) {
			loyaltyReward.setRedeemDate(payment.getPaymentDateTime());
			loyaltyReward.setPaymentId(payment.getId());
			LoyaltyPointDao.update(loyaltyReward);
		}
		if (isNew) addEarnedPoints();

		setResult(RESULT_OK, new Intent().putExtra("payment", payment));
		finish();
	}

	/**
	 * Loyalty programme earning: one point per visit whose total reaches the minimum purchase, or
	 * one point per spent amount. Walk-ins (-10) and sales without a customer earn nothing.
	 */
	int addEarnedPoints() {
		if (!AppPreferences.isUseLoyaltyProgram() || payment.getCustomerId() == null || payment.getCustomerId() < 0) return 0;
		boolean hasService = payment.getServiceSaleList() != null && !payment.getServiceSaleList().isEmpty();
		if (AppPreferences.isLoyaltyEarnOnlyWithService() && !hasService) return 0;
		double total = getTotal();
		int points;
		if (AppPreferences.getLoyaltyEarnType() == AppConstants.EARN_BY_VISIT) {
			points = total >= AppPreferences.getLoyaltyVisitEarnMinPurchase() ? 1 : 0;
		} else {
			float spent = AppPreferences.getLoyaltyEarnSpentReqAmount();
			points = spent > 0 ? (int) Math.floor(total / spent) : 0;
		}
		if (points <= 0) return 0;
		Customer customer = CustomerMgr.findById(payment.getCustomerId());
		if (customer == null) return 0;
		// adds the points, creates the rewards the new balance earns and saves the customer
		CustomerLoyaltyPointFragment.adjustPoint(customer, points);
		return points;
	}
}
