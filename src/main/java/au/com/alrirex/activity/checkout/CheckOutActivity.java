/*
 * Runs the point-of-sale checkout screen. Sale lines (Booking services, Payment goods and
 * Adjustment gift vouchers) are gathered into a CheckOutListAdapter from the schedule picker,
 * walk-in appointments, barcode scans, a goods dialog and a voucher dialog. Payer, stylist, date,
 * time, memo and discount inputs sit beside the list. The pay button packs everything into an
 * Invoice and starts PaymentActivity, and the same screen reopens a saved Invoice for editing,
 * deletion, refund or refund revert. Child screens report back through onActivityResult by request
 * code, while the booking, payment, payerId and selectedReward fields carry state between steps.
 */
package au.com.alrirex.activity.checkout;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.account.InvoiceReviewActivity;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.activity.admin.masterdata.GiftVoucherMasterActivity;
import au.com.alrirex.activity.admin.masterdata.GiftVoucherMasterAdapter;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.PaymentMethodActivity;
import au.com.alrirex.activity.admin.masterdata.StylistActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.StylistSpinner;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.data.BookingMgr;
import app.data.CategoryDao;
import app.data.ExpenseReport;
import app.data.GiftVoucherRedemptionStore;
import app.data.GiftVoucherStore;
import app.data.GoodsMasterMgr;
import app.data.LoyaltyPointDao;
import app.data.PaymentExtras;
import app.support.ServiceRepository;

import scanner.ScanEvent;

import app.support.AppConstants;
import app.support.AvailabilityChecker;
import app.support.DebugLog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import dialog.AlertDialogBuilder;
import ui.ChoiceDialog;
import ui.ConfirmHelper;
import ui.ViewHelper;

import net.tapnail.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements ChoiceDialogListener so the loyalty-reward picker opened by showLoyaltyRewards
 * reports back through onRewardSelected. Implements GoodsSelectListener so the goods dialog
 * reports back through onGoodsSelected.
 */
public class CheckOutActivity extends BaseActivity implements ChoiceDialog.ChoiceDialogListener, GoodsSelectDialogFragment.GoodsSelectListener {

    /**
     * Booking from the "booking" extra. It is later replaced by bookings returned from the
     * schedule, walk-in and booking-edit screens. When the line matching it is paid, its updated
     * copy is handed back to the caller.
     */
    private Booking booking;
    /**
     * True when opened with the "payment.action.refund" extra. Refund mode hides item selection
     * and discount controls and shows only refund actions for an existing payment.
     */
    private boolean isRefund;
    /**
     * Set only at creation, when a booking extra was supplied. After a successful new payment it
     * decides between returning RESULT_OK to the caller and clearing the form for another sale.
     */
    private boolean hasBooking;

    /**
     * Invoice being edited or refunded, taken from the "payment" extra. It is null for a new sale
     * until the pay handler creates one, and resetForm sets it back to null.
     */
    private Invoice payment;

    // control view
    View controlView, listLayoutView;

    EditText dateInput,timeInput;
    private TextView paymentNoView;
    EditText payerInput;
    /**
     * Customer id of the payer, kept apart from the text in payerInput and written to the invoice.
     * Null means no payer; -10 is the id this screen gives walk-in customers.
     */
    Integer payerId;
    private StylistSpinner stylistSpinner;
    EditText memoInput;

    private EditText discountInput;
    MaterialButtonToggleGroup discountTypeGroup;
    private MaterialButtonToggleGroup discountUnitGroup;
    /**
     * Starts true, meaning a change of discount type is a user choice and is saved as the
     * preference. onRewardSelected sets it false so the switch it forces is not saved. The type
     * listener then sets it back to true.
     */
    private boolean suppressDiscountEvent = true;

    /**
     * Rewards last listed by showLoyaltyRewards. The index passed to onRewardSelected points into
     * this list, so it must match the names shown in the dialog.
     */
    List<LoyaltyPoint> loyaltyRewards;
    /**
     * Reward chosen for this sale and passed to PaymentActivity as "loyaltyReward". The discount
     * clear button sets it back to null.
     */
    LoyaltyPoint selectedReward;

    // list view
    private ListView itemList;
    /**
     * Holds the sale lines and updates the total, tax, subtotal, refund total and remaining-sales
     * views it was given. The pay, delete, refund, save-state and refill checks all read their
     * items from it.
     */
    private CheckOutListAdapter checkoutAdapter;

    /**
     * Set only on phones, where the control and list panes are two pages. It is null on tablets,
     * so every page switch checks it first.
     */
    ViewPager viewPager;

    /**
     * Drops focus from whichever view holds it, such as an input inside a list row, as soon as the
     * user starts dragging the list. Other scroll states and onScroll do nothing.
     */
    protected class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                View currentFocus = getCurrentFocus();
                if (null != currentFocus) {
                    currentFocus.clearFocus();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    @Override
    protected void applyTitle() {
        super.applyTitle();
        setTitle(R.string.check_out);
    }

    @Override
    protected void onCreateContent(Bundle savedInstance) {
        // True when opened from the invoice list. The payment date and time then default to now
        // and the pay button stays visible. Otherwise the saved date is shown, with save and
        // delete instead of pay.
        boolean fromPaymentList = getIntent().getBooleanExtra("fromInvoiceList", false);
        isRefund = getIntent().getBooleanExtra("payment.action.refund", false);

        // payment method register mandate
        if (CategoryDao.findActive().size() < 1) {
            // This dialog cannot be cancelled. It forwards to PaymentMethodActivity with the same
            // intent and extras and closes this screen. The return below skips all view setup, so
            // none of the view fields are assigned.
            new AlertDialogBuilder(this).setTitle(R.string.error)
                    .setMessage(getString(R.string.msg_mandate_register_common, getString(R.string.payment_method))).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = getIntent();
                    intent.setClass(CheckOutActivity.this, PaymentMethodActivity.class);
                    startActivity(intent);
                    CheckOutActivity.this.finish();
                    DebugLog.logDebug(tag,"finish activity");
                }
            }).create().show();
            return;
        }

        setContentView(R.layout.checkout);

        // Tablets show both panes in one layout. Phones inflate the control and list panes
        // separately and show them as pages 0 and 1 of a ViewPager through CheckoutPagerAdapter.
        if (BaseApplication.isTablet) {
            listLayoutView = findViewById(R.id.checkout_list_view);
            controlView = findViewById(R.id.checkout_control_view);
        } else {
            // Inflated without a parent because CheckoutPagerAdapter attaches them to the
            // ViewPager when each page is created.
            controlView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkout_control, null, false);
            listLayoutView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkout_list, null, false);

            ConfirmHelper.applyStyle(controlView);
            ConfirmHelper.applyStyle(listLayoutView);

            CheckoutPagerAdapter pagerAdapter = new CheckoutPagerAdapter();
            viewPager = (ViewPager) findViewById(R.id.view_pager_main);
            PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            strip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
            strip.setDrawFullUnderline(true);
            viewPager.setAdapter(pagerAdapter);
        }

        // In the TapPos flavors, booking selection, walk-in, booking-time copy and the payer row
        // are hidden from the control pane.
        if (AppFlavor.isTapPosAny()) {
            controlView.findViewById(R.id.button_select_booking).setVisibility(View.GONE);
            controlView.findViewById(R.id.walk_in).setVisibility(View.GONE);
            controlView.findViewById(R.id.button_set_booking_time).setVisibility(View.GONE);
            controlView.findViewById(R.id.payer_layout).setVisibility(View.GONE);
        }

        Button bookingButton = (Button) controlView.findViewById(R.id.button_select_booking);
        Button scanButton = (Button) controlView.findViewById(R.id.button_scan);
        Button goodsButton = (Button) controlView.findViewById(R.id.button_select_goods);
        // Unlike the inputs, the action buttons are found through the activity's own view tree
        // rather than through controlView.
        Button saveButton = (Button) findViewById(R.id.button_save);
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        Button deleteButton = (Button) findViewById(R.id.button_delete);
        Button payButton = (Button) findViewById(R.id.button_pay);
        Button refundButton = (Button) findViewById(R.id.button_refund);
        Button refundRevertButton = (Button) findViewById(R.id.button_refund_revert);


        // date and time field
        dateInput = (EditText) controlView.findViewById(R.id.payment_date);
        // One timestamp seeds both fields so date and time agree. buildPaymentDate later joins
        // them back into one Date.
        Date date = new Date();
        dateInput.setText(StringUtil.formatDate(date));
        ViewHelper.setupDatePicker(dateInput);

        timeInput = (EditText) controlView.findViewById(R.id.payment_time);
        timeInput.setText(StringUtil.formatTime(date));
        // Not focusable, so no keyboard opens. The time changes only through the picker opened by
        // the touch listener.
        timeInput.setFocusable(false);
        timeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Only the finger-up event opens the picker, so one tap opens one dialog. The
                // listener returns false, so the event still gets its normal handling.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    final Calendar calendar = new GregorianCalendar();
                    // The picker opens on the time currently in the field; for example, a field
                    // reading 14:30 opens at hour 14, minute 30. Preference code "0" selects the
                    // 24-hour clock.
                    calendar.setTime(StringUtil.parseFlexibleDate(timeInput.getText().toString()));
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    boolean is24Hour = "0".equals(AppPreferences.getTimeFormatCode());
                    TimePickerDialog tpd = new TimePickerDialog(
                            CheckOutActivity.this,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker pickerView, int hour, int minute) {
                                    // A fresh calendar for today takes only the picked hour and
                                    // minute. Only the formatted time is written back to the
                                    // touched field, so the calendar's date does not matter.
                                    Calendar c = new GregorianCalendar();
                                    c.set(Calendar.HOUR_OF_DAY, hour);
                                    c.set(Calendar.MINUTE, minute);
                                    ((EditText) v).setText(StringUtil.formatTime(c.getTime()));
                                }
                            },
                            hour, minute, is24Hour );
                    tpd.show();
                }
                return false;
            }
        });
        dateInput.setSingleLine(false);
        timeInput.setSingleLine(false);

        discountInput = (EditText) controlView.findViewById(R.id.total_discount);
        // Selecting all on focus lets a typed value replace the current discount, such as the "0"
        // the listeners write, instead of being appended to it.
        discountInput.setSelectAllOnFocus(true);

        // copy the first booking's time into the payment date and time
        controlView.findViewById(R.id.button_set_booking_time).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the end time of the first Booking line in list order, not its start. For
                // example, a 10:00 to 11:00 booking sets the payment to 11:00 on that booking's
                // date. With no booking line only a message is shown.
                for (SaleItem line : checkoutAdapter.getItems()) {
                    if (line instanceof Booking) {
                        Date nextdate = ((Booking) line).getEndDateTime();
                        dateInput.setText(StringUtil.formatDate(nextdate));
                        timeInput.setText(StringUtil.formatTime(nextdate));
                        return;
                    }
                }
                showMessage(R.string.msg_no_booking_in_payment_list);
            }
        });

        paymentNoView = (TextView) controlView.findViewById(R.id.payment_no);
        // Shows the next number from preferences. The pay and refund handlers read this view back
        // with parseIntInput, so the displayed number is the one saved.
        paymentNoView.setText(Integer.toString(AppPreferences.getNextPaymentNo()));
        payerInput = (EditText) controlView.findViewById(R.id.payer);
        // No input type means no keyboard. The payer can only be set through customer search
        // (request 2) or cleared with the clear button.
        payerInput.setInputType(InputType.TYPE_NULL);
        payerInput.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckOutActivity.this, CustomerSearchActivity.class);
                intent.putExtra("fromBookingFlg",true);
                startActivityForResult(intent, 2);
            }
        });
        payerInput.setSingleLine(false);
        controlView.findViewById(R.id.payer_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payerInput.setText("");
                // Clearing the text alone would leave the old id, and payerId is what is stored on
                // the invoice.
                payerId = null;
            }
        });
        stylistSpinner = (StylistSpinner) controlView.findViewById(R.id.stylist_spinner);
        // Position 0 is a "not selected" entry. loadBooking checks for that position before
        // copying a booking's stylist.
        stylistSpinner.setTopBlank(getString(R.string.not_selected));
        controlView.findViewById(R.id.stylist_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stylistSpinner.setSelection(0, true);
            }
        });
        Button receiptButton = (Button) controlView.findViewById(R.id.button_receipt);
        receiptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openReceipt();
            }
        });

        // Save, delete, receipt, refund and revert start hidden. They are shown below only when an
        // existing payment is loaded.
        saveButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        receiptButton.setVisibility(View.GONE);
        refundButton.setVisibility(View.GONE);
        refundRevertButton.setVisibility(View.GONE);

        // total, tax and subtotal
        TextView totalView = (TextView) controlView.findViewById(R.id.total);
        TextView taxView = (TextView) controlView.findViewById(R.id.gst);
        TextView subtotalView = (TextView) controlView.findViewById(R.id.subtotal);
        // Totals start at zero and the adapter keeps these views current as lines and discounts
        // change.
        totalView.setText(StringUtil.formatCurrency(0d, true));
        taxView.setText(StringUtil.formatNumber(0d));
        subtotalView.setText(StringUtil.formatNumber(0d));

        // Refund mode shows the refund total and remaining sales, labels the tax as included and
        // hides the subtotal.
        controlView.findViewById(R.id.refund_layout).setVisibility(isRefund ? View.VISIBLE : View.GONE);
        TextView refundTotalView = (TextView) controlView.findViewById(R.id.refund_total);
        TextView remainSalesView = (TextView) controlView.findViewById(R.id.remain_sales);

        if(isRefund) {
            TextView taxLabel = (TextView) controlView.findViewById(R.id.tax_label);
            taxLabel.setText(String.format("%s (%s)",getString(R.string.tax),getString(R.string.included)));
        }
        controlView.findViewById(R.id.subtotal_layout).setVisibility(isRefund ? View.GONE : View.VISIBLE);

        // list view
        itemList = (ListView) listLayoutView.findViewById(R.id.list_view);
        itemList.setOnScrollListener(new ListScrollListener());

        memoInput = (EditText) listLayoutView.findViewById(R.id.memo);

        Intent intent = getIntent();
        booking = (Booking) intent.getSerializableExtra("booking");
        // Only a supplied booking sets hasBooking. Bookings added later from the schedule or a
        // walk-in leave it unchanged.
        if (booking != null) {
            hasBooking = true;
        }
        payment = (Invoice) intent.getSerializableExtra("payment");

        // set checkout adapter
        checkoutAdapter = new CheckOutListAdapter(this, totalView, subtotalView, taxView, refundTotalView, remainSalesView, isRefund);

        // After a configuration change, the lines saved by onSaveInstanceState are restored
        // instead of reloading the booking or payment extras, so list edits survive a rotation.
        // The booking and payment fields are still read from the intent above.
        if (savedInstance !=null) {
            // when orientation changes, restore list
            List<SaleItem> items = (List<SaleItem>) savedInstance.getSerializable("checkoutListAdapter");
            if (items != null) checkoutAdapter.addItems(items);
        } else {
            // On first creation the booking is fetched again by id through BookingMgr before being
            // listed. Its customer and second stylist prefill the form, and that customer's
            // loyalty rewards are offered if there are any.
            if (booking != null) {
                DebugLog.logDebug(tag,"bookin not null");
                // add booking into list
                checkoutAdapter.addItem(BookingMgr.findById(booking.getId()));
                payerInput.setText(booking.getCustomer().getName());
                payerId = booking.getCustomerId();
                stylistSpinner.selectById(booking.getStylistId2());
                showLoyaltyRewards(booking.getCustomer());
            }

            if (payment != null) {
                DebugLog.logDebug(tag,"payment not null");

                // receive gets the total minus getSalesForPayment2, and receive2 gets
                // getSalesForPayment2. For example, a total of 100 with 30 from
                // getSalesForPayment2 gives 70 and 30.
                payment.setReceive(payment.getTotalAmount() - payment.getSalesForPayment2());
                payment.setReceive2(payment.getSalesForPayment2());
                // Tax is removed from the lines only outside refund mode. Refunds keep tax in,
                // which matches the "included" tax label set above.
                if (!isRefund) payment.removeTax();
                // Lines are added by type, so the list shows services first, then goods, then
                // vouchers.
                checkoutAdapter.addItems(payment.getServiceSaleList());
                checkoutAdapter.addItems(payment.getGoodsSaleList());
                checkoutAdapter.addItems(payment.getVoucherSaleList());
                // copy data from payment

                paymentNoView.setText(StringUtil.integerToString(payment.getPaymentNo()));
                payerInput.setText(payment.getCustomerName());
                payerId = payment.getCustomerId();
                stylistSpinner.selectById(payment.getStylistId());
                memoInput.setText(payment.getMemo());
                receiptButton.setVisibility(View.VISIBLE);

                // Opened directly rather than from the invoice list, this is an edit of a saved
                // payment. The saved date and time are shown, and save and delete replace pay.
                if (!fromPaymentList) {
                    dateInput.setText(StringUtil.formatDate(payment.getPaymentDateTime()));
                    timeInput.setText(StringUtil.formatTime(payment.getPaymentDateTime()));
                    saveButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                } else { // opened from invoice list
                    dateInput.setText(StringUtil.formatDate(new Date()));
                    timeInput.setText(StringUtil.formatTime(new Date()));
                    deleteButton.setVisibility(View.VISIBLE);
                    // The receipt button still opens ReceiptSendActivity through openReceipt; only
                    // its label changes to invoice.
                    receiptButton.setText(getString(R.string.invoice));
                }

                if (isRefund) {
                    // A payment not yet refunded defaults the refund date to now. An already
                    // refunded one shows its stored refund date.
                    Date refundDate = payment.getRefundDateTime() == null ? new Date() : payment.getRefundDateTime();
                    dateInput.setText(StringUtil.formatDate(refundDate));
                    timeInput.setText(StringUtil.formatTime(refundDate));

                    // hide item selection and discount
                    controlView.findViewById(R.id.checkout_item_select_layout).setVisibility(View.GONE);
                    controlView.findViewById(R.id.checkout_item_border).setVisibility(View.GONE);
                    controlView.findViewById(R.id.discount_layout).setVisibility(View.GONE);
                    refundButton.setVisibility(View.VISIBLE);
                    if (payment.getRefundDateTime() != null) {
                        // already refunded: allow revert
                        refundRevertButton.setVisibility(View.VISIBLE);
                    }
                    payButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    // A receipt can be opened only once the payment has a refund date.
                    receiptButton.setVisibility(payment.getRefundDateTime() == null ? View.GONE : View.VISIBLE);
                }
            }


        }

        // discount mode
        discountTypeGroup = (MaterialButtonToggleGroup) controlView.findViewById(R.id.discount_type_segment);
        // Saved payments open in individual mode. New sales follow the stored preference, where
        // any value other than individual means total mode.
        int discountMode = (payment == null && AppPreferences.getCheckoutDiscountMode() != AppConstants.DISCOUNT_MODE_INDIVIDUAL)
                ? R.id.discount_total
                : R.id.discount_individual;
        discountTypeGroup.check(discountMode);
        // The total discount input is shown only in total mode.
        controlView.findViewById(R.id.total_discount_layout).setVisibility(discountTypeGroup.getCheckedButtonId() == R.id.discount_individual ? View.GONE : View.VISIBLE);
        discountTypeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    DebugLog.logDebug(tag,"onbuttonchecked fired");
                    boolean individual = checkedId == R.id.discount_individual;
                    controlView.findViewById(R.id.total_discount_layout).setVisibility(individual ? View.GONE : View.VISIBLE);
                    // Switching type resets the total discount to 0 before the adapter
                    // recalculates, so a total discount does not carry over into individual mode.
                    discountInput.setText("0");
                    checkoutAdapter.refreshTotals();
                    // In the normal case (true) the choice becomes the saved default for new
                    // sales. When onRewardSelected forced the switch (false), saving is skipped
                    // and the flag is set back to true.
                    if (suppressDiscountEvent) {
                        AppPreferences.setCheckoutDiscountMode(individual ? AppConstants.DISCOUNT_MODE_INDIVIDUAL : AppConstants.DISCOUNT_MODE_TOTAL);
                    } else {
                        suppressDiscountEvent = true;
                    }
                }
            }
        });

        // discount unit
        discountUnitGroup = (MaterialButtonToggleGroup) controlView.findViewById(R.id.discount_unit_segment);
        // Preference 0 means percent and any other value means a currency amount. The amount
        // button is labelled with the configured currency symbol.
        int unitMode = AppPreferences.getCheckoutTotalDiscountUnit() == 0 ? R.id.discount_unit_percent : R.id.discount_unit_amount;
        discountUnitGroup.check(unitMode);
        ((MaterialButton) controlView.findViewById(R.id.discount_unit_amount)).setText(AppPreferences.getCurrencySymbol());
        discountUnitGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    // The unit is saved as 0 for percent or 1 for amount. The discount then resets
                    // to 0 so a percentage is not reread as money, or money as a percentage.
                    AppPreferences.setCheckoutTotalDiscountUnit(checkedId == R.id.discount_unit_percent ? 0 : 1);
                    discountInput.setText("0");
                    checkoutAdapter.refreshTotals();
                }
            }
        });

        itemList.setAdapter(checkoutAdapter);

        bookingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fromCheckoutFlg", true);
                intent.setClass(CheckOutActivity.this, ScheduleActivity.class);
                // Request 1: the schedule returns the picked booking, which onActivityResult adds
                // unless it is already listed.
                startActivityForResult(intent, 1);
            }
        });

        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no active goods there is nothing a scan could match, so only the
                // register-goods message is shown and the scanner is not started.
                List<Goods> goodsList = GoodsMasterMgr.listActive();
                if (goodsList.size() == 0) {
                    showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.goods)));
                    return;
                }

                IntentIntegrator scannerLauncher = new IntentIntegrator(CheckOutActivity.this);
                scannerLauncher.setBeepEnabled(false);
                // The scan result comes back through onActivityResult, where IntentIntegrator
                // recognises its own request code.
                scannerLauncher.initiateScan();
            }

        });

        goodsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no active goods the message offers a shortcut to GoodsMasterActivity.
                // Otherwise the picker dialog calls onGoodsSelected for the chosen item.
                List<Goods> goodsList = GoodsMasterMgr.listActive();
                if (goodsList.size() == 0) {
                    showMessageWithAction(getString(R.string.msg_mandate_register_common, getString(R.string.goods)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CheckOutActivity.this, GoodsMasterActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }
                GoodsSelectDialogFragment goodsSelectDialog = new GoodsSelectDialogFragment(goodsList, CheckOutActivity.this);
                goodsSelectDialog.show(getSupportFragmentManager(), tag);
            }
        });

        controlView.findViewById(R.id.button_gift_voucher).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no vouchers from GiftVoucherStore.getAll(true), the message offers the
                // voucher master screen instead of opening the picker.
                List<GiftVoucherEntity> gmList = GiftVoucherStore.getAll(true);
                if (gmList.size() == 0) {
                    showMessageWithAction(getString(R.string.msg_mandate_register_common, getString(R.string.gift_voucher)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CheckOutActivity.this, GiftVoucherMasterActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.gift_voucher_master_list, null);
                ConfirmHelper.applyStyle(view);
                // Dialog width on tablets is 700 density units times the display density; for
                // example, density 2.0 gives 1400 px. On phones it is 95% of the screen width.
                if (BaseApplication.isTablet)
                    view.setMinimumWidth((int) (BaseApplication.displayDensity * 700.0f));
                else
                    view.setMinimumWidth((int)( BaseApplication.screenWidth * 0.95));

                view.findViewById(R.id.header_drag_handle).setVisibility(View.GONE);

                // set title
                AlertDialogBuilder builder = new AlertDialogBuilder(CheckOutActivity.this);
                builder.setView(view);
                builder.setTitle(R.string.gift_voucher_list);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Kept final so the item click handler below can dismiss it once a voucher is
                // picked.
                final AlertDialog dialog = builder.create();
                dialog.show();

                DebugLog.logDebug(tag,"gmList size() " + gmList.size());
                final GiftVoucherMasterAdapter adapter = new GiftVoucherMasterAdapter(CheckOutActivity.this);
                adapter.setItems((List) gmList);
                adapter.notifyDataSetChanged();
                ListView listView = (ListView) view.findViewById(R.id.giftVoucherMasterListView);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Clears focus first so no input in a list row stays focused while the
                        // list changes.
                        itemList.clearFocus();

                        GiftVoucherEntity gm = adapter.getItem(position);
                        // A voucher sale is an Adjustment line wrapping the chosen voucher. It
                        // goes to the end of the list, which is scrolled to, and phones switch to
                        // the list page.
                        Adjustment adjustment = new Adjustment();
                        adjustment.setGiftVoucher(gm);
                        checkoutAdapter.addItem(adjustment);
                        itemList.setSelection(checkoutAdapter.getItems().size()-1);
                        dialog.dismiss();

                        if (viewPager != null) viewPager.setCurrentItem(1, true);
                    }
                });
            }
        });


        // Pay and save share one handler. Whether the invoice already has an id decides what
        // happens when PaymentActivity returns.
        payButton.setOnClickListener(payListener);
        saveButton.setOnClickListener(payListener);

        // refund buttons
        refundButton.setOnClickListener(refundListener);
        refundRevertButton.setOnClickListener(revertListener);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Deleting is refused while any voucher line with an id has redemptions recorded in
        // GiftVoucherRedemptionStore.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // check voucher-redemption

                for (SaleItem saleItem : checkoutAdapter.getItems()) {
                    if (saleItem instanceof Adjustment) {
                        Adjustment adjustment = (Adjustment) saleItem;
                        if (adjustment.getId() != null && GiftVoucherRedemptionStore.findByVoucherId(adjustment.getId()).size() > 0) {
                            showMessage(R.string.msg_voucher_already_redeemed);
                            return;
                        }
                    }
                }

                // confirmation dialog
                AlertDialogBuilder builder = new AlertDialogBuilder(CheckOutActivity.this);
                builder.setTitle(R.string.confirmation);
                // An invoice-flagged payment with a payment type gets three answers: yes deletes
                // it, no only saves it, and cancel does nothing. Other payments get yes and cancel
                // only.
                builder.setMessage(payment.isInvoiceFlg() && payment.hasPaymentTypeCode() ? R.string.msg_delete_payment_with_invoice : R.string.msg_confirm_delete);
                builder.setPositiveButton(R.string.yes , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // PaymentExtras.delete removes the payment, then the screen closes.
                        PaymentExtras.delete(payment);
                        Toast.makeText(CheckOutActivity.this, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                if (payment.isInvoiceFlg() && payment.hasPaymentTypeCode() ) {
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "no" answer keeps the payment, saves it through
                            // PaymentExtras.update and closes.
                            PaymentExtras.update(payment);
                            Toast.makeText(CheckOutActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                builder.create().show();
            }
        });

        controlView.findViewById(R.id.walk_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // stylist mandate
                if (ServiceRepository.getStylists().size() == 0) {
                    // Walk-ins need a stylist. Without one, this dialog forwards to
                    // StylistActivity with the current intent and closes this screen.
                    AlertDialog.Builder builder = new AlertDialogBuilder(CheckOutActivity.this).setTitle(R.string.error);
                    builder.setMessage(getString(R.string.msg_mandate_register_common, getString(R.string.stylist)))
                            .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = getIntent();
                            intent.setClass(CheckOutActivity.this, StylistActivity.class);
                            startActivity(intent);
                            CheckOutActivity.this.finish();
                            DebugLog.logDebug(tag,"finish activity");
                        }
                    }).create().show();
                    return;
                }


                Booking newBooking = new Booking();
                // -10 is the customer id used for walk-ins. The request 5 result uses the same id
                // for the payer when none was chosen.
                Customer customer = new Customer(-10);
                newBooking.setCustomerId(customer.getId());
                newBooking.setCustomer(customer);
                // Set stylist
                WeeklySchedule stylist = ServiceRepository.getStylists().get(0);
                // The first stylist from ServiceRepository is assigned to the walk-in booking.
                newBooking.setStylist(stylist);
                newBooking.setStylistId2(stylist.getId());

                // current time rounded down to 15 minutes
                Calendar currentCal = Calendar.getInstance();
                // Minutes are rounded down to a quarter hour, and seconds and milliseconds are
                // cleared. For example, 14:37 becomes 14:30, because 37 - 37 % 15 = 30.
                currentCal.set(Calendar.MINUTE, currentCal.get(Calendar.MINUTE) - (currentCal.get(Calendar.MINUTE) % 15));
                currentCal.set(Calendar.SECOND, 0);
                currentCal.set(Calendar.MILLISECOND, 0);

                // if current time is later than the stylist's end time of the day
                if(AvailabilityChecker.isAfter(currentCal.getTime(), stylist.getEndDateForDay(currentCal.get(Calendar.DAY_OF_WEEK)))) {
                    // If that time is past the stylist's end time for today's weekday, the hour
                    // and minute move back to that end time. For example, 19:15 against an 18:00
                    // end becomes 18:00.
                    Calendar c = Calendar.getInstance();
                    c.setTime(stylist.getEndDateForDay(currentCal.get(Calendar.DAY_OF_WEEK)));

                    currentCal.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                    currentCal.set(Calendar.MINUTE,  c.get(Calendar.MINUTE));
                }

                // end at that time, start one hour earlier
                newBooking.setEndDateTime(currentCal.getTime());
                // The booking ends at the computed time and starts one hour earlier; a 14:30 end
                // gives a 13:30 start.
                currentCal.add(Calendar.HOUR_OF_DAY, -1);
                newBooking.setStartDateTime(currentCal.getTime());

                // Call appointment
                Intent intent = new Intent();
                intent.putExtra("booking", newBooking);
                intent.putExtra("fromCheckoutFlg", true);
                intent.setClass(CheckOutActivity.this, AppointmentActivity.class);
                // Request 5: AppointmentActivity returns the booking, which onActivityResult
                // appends as a line.
                startActivityForResult(intent, 5);
            }
        });

        discountInput.clearFocus();

        discountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the discount text recalculates totals. This includes the "0"
                // written by the type and unit listeners and the value set by onRewardSelected.
                checkoutAdapter.refreshTotals();
            }
        });

        controlView.findViewById(R.id.discount_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                discountInput.setText("0");
                // Clearing the discount also drops the reward, so it is no longer passed to
                // PaymentActivity.
                selectedReward = null;
            }
        });

    }

    /**
     * Shared by camera scans and EventBus scan events. It looks the barcode up among the goods and
     * adds a goods line when one matches.
     */
    private void scanGoods(String barcode) {
        Goods goods = GoodsMasterMgr.findByBarcode(barcode);
        if (goods == null) {
            showMessage(R.string.msg_scanned_goods_not_found);
        } else {
            // A goods sale is a Payment line that carries only the goods id and entity here. The
            // pay handler refuses to continue until the adapter's allItemsComplete passes.
            Payment p = new Payment();
            p.setGoodsId(goods.getId());
            p.setGoods(goods);
            checkoutAdapter.addItem(p);
            // Scrolls to the new last line and, on phones, shows the list page.
            itemList.setSelection(checkoutAdapter.getItems().size()-1);
            if (viewPager != null) viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Checks the list, builds or updates the Invoice from the form and the lines, then starts
     * PaymentActivity with request 3.
     */
    View.OnClickListener payListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The TapPos flavor skips the checkPermission(2) check.
            if (AppFlavor.isTapPos() || checkPermission(2)) {
                // check valid quantity and price for goods
                if (checkoutAdapter.getItems().size() == 0) {
                    // An empty list sends phones back to the summary page, where the item buttons
                    // are, before the message appears.
                    if (viewPager != null) viewPager.setCurrentItem(0, true);
                    showMessage(R.string.msg_mandate_item_to_check_out);
                } else if (!checkoutAdapter.allItemsComplete()) { // payment not valid
                    showMessage(R.string.msg_mandate_quantity_price);
                } else {
                    // set booking & payment
                    if (viewPager != null) viewPager.setCurrentItem(0, true);
                    // A new sale gets a fresh Invoice. An edited one is updated in place and keeps
                    // its id.
                    if (payment == null) payment = new Invoice();
                    payment.setPaymentDateTime(buildPaymentDate());
                    payment.setPaymentNo(StringUtil.parseIntInput(paymentNoView));
                    payment.setCustomerId(payerId);
                    payment.setCustomerName(payerInput.getText().toString());
                    payment.setStylistId(stylistSpinner.getSelectedItem().getId());
                    if (memoInput != null) payment.setMemo(memoInput.getText().toString());

                    // add items;
                    List<Booking> serviceSaleList = new ArrayList<Booking>();
                    List<Payment> goodsSaleList = new ArrayList<Payment>();
                    List<Adjustment> voucherSaleList = new ArrayList<Adjustment>();
                    // Lines are split by type: Booking to services, Payment to goods, and anything
                    // else is cast to Adjustment as a voucher line.
                    for (SaleItem item : checkoutAdapter.getItems()) {
                        if (item instanceof Booking) {
                            Booking b = (Booking) item;
                            serviceSaleList.add(b);
                            // When a line is the booking this screen was opened with, its updated
                            // copy replaces the intent extra. It is also set as a RESULT_CANCELED
                            // result, so the caller receives it even if the user leaves without
                            // paying.
                            if (booking != null && b.getId() != null && b.getId().equals(booking.getId())) {
                                DebugLog.logDebug(tag, "booking set : " + booking.getFee());
                                getIntent().putExtra("booking", b);
                                setResult(RESULT_CANCELED, new Intent().putExtra("booking", b));
                            }
                        } else if (item instanceof Payment) {
                            Payment p = (Payment) item;
                            goodsSaleList.add(p);
                            DebugLog.logDebug(tag, "DEBUG2 : " + p.getFee());
                        } else {
                            voucherSaleList.add((Adjustment) item);
                        }
                    }
                    // The three new lists replace whatever the invoice held, so lines removed from
                    // the screen drop out of it.
                    payment.setServiceSaleList(serviceSaleList);
                    payment.setGoodsSaleList(goodsSaleList);
                    payment.setVoucherSaleList(voucherSaleList);

                    // go to payment
                    Intent intent = new Intent(CheckOutActivity.this, PaymentActivity.class);
                    intent.putExtra("payment", payment);
                    // The reward is null when none was chosen.
                    intent.putExtra("loyaltyReward", selectedReward);
                    startActivityForResult(intent, 3);
                }
            }
        }
    };

    /**
     * Joins the day from the date field with the hour and minute from the time field. For example,
     * date D and time 14:30 give D at 14:30. A field that parses to null falls back to now for its
     * part, and seconds come from the parsed date.
     */
    private Date buildPaymentDate() {
        Date tempDate = StringUtil.parseDate(dateInput.getText().toString());
        Date tempTime = StringUtil.parseFlexibleDate(timeInput.getText().toString());
        if (tempDate == null) tempDate = new Date();
        if (tempTime == null) tempTime = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(tempDate);
        Calendar cTime = new GregorianCalendar();
        cTime.setTime(tempTime);
        cal.set(Calendar.HOUR_OF_DAY, cTime.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cTime.get(Calendar.MINUTE));
        return cal.getTime();
    }


    @Override
    protected void onStartContent() {
        super.onStartContent();
        // Registered here and unregistered in onStopContent, so scan events arrive only while the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int req, int result, Intent intent) {
        super.onActivityResult(req, result, intent);

        DebugLog.logDebugFormatted(tag, "onActivityResult req %d result %d fromServiceRecord %b payment null? %b", req, result, hasBooking, payment == null);

        // parseActivityResult returns a result only for the scanner's own request code, so other
        // requests fall through. Null contents mean the scan was cancelled.
        IntentResult scanned = IntentIntegrator.parseActivityResult(req,result,intent);
        if (scanned != null) {
            if (scanned.getContents() == null) {
                Toast.makeText(CheckOutActivity.this, R.string.cancel, Toast.LENGTH_LONG).show();
            } else {
                scanGoods(scanned.getContents());
            }
            return;
        }

        if (req == 1 && result == RESULT_OK) { // from schedule
            DebugLog.logDebug(tag, "return from schedule : ");
            booking = (Booking) intent.getSerializableExtra("booking");
            // in case booking exists in checkout list
            boolean isExists = false;
            // The returned booking is compared by id with each Booking line. A line with no id
            // never matches.
            for (SaleItem saleItem : checkoutAdapter.getItems()) {
                if ( saleItem instanceof Booking) {
                    Booking tempBooking = (Booking) saleItem;
                    if (tempBooking.getId() != null && tempBooking.getId().equals(booking.getId())) isExists = true;
                }
            }
            if (isExists) {
                showMessage(R.string.msg_booking_already_in_checkout_list);
            } else {
                // loadBooking fetches the booking again by id, then fills the payer and, when none
                // is chosen, the stylist.
                loadBooking(booking);
            }
        } else if (req == 5 && result == RESULT_OK) { // from walk-in booking
            DebugLog.logDebug(tag, "return from walkin appointment : ");
            booking = (Booking) intent.getSerializableExtra("booking");
            checkoutAdapter.addItem(booking);
            itemList.setSelection(checkoutAdapter.getItems().size()-1);
            // A walk-in sets the payer only when none has been chosen, using -10 and the walk-in
            // label.
            if (payerId == null) {
                payerId = -10;
                payerInput.setText(getString(R.string.walk_in));
            }
            if (viewPager != null) viewPager.setCurrentItem(1, true);
        } else if (req == 2 && intent != null) { // from customer search
            // Request 2 checks only that data came back, then makes the customer the payer and
            // offers their loyalty rewards.
            Customer customer = (Customer) intent.getSerializableExtra("customerEntity");
            payerInput.setText(customer.getName());
            payerId = customer.getId();
            showLoyaltyRewards(customer);
        } else if (req == 3 && result == RESULT_OK) { // back from payment activity
            // check if refilling is required for goods
            List<String> refillNames = new ArrayList<>();
            // Goods in this sale are checked against their reorder level, and each one whose
            // replenish point exceeds its stock is listed. For example, stock 3 with replenish
            // point 5 adds "Name ( < 5 )" to the toast.
            for (SaleItem saleItem : checkoutAdapter.getItems()) {
                if (saleItem instanceof Payment) {
                    Payment item = (Payment) saleItem;
                    Goods g = GoodsMasterMgr.findById(item.getGoodsId());
                    if (g!= null && g.getReplenishPoint() != null && g.getReplenishPoint() > g.getStock()) {
                    refillNames.add(g.getName() + " ( < " +  g.getReplenishPoint() + " )");
                    }
                }
            }
            if (refillNames.size() > 0) {
                String msg = getString(R.string.msg_refill_stock, StringUtil.joinList(refillNames, ", "));
                Toast.makeText(CheckOutActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            // process for payment
            if (payment != null && payment.getId() == null && intent != null) { // from payment;
                // A new sale (no id before paying) takes the invoice returned by PaymentActivity,
                // removes its tax and opens the receipt screen.
                payment = (Invoice) intent.getSerializableExtra("payment");
                payment.removeTax();
                openReceipt();
                // When opened with a booking, the booking goes back to the caller as RESULT_OK and
                // this screen closes. Otherwise the form is cleared for the next sale.
                if (hasBooking) {
                    DebugLog.logDebug(tag, "back to SR");
                    intent.putExtra("booking", booking);
                    setResult(RESULT_OK, intent);
                    finish();
                    DebugLog.logDebug(tag, "checkout finished");
                } else {
                    resetForm();
                }
            } else { // in case of back when view sales record
                // A payment that already had an id closes the screen once PaymentActivity
                // succeeds.
                finish();
             }
        } else if (req == 6 && result == RESULT_OK) {
            DebugLog.logDebug(tag,"return from booking edit");
            booking = (Booking) intent.getSerializableExtra("booking");
            // Request 6: the old line is removed before the edited booking is added again, so it
            // is not listed twice.
            checkoutAdapter.removeBooking(booking);
            loadBooking(booking);
        } else if(req == 7) {       // Refund save
            // Request 7 returns from the receipt step after a refund save. The refund was saved
            // before that screen opened, so whatever the result, the screen confirms and closes.
            Toast.makeText(CheckOutActivity.this, getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
            DebugLog.logDebug(tag, "refund saved. closing,,  ");
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // Both review lists are reachable from this screen's menu.
        menu.findItem(R.id.menu_payment_list).setVisible(true);
        menu.findItem(R.id.menu_invoice_list).setVisible(true);
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_payment_list) {
            Intent intent = new Intent(CheckOutActivity.this, PaymentReviewActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_invoice_list) {
            Intent intent = new Intent(CheckOutActivity.this, InvoiceReviewActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // save list for screen orientation
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.logDebug(tag, "onSaveInstanceState");
        // Stored as Serializable under the key read back in onCreateContent. The adapter is null
        // when onCreateContent returned early for missing payment methods.
        if (checkoutAdapter != null)  outState.putSerializable("checkoutListAdapter", (Serializable) checkoutAdapter.getItems());
    }

    /**
     * Request 4 has no branch in onActivityResult, so returning from the receipt screen changes
     * nothing here.
     */
    private void openReceipt() {
        startReceiptSend(4);
    }

    private void startReceiptSend(int requestCode){
        Intent intent = new Intent();
        intent.setClass(this, ReceiptSendActivity.class);
        intent.putExtra("payment",payment);
        // Passes the current payment and the refund flag to the receipt screen.
        intent.putExtra("payment.action.refund",isRefund);
        startActivityForResult(intent, requestCode);
    }

    // load booking from schedule activity
    private void loadBooking(Booking booking) {
        // Lists the copy fetched by id rather than the passed one, scrolls to it and shows the
        // list page on phones.
        checkoutAdapter.addItem(BookingMgr.findById(booking.getId()));
        itemList.setSelection(checkoutAdapter.getItems().size()-1);
        // set booking
        payerInput.setText(booking.getCustomer().getName());
        payerId = booking.getCustomerId();
        // The stylist is copied only while the spinner is still on its "not selected" row, so an
        // existing choice is kept.
        if (stylistSpinner.getSelectedItemPosition() == 0) stylistSpinner.selectById(booking.getStylist().getId());
        if (viewPager != null) viewPager.setCurrentItem(1, true);
    }


    /**
     * Delivery on the main thread lets the handler change the list and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScan(ScanEvent event) {
        DebugLog.logDebug(tag,"onScan() called with: event = [" + event + "]");
        String code = event.getScanData().getData();
        String typeCode =event.getScanData().getSource().getName();
        DebugLog.logDebugFormatted(tag,"onScan data : %s dataSource : %s",code,typeCode);
        scanGoods(code);
    }

    @Override
    public void onGoodsSelected(Goods goods) {
        itemList.clearFocus();
        Payment p = new Payment();

        p.setGoodsId(goods.getId());
        p.setGoods(goods);
        checkoutAdapter.addItem(p);
        itemList.setSelection(checkoutAdapter.getItems().size()-1);
        if (viewPager != null) viewPager.setCurrentItem(1, true);

    }
    public void onGoodsPickerCancelled() {
    }

    @Override
    protected void onStopContent() {
        // Pairs with the registration in onStartContent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRewardSelected(int which) {
        // The index refers to loyaltyRewards in the order shown. The type check runs first because
        // its listener resets the discount to 0. The unit check also resets it through its own
        // listener, so the reward value is written last.
        selectedReward = loyaltyRewards.get(which);
        suppressDiscountEvent = false;
        discountTypeGroup.check(R.id.discount_total);
        // Percent rewards select the percent unit and a two-decimal value, so 10 shows as 10.00.
        // Other rewards use their fixed discount amount.
        if ( selectedReward.getDiscountPercent() != null) {
            AppPreferences.setCheckoutTotalDiscountUnit(AppConstants.DISCOUNT_UNIT_PERCENT);
            discountUnitGroup.check(R.id.discount_unit_percent);
            discountInput.setText(StringUtil.formatTwoDecimals(selectedReward.getDiscountPercent()));
        } else {
            AppPreferences.setCheckoutTotalDiscountUnit(AppConstants.DISCOUNT_UNIT_AMOUNT);
            discountUnitGroup.check(R.id.discount_unit_amount);
            discountInput.setText(StringUtil.formatNumber(selectedReward.getDiscountAmount()));
        }
    }

    OnClickListener refundListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Refunds need allItemsValid to pass and a getTotalTax above zero; otherwise a "not
            // valid" message is shown.
            if (!checkoutAdapter.allItemsValid() || payment.getTotalTax() <= 0) {
                showMessage(String.format(getString(R.string.msg_not_valid_common), getString(R.string.refund)));
            } else {
                if (viewPager != null) viewPager.setCurrentItem(0, true);
                // The confirmation shows the refund amount taken from getTotalTax.
                showConfirmDialog(getString(R.string.confirmation), String.format("%s : %s ?", getString(R.string.refund), StringUtil.formatNumber(payment.getTotalTax())), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (payment.getTotalTax() == 0) {
                            payment.setRefundDateTime(null);
                        } else {
                            payment.setRefundDateTime(buildPaymentDate());
                        }

                        // set customer
                        payment.setPaymentNo(StringUtil.parseIntInput(paymentNoView));
                        // Besides the refund date, the refund saves the current payment number,
                        // payer, stylist and memo.
                        payment.setCustomerId(payerId);
                        payment.setCustomerName(payerInput.getText().toString());
                        payment.setStylistId(stylistSpinner.getSelectedItem().getId());
                        if (memoInput != null) payment.setMemo(memoInput.getText().toString());

                        // After saving, the receipt screen opens with request 7, and its return
                        // closes this screen.
                        PaymentExtras.saveRefund(payment);
                        startReceiptSend(7);
                    }
                });
            }
        }
    };

    OnClickListener revertListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reverting puts the refunded amounts back on the service and goods lines, undoes the
            // stock change, clears the refund date and saves the payment.
            showConfirmDialog(getString(R.string.confirmation), String.format("%s : \u25BC%s ?", getString(R.string.revert), StringUtil.formatNumber(payment.getTotalTax())), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // revert booking
                    for (Booking tempBooking : payment.getServiceSaleList()) {
                        // Fee gets its tax amount added back, and the refunded tip returns to the
                        // tip. For example, tip 5 and refund tip 2 give 7, with a null tip counted
                        // as 0.
                        tempBooking.setFee(tempBooking.getFee() + tempBooking.getTaxAmount());
                        tempBooking.setTip((tempBooking.getTip() == null ? 0 : tempBooking.getTip()) + tempBooking.getRefundTip());
                        tempBooking.setRefundTip(null);
                        tempBooking.setUnitPrice(null);
                        // Each booking is saved through BookingMgr.
                        BookingMgr.update(tempBooking);
                    }

                    // revert item
                    for (Payment tempPayment : payment.getGoodsSaleList()) {
                        // The goods amount becomes discount plus tax amount.
                        tempPayment.setAmount(tempPayment.getDiscount() +  tempPayment.getTaxAmount());
                        // A positive quantity reduces stock by that quantity; for example, stock
                        // 10 and quantity 2 give 8.
                        if (tempPayment.getQuantity() > 0) {
                            Goods g = GoodsMasterMgr.findById(tempPayment.getGoodsId());
                            g.setStock(g.getStock() - tempPayment.getQuantity());
                            GoodsMasterMgr.update(g);
                        }
                        tempPayment.setQuantity(tempPayment.getStylistId() + tempPayment.getQuantity());
                        tempPayment.setUnitPrice(null);
                        tempPayment.setStylistId(null);

                        // Each goods line is saved through ExpenseReport.update.
                        ExpenseReport.update(tempPayment);

                    }
                    // Clearing the refund date marks the payment as not refunded before saveRevert
                    // stores it.
                    payment.setRefundDateTime(null);
                    PaymentExtras.saveRevert(payment);

                    Toast.makeText(CheckOutActivity.this, "reverted", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    };

    private void showLoyaltyRewards(Customer customer) {
        // Rewards for the customer come in the Discount sort order. The list is replaced on each
        // call, so dialog positions always match it.
        loyaltyRewards = LoyaltyPointDao.listRewards(customer.getId(), true, LoyaltyPointDao.LoyaltyRewardSort.Discount);
        if (loyaltyRewards.size() > 0) {
            List<String> rewardNames = new ArrayList<>();
            for (LoyaltyPoint reward : loyaltyRewards) {
                // Each label is the item name followed by its points; a 100-point reward shows
                // "Name [ 100 <point label> ]".
                String rewardName = String.format(Locale.getDefault(), "%s [ %d %s ]", reward.getItemName(), reward.getPoint(), getString(R.string.point));
                rewardNames.add(rewardName);
                DebugLog.logDebugFormatted(tag, "getting reward list : %s", reward.getItemName());
            }
            // Shown only when rewards exist, and the choice comes back through onRewardSelected.
            ChoiceDialog dialog = new ChoiceDialog(rewardNames.toArray(new String[0]), 0, getString(R.string.royalty_point_redeem_available), null, getString(R.string.redeem));
            dialog.show(getSupportFragmentManager(), "reedeemableLoyaltyItemExists");
        }
    }

    /**
     * Clears the screen after a completed new sale. It empties the list, shows the next payment
     * number and the current date and time, and removes payer, stylist, memo and invoice. The
     * discount type comes from the preference and the discount text is emptied.
     */
    private void resetForm() {
        checkoutAdapter.clear();
        paymentNoView.setText(String.format(Locale.getDefault(),"%d", AppPreferences.getNextPaymentNo()));
        Date today = new Date();
        dateInput.setText(StringUtil.formatDate(today));
        timeInput.setText(StringUtil.formatTime(today));
        payerInput.setText("");
        payerId = null;
        stylistSpinner.setSelection(0, true);
        memoInput.setText("");
        // Nulling the invoice makes the next pay create a new one.
        payment = null;
        discountTypeGroup.check(AppPreferences.getCheckoutDiscountMode() == AppConstants.DISCOUNT_MODE_INDIVIDUAL
                ? R.id.discount_individual
                : R.id.discount_total);
        discountInput.setText(null);
    }

    /**
     * Reads the discount text as a number; when parsing yields null, 0 is used.
     */
    double getDiscountValue() {
        Double value = StringUtil.parseLocalizedDouble(discountInput.getText().toString());
        if (value == null) value = 0d;
        return value;
    }

    /**
     * Two fixed phone pages: 0 is the control pane titled summary and 1 is the item list. The
     * views are built once in onCreateContent and are only attached and detached here.
     */
    class CheckoutPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page objects are the views themselves, so an identity check is enough.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup pagerView, int position) {
            View view;
            if (position == 0) {
                view = controlView;
            } else {
                view = listLayoutView;
            }
            // Adds the prebuilt view to the pager. destroyItem only detaches it, and the field
            // keeps it for when the page is created again.
            pagerView.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup pagerView, int position, Object object) {
            pagerView.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.summary) : getString(R.string.item);
        }
    }
}
