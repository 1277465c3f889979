/*
 * Drives the sale path end to end. CheckOutActivity collects lines from bookings, scans, goods
 * picks, walk-ins and vouchers, and pay starts PaymentActivity for a result. payCash completes
 * that payment and feeds the result back, after which the checkout stores the Invoice, moves stock
 * and starts ReceiptSendActivity, whose SMS body or ReceiptBuilder text is checked. setUp builds
 * fresh ShopData and a shampoo priced 20 with stock 5. Tests set tax, discount and loyalty
 * preferences before opening the checkout they affect. Figures assume Robolectric's US locale,
 * where prices exclude tax and the default rate is 10 %.
 */
package au.com.alrirex.activity.checkout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.data.BookingMgr;
import app.support.AppConstants;
import app.data.CategoryDao;
import app.data.GiftVoucherDao;
import app.data.GiftVoucherStore;
import app.data.GoodsMasterMgr;
import app.data.PaymentExtras;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.activity.customer.CustomerInfoActivity;
import au.com.alrirex.activity.customer.CustomerLoyaltyPointFragment;
import au.com.alrirex.activity.customer.CustomerSummaryDataFragment;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.ReceiptBuilder;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.support.PaidSubscription;
import au.com.alrirex.util.widget.PaymentTypeSpinner;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import net.tapnail.R;
import scanner.ScanEvent;
import ui.ChoiceDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout, payment, receipt text: sale, refund and revert, discounts, tax, guards. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Rebuilt by setUp before every test; it supplies the customer, the cash method, bookings and
     * goods.
     */
    private ShopData shop;
    private Goods shampoo;

    @Before
    public void setUp() {
        shop = ShopData.create();
        PaidSubscription.set();
        // Priced 20 with 5 in stock; the stock checks count down from 5 and back, and the scanner
        // test reads this barcode.
        shampoo = shop.goods("Shampoo", 20d, 5, "4901234567894");
    }

    /** Presses pay, takes the started payment screen, pays cash and hands the result back. */
    private Invoice payCash(CheckOutActivity checkout, String tendered) {
        // Pressing pay only records a request for PaymentActivity, which is then built by hand.
        checkout.findViewById(R.id.button_pay).performClick();
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        // The payment screen receives the intent copied through a parcel, so it gets only what
        // survives serialisation, as it would on a device.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, parcelled(started.intent)).setup().get();
        ((EditText) payment.findViewById(R.id.payment_tendered)).setText(tendered);
        payment.findViewById(R.id.button_pay).performClick();
        ShadowActivity result = shadowOf(payment);
        // A completed cash payment sets RESULT_OK. The result is passed back under the original
        // request intent, so the checkout matches it to its request.
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(checkout).receiveResult(started.intent, Activity.RESULT_OK, result.getResultIntent());
        // Returns the Invoice the payment screen reported; tests read the stored row again by id
        // when they need persisted figures.
        return (Invoice) result.getResultIntent().getSerializableExtra("payment");
    }

    /** The intent as another activity gets it: its extras copied through a parcel, as the system does. */
    private static Intent parcelled(Intent intent) {
        // Writing and reading back through a Parcel turns every serializable extra into a new
        // copy, so the receiver shares no objects with the sender or the test.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool once the copy is made.
        parcel.recycle();
        return copy;
    }

    /** A voucher of 50 sold for 50, picked from the checkout's voucher list. */
    private static void addAFiftyVoucher(CheckOutActivity checkout) {
        GiftVoucherEntity gift = new GiftVoucherEntity();
        gift.setName("Gift 50");
        gift.setPrice(50d);
        gift.setValue(50d);
        // The voucher is inserted before the list dialog opens, so it is already listed, and as
        // the newest entry it is expected in the last row.
        GiftVoucherStore.insert(gift);
        checkout.findViewById(R.id.button_gift_voucher).performClick();
        ListView vouchers = ShadowDialog.getLatestDialog().findViewById(R.id.giftVoucherMasterListView);
        // Picks the last row, the voucher inserted above, which adds it to the checkout as a sale
        // line.
        vouchers.performItemClick(null, vouchers.getCount() - 1, 0);
    }

    /** The loyalty program offers 10 % off for 5 points, and the customer has 5. */
    private void customerHasATenPercentReward() {
        AppPreferences.setUseLoyaltyProgram(true);
        AppPreferences.setLoyaltyRewardType(AppConstants.REDEEM_DISCOUNT);
        AppPreferences.setLoyaltyDiscountType(AppConstants.DISCOUNT_BY_PERCENT);
        AppPreferences.setLoyaltyDiscountAmount(10);
        AppPreferences.setLoyaltyDiscountReqPoint(5);
        // The customer gets exactly the 5 points the reward requires, so the reward is offered
        // when a checkout opens for them.
        CustomerLoyaltyPointFragment.adjustPoint(shop.customer, 5);
    }

    private CheckOutListAdapter lines(CheckOutActivity checkout) {
        // The checkout's lines are read from the adapter behind its list view.
        return (CheckOutListAdapter) ((ListView) checkout.findViewById(R.id.list_view)).getAdapter();
    }

    @Test
    public void bookingAndScannedGoodsPaidInCashWriteTheInvoiceAndMoveStock() {
        Booking booking = shop.booking();
        CheckOutActivity checkout = ShopData.openCheckout(booking);
        // the built-in scanner posts its read on the event bus
        EventBus.getDefault().post(new ScanEvent("4901234567894", "test"));
        // Two lines result: the booking's service and the shampoo, found by the scanned barcode.
        assertEquals(2, lines(checkout).getItems().size());

        Invoice sale = payCash(checkout, "100");

        Invoice stored = PaymentExtras.findInvoice(sale.getId());
        assertEquals(shop.customer.getId(), stored.getCustomerId());
        // The payment type is stored as the method's id in text form.
        assertEquals(String.valueOf(shop.cash.getId()), stored.getPaymentTypeCode());
        // Only the shampoo is in the goods list; the booking's service is kept in a separate list.
        assertEquals(1, stored.getGoodsSaleList().size());
        // prices exclude tax in the US locale: the stored lines include the 10 %
        assertEquals((shop.menuPrice() + 20d) * 1.1, stored.getTotalAmount(), 0.001);
        // One shampoo sold takes stock from 5 to 4.
        assertEquals(4, (int) GoodsMasterMgr.findById(shampoo.getId()).getStock());
        // The booking is linked to the invoice that paid it.
        assertEquals(sale.getId(), BookingMgr.findById(booking.getId()).getPaymentId());
        // the receipt screen follows the payment
        Intent receipt = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(ReceiptSendActivity.class.getName(), receipt.getComponent().getClassName());
        // and the receipt text lists the sale it is given
        Invoice receipted = (Invoice) receipt.getSerializableExtra("payment");
        receipted.addTax(); // as the receipt screen does: the checkout hands it over without tax
        String text = new ReceiptBuilder().renderReceipt(checkout, receipted, false, false, false);
        assertTrue(text, text.contains("Shampoo\n" + checkout.getString(R.string.quantity) + " : 1\n"));
        // The shampoo line's subtotal is 20 plus 10 % tax, which is 22.
        assertTrue(text, text.contains(checkout.getString(R.string.sub_total) + " : " + StringUtil.formatNumber(22d)));
        assertTrue(text, !text.contains(checkout.getString(R.string.regular)));
    }

    @Test
    public void aVoucherCannotPayMoreThanIsLeftOnIt() {
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(shampoo);
        checkout.findViewById(R.id.button_pay).performClick();
        Intent toPayment = shadowOf(checkout).getNextStartedActivityForResult().intent;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
        // The shop helper sells a voucher with 15 left on it and returns its number.
        Integer voucherId = shop.soldVoucher(15d);
        ((EditText) payment.findViewById(R.id.voucher_no)).setText(String.valueOf(voucherId));
        ((EditText) payment.findViewById(R.id.voucher_amount)).setText("16");
        // 16 is more than the 15 left, so addVoucherRedeem returns false and nothing is applied;
        // the 15 tried next goes through.
        assertTrue(!payment.addVoucherRedeem());
        ((EditText) payment.findViewById(R.id.voucher_amount)).setText("15");
        assertTrue(payment.addVoucherRedeem());
        // Robolectric's US locale sets prices without tax: 20 plus 10 % tax, less the voucher
        assertEquals(7d, payment.getDue(), 0.001);
    }

    @Test
    public void aSoldVoucherKeepsItsNumberAndOwnerWhenItsSaleIsEditedAndSavedAgain() {
        CheckOutActivity checkout = ShopData.openCheckout(shop.booking());
        addAFiftyVoucher(checkout);
        // 200 covers the booking's service and the 50 voucher.
        Invoice sale = payCash(checkout, "200");
        // The voucher issued by the sale is found through its payment id and kept, so its id can
        // be checked after the rewrite.
        Adjustment sold = GiftVoucherDao.findByPaymentId(sale.getId()).get(0);
        double total = PaymentExtras.findInvoice(sale.getId()).getTotalAmount();

        // opened from the payment list and paid again: the sale is rewritten
        payCash(ShopData.openSale(PaymentExtras.findInvoice(sale.getId()), false), "200");

        // Saving the sale again keeps the same voucher row and its owner, and the total stays as
        // it was.
        Adjustment kept = GiftVoucherDao.findById(sold.getId());
        assertNotNull(kept);
        assertEquals(shop.customer.getId(), kept.getCustomerId());
        assertEquals(total, PaymentExtras.findInvoice(sale.getId()).getTotalAmount(), 0.001);
    }

    @Test
    public void aCardReaderMethodHandsTheDueToThePaymentModuleAndSavesOnlyOnSuccess() {
        PaymentMethod reader = new PaymentMethod();
        reader.setName("Card reader");
        // The card-reader process type routes payment to the external card module instead of
        // completing in the payment screen.
        reader.setProcessTypeCode(PaymentActivity.PROCESS_TYPE_CARD_READER);
        CategoryDao.insert(reader);
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(shampoo);
        checkout.findViewById(R.id.button_pay).performClick();
        Intent toPayment = parcelled(shadowOf(checkout).getNextStartedActivityForResult().intent);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
        ((PaymentTypeSpinner) payment.findViewById(R.id.payment_type_spinner)).selectByCode(String.valueOf(reader.getId()));
        // With a card-reader method, pay starts the card module for a result instead of finishing.
        payment.findViewById(R.id.button_pay).performClick();

        ShadowActivity.IntentForResult card = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(LoadSumUpPaymentsActivity.class.getName(), card.intent.getComponent().getClassName());
        // The due amount handed over is 22: 20 plus 10 % tax.
        assertEquals(22d, card.intent.getDoubleExtra("total-amount", 0), 0.001);
        // an aborted card payment saves nothing; a successful one saves the sale on that method
        shadowOf(payment).receiveResult(card.intent, Activity.RESULT_OK, new Intent().putExtra(LoadSumUpPaymentsActivity.RESULT_CODE, 2));
        // Result code 2 keeps the payment screen open with nothing saved; code 1 on the next line
        // finishes it and stores the sale.
        assertTrue(!payment.isFinishing());
        shadowOf(payment).receiveResult(card.intent, Activity.RESULT_OK, new Intent().putExtra(LoadSumUpPaymentsActivity.RESULT_CODE, 1));
        Invoice sale = (Invoice) shadowOf(payment).getResultIntent().getSerializableExtra("payment");
        // The stored invoice records the card-reader method's id as its payment type.
        assertEquals(String.valueOf(reader.getId()), PaymentExtras.findInvoice(sale.getId()).getPaymentTypeCode());
    }

    @Test
    public void refundPutsGoodsBackAndRevertTakesThemOutAgain() {
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(shampoo);
        Invoice sale = payCash(checkout, "20");
        // The cash sale takes the shampoo stock from 5 to 4 before the refund.
        assertEquals(4, (int) GoodsMasterMgr.findById(shampoo.getId()).getStock());

        CheckOutActivity refund = ShopData.openSale(PaymentExtras.findInvoice(sale.getId()), true);
        CheckOutListAdapter adapter = lines(refund);
        // A row view is built from the adapter so the refund quantity and price of the first line
        // can be filled in before refund is pressed.
        View row = adapter.getView(0, null, (ListView) refund.findViewById(R.id.list_view));
        ((EditText) row.findViewById(R.id.refund_quantity)).setText("1");
        ((EditText) row.findViewById(R.id.refund_price)).setText("20");
        refund.findViewById(R.id.button_refund).performClick();
        // Refund asks for confirmation first; confirm presses yes and drains the looper.
        confirm();
        // The refund puts the shampoo back (4 to 5) and stamps the refund time on the invoice.
        assertEquals(5, (int) GoodsMasterMgr.findById(shampoo.getId()).getStock());
        assertNotNull(PaymentExtras.findInvoice(sale.getId()).getRefundDateTime());

        CheckOutActivity revert = ShopData.openSale(PaymentExtras.findInvoice(sale.getId()), true);
        // A refunded sale reopened in refund mode shows the revert button.
        assertEquals(View.VISIBLE, revert.findViewById(R.id.button_refund_revert).getVisibility());
        revert.findViewById(R.id.button_refund_revert).performClick();
        confirm();
        // Reverting takes the shampoo out again (5 to 4) and clears the refund time.
        assertEquals(4, (int) GoodsMasterMgr.findById(shampoo.getId()).getStock());
        assertNull(PaymentExtras.findInvoice(sale.getId()).getRefundDateTime());
    }

    private static void confirm() {
        // The latest dialog must be an appcompat AlertDialog for the cast; pressing its positive
        // button and idling lets the confirmed action finish.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anEmptyCartIsNotSentToPayment() {
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.findViewById(R.id.button_pay).performClick();
        // No request is recorded at all, so pay with no lines starts nothing.
        assertNull(shadowOf(checkout).getNextStartedActivityForResult());
    }

    @Test
    public void totalDiscountInPercentOrAmountIsSpreadOverTheLines() {
        Goods conditioner = shop.goods("Conditioner", 30d, 5, "4901234567900");
        AppPreferences.setCheckoutDiscountMode(0);     // total discount
        AppPreferences.setCheckoutTotalDiscountUnit(0); // percent
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(shampoo);
        checkout.onGoodsSelected(conditioner);
        EditText discount = checkout.findViewById(R.id.total_discount);
        // The lines update as the discount text changes, with no further click.
        discount.setText("10");
        // 10 % of 20 and of 30
        assertEquals(18d, lines(checkout).getItems().get(0).getDiscount(), 0.001);
        assertEquals(27d, lines(checkout).getItems().get(1).getDiscount(), 0.001);

        // Switches the discount unit to an amount; the text typed next is read as 25 off.
        checkout.findViewById(R.id.discount_unit_amount).performClick();
        discount.setText("25");
        // 25 off: all 20 of the first line, the last 5 from the second
        assertEquals(0d, lines(checkout).getItems().get(0).getDiscount(), 0.001);
        assertEquals(25d, lines(checkout).getItems().get(1).getDiscount(), 0.001);
        // The second line's fee matches its discounted amount, 30 − 5 = 25.
        assertEquals(25d, ((Payment) lines(checkout).getItems().get(1)).getFee(), 0.001);
    }

    @Test
    public void taxIsAddedOnTopOnlyWhenPricesExcludeIt() {
        AppPreferences.setTaxInclusive(true);
        CheckOutActivity inclusive = ShopData.openCheckout(null);
        inclusive.onGoodsSelected(shampoo);
        // With inclusive prices, the tax is the share already inside 20 at 10 %: 20 × 10 / 110 =
        // 1.818…, shown as 1.82, and the total stays 20.
        assertEquals("1.82", ((TextView) inclusive.findViewById(R.id.gst)).getText().toString());
        assertTrue(((TextView) inclusive.findViewById(R.id.total)).getText().toString().contains("20"));

        AppPreferences.setTaxInclusive(false);
        CheckOutActivity exclusive = ShopData.openCheckout(null);
        exclusive.onGoodsSelected(shampoo);
        // With exclusive prices, 10 % is added on top: tax 2, total 22. ".00" is stripped so the
        // check holds with or without decimals.
        assertEquals("2", ((TextView) exclusive.findViewById(R.id.gst)).getText().toString().replace(".00", ""));
        assertTrue(((TextView) exclusive.findViewById(R.id.total)).getText().toString().contains("22"));
    }

    @Test
    public void eachLineKeepsItsOwnTaxRateWhenAnotherIsAdded() {
        AppPreferences.setTaxInclusive(false);
        // This goods overload also takes a tax-rate name and rate, so each item carries its own
        // rate.
        Goods gem = shop.goods("Gem charm", 20d, 5, "4901234567948", "Luxury", 15d);
        Goods sticker = shop.goods("Nail sticker", 10d, 5, "4901234567955", "Reduced", 5.5d);
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(gem);
        // The looper is drained after each pick, so work posted by adding a line has run before
        // the next line arrives.
        ShadowLooper.idleMainLooper();
        checkout.onGoodsSelected(sticker);
        ShadowLooper.idleMainLooper();
        // 15 % of 20 and 5.5 % of 10
        assertEquals("3.55", ((TextView) checkout.findViewById(R.id.gst)).getText().toString());
        // 20 + 10 plus the 3.55 tax gives 33.55.
        assertTrue(((TextView) checkout.findViewById(R.id.total)).getText().toString().contains("33.55"));

        Invoice sale = payCash(checkout, "40");
        Invoice stored = PaymentExtras.findInvoice(sale.getId());
        // The stored invoice keeps the same mixed-rate tax and total as the screen showed.
        assertEquals(3.55, stored.getTaxTotal(), 0.001);
        assertEquals(33.55, stored.getTotalAmount(), 0.001);
        ReceiptSendActivity receipt = Robolectric.buildActivity(ReceiptSendActivity.class,
                parcelled(shadowOf(checkout).getNextStartedActivityForResult().intent)).setup().get();
        ((EditText) receipt.findViewById(R.id.phone)).setText("0400 111 222");
        // SMS send starts an activity whose "sms_body" extra holds the receipt text.
        receipt.findViewById(R.id.smsSend).performClick();
        String text = shadowOf(receipt).getNextStartedActivityForResult().intent.getStringExtra("sms_body");
        assertTrue(text, text.contains(receipt.getString(R.string.payment) + " : 33.55"));
    }

    @Test
    public void aWalkInLineIsStoredWithTheSale() {
        CheckOutActivity checkout = ShopData.openCheckout(null);
        // The walk-in button starts AppointmentActivity for a result; adding a walk-in there sets
        // the result that the checkout turns into a service line.
        checkout.findViewById(R.id.walk_in).performClick();
        ShadowActivity.IntentForResult walkIn = shadowOf(checkout).getNextStartedActivityForResult();
        AppointmentActivity appointment = Robolectric.buildActivity(AppointmentActivity.class, walkIn.intent).setup().get();
        appointment.findViewById(R.id.button_add_walk_in).performClick();
        shadowOf(checkout).receiveResult(walkIn.intent, Activity.RESULT_OK, shadowOf(appointment).getResultIntent());
        checkout.onGoodsSelected(shampoo);

        Invoice sale = payCash(checkout, "100");

        // The walk-in is stored as the sale's one service line, beside the shampoo.
        assertEquals(1, PaymentExtras.findInvoice(sale.getId()).getServiceSaleList().size());
    }

    @Test
    public void aCheckoutLineShowsItsPrice() {
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(shampoo);
        View row = lines(checkout).getView(0, null, (ListView) checkout.findViewById(R.id.list_view));
        // The row is measured at an exact width of 600 with unbounded height and then laid out, so
        // a price column squeezed out of the row would show a width of 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 600, row.getMeasuredHeight());
        assertTrue(row.findViewById(R.id.price).getWidth() > 0);
    }

    @Test
    public void aDiscountRewardIsOfferedByItsName() {
        customerHasATenPercentReward();

        // Opening a checkout for the booking's customer, who holds enough points, shows the reward
        // offer straight away.
        ShopData.openCheckout(shop.booking());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer text is the amount and unit, followed by the required points and the point
        // label.
        assertEquals("10% [ 5 " + offer.getContext().getString(R.string.point) + " ]", offer.getListView().getAdapter().getItem(0));
    }

    @Test
    public void aRewardOfferOpenDuringARotationIsClosed() {
        customerHasATenPercentReward();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class).putExtra("booking", shop.booking());
        ActivityController<CheckOutActivity> screen = Robolectric.buildActivity(CheckOutActivity.class, intent).setup();
        // The reward offer is shown as a ChoiceDialog fragment.
        assertNotNull(Fragments.find(screen.get().getSupportFragmentManager(), ChoiceDialog.class));

        CheckOutActivity rotated = screen.recreate().get();
        // After recreation the offer is not restored.
        assertNull(Fragments.find(rotated.getSupportFragmentManager(), ChoiceDialog.class));
    }

    @Test
    public void theGoodsListOpenDuringARotationIsClosedAndOpensAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class);
        ActivityController<CheckOutActivity> screen = Robolectric.buildActivity(CheckOutActivity.class, intent).setup();
        screen.get().findViewById(R.id.button_select_goods).performClick();
        assertNotNull(Fragments.find(screen.get().getSupportFragmentManager(), GoodsSelectDialogFragment.class));

        CheckOutActivity rotated = screen.recreate().get();
        // The goods picker is not restored after recreation, and pressing the button again shows a
        // new one.
        assertNull(Fragments.find(rotated.getSupportFragmentManager(), GoodsSelectDialogFragment.class));
        rotated.findViewById(R.id.button_select_goods).performClick();
        assertTrue(Fragments.find(rotated.getSupportFragmentManager(), GoodsSelectDialogFragment.class).getDialog().isShowing());
    }

    @Test
    public void theReceiptShowsTheCheckoutsFiguresWithTheTaxCountedOnce() {
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(shop.goods("Argan Oil", 24d, 5, "4901234567924"));
        checkout.onGoodsSelected(shop.goods("Nail File", 4.5d, 5, "4901234567931"));
        payCash(checkout, "40");
        Intent toReceipt = parcelled(shadowOf(checkout).getNextStartedActivityForResult().intent);
        ReceiptSendActivity receipt = Robolectric.buildActivity(ReceiptSendActivity.class, toReceipt).setup().get();
        ((EditText) receipt.findViewById(R.id.phone)).setText("0400 111 222");
        receipt.findViewById(R.id.smsSend).performClick();

        String text = shadowOf(receipt).getNextStartedActivityForResult().intent.getStringExtra("sms_body");
        String sub = receipt.getString(R.string.sub_total) + " : ";
        // Each subtotal includes tax: 24 → 26.40 and 4.5 → 4.95.
        assertTrue(text, text.contains(sub + "26.40") && text.contains(sub + "4.95"));
        // The net total is 28.50 and the tax is 2.85, counted once: 28.50 + 2.85 = 31.35, the same
        // as 26.40 + 4.95.
        assertTrue(text, text.contains(receipt.getString(R.string.total) + " : 28.50") && text.contains("(10%) : 2.85"));
        assertTrue(text, text.contains(receipt.getString(R.string.payment) + " : 31.35"));
    }

    @Test
    public void theReceiptCountsOnlyTheCashTakenBesideAVoucher() {
        CheckOutActivity checkout = ShopData.openCheckout(null);
        checkout.onGoodsSelected(shampoo);
        checkout.findViewById(R.id.button_pay).performClick();
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, parcelled(started.intent)).setup().get();
        ((EditText) payment.findViewById(R.id.voucher_no)).setText(String.valueOf(shop.soldVoucher(15d)));
        ((EditText) payment.findViewById(R.id.voucher_amount)).setText("15");
        assertTrue(payment.addVoucherRedeem());
        ((EditText) payment.findViewById(R.id.payment_tendered)).setText("7");
        // 7 tendered covers the 22 due once the 15 voucher is applied.
        payment.findViewById(R.id.button_pay).performClick();
        shadowOf(checkout).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        Intent toReceipt = parcelled(shadowOf(checkout).getNextStartedActivityForResult().intent);
        ReceiptSendActivity receipt = Robolectric.buildActivity(ReceiptSendActivity.class, toReceipt).setup().get();
        ((EditText) receipt.findViewById(R.id.phone)).setText("0400 111 222");
        receipt.findViewById(R.id.smsSend).performClick();

        // 22 due, 15 of it by the voucher: the cash line shows the 7 taken and no change
        String text = shadowOf(receipt).getNextStartedActivityForResult().intent.getStringExtra("sms_body");
        assertTrue(text, text.contains(shop.cash.getName() + " : 7.00"));
        assertTrue(text, text.contains(receipt.getString(R.string.change) + " : 0.00"));
    }

    @Test
    public void theReceiptShowsAVoucherSoldAtADiscountWithItsDiscountAndSubtotal() {
        AppPreferences.setCheckoutDiscountMode(0);     // total discount
        AppPreferences.setCheckoutTotalDiscountUnit(0); // percent
        CheckOutActivity checkout = ShopData.openCheckout(null);
        addAFiftyVoucher(checkout);
        ((EditText) checkout.findViewById(R.id.total_discount)).setText("10");
        payCash(checkout, "50");

        // The invoice is taken straight from the receipt request, without parcelling, and rendered
        // as the receipt would render it.
        Invoice receipted = (Invoice) shadowOf(checkout).getNextStartedActivityForResult().intent.getSerializableExtra("payment");
        String text = new ReceiptBuilder().renderReceipt(checkout, receipted, false, false, false);
        assertTrue(text, text.contains(checkout.getString(R.string.discount) + " : " + StringUtil.formatNumber(-5d)));
        assertTrue(text, text.contains(checkout.getString(R.string.sub_total) + " : " + StringUtil.formatNumber(45d)));
    }

    @Test
    public void theCustomersDataTabShowsTheGoodsSold() {
        Goods oil = shop.goods("Argan Oil", 24d, 5, "4901234567924");
        Goods file = shop.goods("Nail File", 4.5d, 5, "4901234567931");
        CheckOutActivity checkout = ShopData.openCheckout(shop.booking());
        checkout.onGoodsSelected(oil);
        checkout.onGoodsSelected(file);
        // Picking the file twice gives two units on the bill.
        checkout.onGoodsSelected(file);
        payCash(checkout, "100");

        Intent intent = new Intent(checkout, CustomerInfoActivity.class).putExtra("customerEntity", shop.customer);
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
        CustomerSummaryDataFragment data = Fragments.find(info.getSupportFragmentManager(), CustomerSummaryDataFragment.class);
        // Goods only, with tax: 24 + 2 × 4.5 = 33, plus 10 %, which is 36.30; the booking's
        // service is not counted here.
        assertEquals("$36.30", ((TextView) data.getView().findViewById(R.id.goods_sale)).getText().toString());
    }

}
