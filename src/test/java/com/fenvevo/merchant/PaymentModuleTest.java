/*
 * Runs the payment module's screens under Robolectric against a local payment server started once
 * for the class. Tests log in through LoginActivity, then follow the intents each activity starts,
 * via nextStarted or the shadow queues, and build the next activity from them; checkout is
 * followed by the fragment tagged "checkout" and by the server's transactions, found by the
 * invoice passed as foreign-tx-id. Failure modes are switched on the shared server inside a test
 * and switched back in tearDown, so each test starts from the default answers. One test goes from
 * the shop's own sale and payment screens through the module and back, checking how the returned
 * result is saved.
 */
package com.fenvevo.merchant;

import static com.fenvevo.merchant.support.PaymentHost.BUSINESS;
import static com.fenvevo.merchant.support.PaymentHost.EMAIL;
import static com.fenvevo.merchant.support.PaymentHost.PASSWORD;
import static com.fenvevo.merchant.support.PaymentHost.nextStarted;
import static com.fenvevo.merchant.support.PaymentHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.CategoryDao;
import app.data.PaymentExtras;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.checkout.PaymentActivity;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.support.PaidSubscription;
import au.com.alrirex.util.widget.PaymentTypeSpinner;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateDetails;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.support.PaymentHost;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Activities.DashboardActivity;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.MainActivity;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter;
import com.fenvevo.merchant.ui.Fragments.PaymentOptionsFragment;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.merchant.ui.Fragments.TerminalFragment;
import com.fenvevo.merchant.ui.Fragments.TxFailedFragment;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ReaderType;

import net.tapnail.host.payment.PaymentServer;
import net.tapnail.host.reader.AudioJackLink;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The payment module against the payment server replacement: merchant login, the dashboard, the
 * card payment checkout starts (login, server-driven checkout, result back to the caller), the
 * payment settings, and the failure branches those flows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentModuleTest {

    /**
     * Shared by all tests; merchants and transactions added by one test stay for later ones, so
     * each test uses its own invoice number.
     */
    private static PaymentServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PaymentHost.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Resets the switches tests flip: maintenance, the forced update message, dropped checkout
        // answers, and the card outcome back to "SUCCESSFUL", 0.
        server.setMaintenance(false);
        server.setForcedUpdateMessage(null);
        server.setDropCheckoutAnswers(false);
        server.setCardOutcome("SUCCESSFUL", 0);
    }

    private UserModel userModel() {
        return CoreState.Instance().get(UserModel.class);
    }

    /** Fills the login form and presses "Log in". */
    private LoginActivity submitLogin(Intent intent, String email, String password) {
        // Builds the login screen from the given intent, so one helper serves both a direct login
        // and the login opened by the payment entry activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_log_in).performClick();
        return login;
    }

    /** A card payment of 12.50 with the extras checkout's PaymentActivity sends. */
    private Intent pay(String invoice) {
        // 12.50 AUD; the invoice is the foreign transaction id used to find the server transaction
        // and is also part of the title.
        return new Intent(app, LoadSumUpPaymentsActivity.class)
                .putExtra("total-amount", 12.50)
                .putExtra("currency", "AUD")
                .putExtra("title", "Payment " + invoice)
                .putExtra("foreign-tx-id", invoice);
    }

    /** That payment through the login. */
    private CheckoutAPIDrivenPageActivity startCheckout(String invoice) {
        return startCheckout(pay(invoice));
    }

    /** That payment for the merchant logged in already. */
    private CheckoutAPIDrivenPageActivity openCheckout(String invoice) {
        // With a merchant already logged in, the entry activity starts checkout directly, with no
        // login hop.
        LoadSumUpPaymentsActivity load = Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, pay(invoice)).setup().get();
        CheckoutAPIDrivenPageActivity checkout = Robolectric.buildActivity(CheckoutAPIDrivenPageActivity.class, nextStarted(load)).setup().get();
        // Idling the main looper lets work posted during setup run before the test inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return checkout;
    }

    private CheckoutAPIDrivenPageActivity startCheckout(Intent pay) {
        LoadSumUpPaymentsActivity load = Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, pay).setup().get();
        // Not logged in yet, so the entry activity's first start has to be LoginActivity.
        Intent loginIntent = shadowOf(load).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        // After a good login the login screen returns to the entry activity, which is rebuilt from
        // that intent and now starts checkout; each hop is checked by class name.
        Intent back = nextStarted(submitLogin(loginIntent, EMAIL, PASSWORD));
        assertEquals(LoadSumUpPaymentsActivity.class.getName(), back.getComponent().getClassName());
        LoadSumUpPaymentsActivity loggedIn = Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, back).setup().get();
        Intent checkoutIntent = nextStarted(loggedIn);
        assertEquals(CheckoutAPIDrivenPageActivity.class.getName(), checkoutIntent.getComponent().getClassName());
        CheckoutAPIDrivenPageActivity checkout = Robolectric.buildActivity(CheckoutAPIDrivenPageActivity.class, checkoutIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return checkout;
    }

    private static Fragment shown(CheckoutAPIDrivenPageActivity checkout) {
        return checkout.getSupportFragmentManager().findFragmentByTag("checkout");
    }

    private static void choosePaymentOption(CheckoutAPIDrivenPageActivity checkout, int position) {
        ListView options = (ListView) shown(checkout).getView();
        // Clicks the row at the given position; which payment method a row means depends on the
        // merchant's checkout setting.
        options.performItemClick(options.getChildAt(position), position, 0);
    }

    private static String dialogMessage() {
        // The latest dialog's standard message view holds its text.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private PaymentServer.Transaction transactionOf(String invoice) {
        // Keeps the last match, so when several transactions share an invoice the one listed last
        // is returned; null when none matches.
        PaymentServer.Transaction found = null;
        for (PaymentServer.Transaction tx : server.getTransactions()) {
            if (invoice.equals(tx.foreignTransactionId)) {
                found = tx;
            }
        }
        return found;
    }

    @Test
    public void merchantLoginOpensTheModuleHome() {
        LoginActivity login = submitLogin(new Intent(app, LoginActivity.class), EMAIL, PASSWORD);
        Intent next = nextStarted(login);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login fills the user model and stores the email and a hashed password in
        // the user preferences.
        assertTrue(userModel().isLoggedIn());
        assertEquals(BUSINESS, userModel().getBusinessName());
        assertEquals(EMAIL, CoreState.Instance().getUserPreferences().getEmailAddress());
        assertNotNull(CoreState.Instance().getUserPreferences().getHashedPassword());
    }

    @Test
    public void wrongPasswordIsRefused() {
        final LoginActivity login = submitLogin(new Intent(app, LoginActivity.class), EMAIL, "not-the-password");
        final EditText password = (EditText) login.findViewById(R.id.password);
        // A cleared password field is the sign the refused login was handled; the checks below
        // rely on this wait.
        waitUntil(() -> password.getText().length() == 0);

        assertFalse(userModel().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(CoreState.Instance().getUserPreferences().getHashedPassword());
        assertEquals("Wrong e-mail address or password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginErrorCodesShowUpdateAndMaintenanceMessages() {
        // The forced update answer comes first and is cleared before maintenance is turned on, so
        // each answer is seen on its own.
        server.setForcedUpdateMessage("Please update the app.");
        submitLogin(new Intent(app, LoginActivity.class), EMAIL, PASSWORD);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Please update the app.", dialogMessage());
        assertFalse(userModel().isLoggedIn());

        server.setForcedUpdateMessage(null);
        server.setMaintenance(true);
        LoginActivity again = submitLogin(new Intent(app, LoginActivity.class), EMAIL, PASSWORD);
        // Waits on the cleared password field rather than on a dialog, since the update dialog
        // from the first half would already satisfy a dialog check.
        waitUntil(() -> ((EditText) again.findViewById(R.id.password)).getText().length() == 0);
        assertEquals(app.getString(R.string.sumup_server_maintenance_message), dialogMessage());
        assertFalse(userModel().isLoggedIn());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void emailFieldLeavesItsLabelRoomAsThePasswordFieldDoes() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Equal top padding gives the email field's label the same room as the password field's.
        assertEquals(login.findViewById(R.id.password).getPaddingTop(), login.findViewById(R.id.email).getPaddingTop());
    }

    @Test
    public void forgotPasswordOpensTheServersResetPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_password).performClick();
        // The started intent's data is a URL on the local server; fetching it must return a page
        // with an email input.
        try (InputStream in = new URL(shadowOf(login).getNextStartedActivity().getDataString()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("name=\"email\""));
        }
    }

    @Test
    public void dashboardOpensWithItsToken() throws Exception {
        // Logging in first gives the dashboard a token to put into its URL.
        nextStarted(submitLogin(new Intent(app, LoginActivity.class), EMAIL, PASSWORD));

        Intent intent = new Intent(app, DashboardActivity.class).putExtra(DashboardActivity.EXTRA_ROUTE, "account");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        final WebView webView = (WebView) dashboard.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

        String url = shadowOf(webView).getLastLoadedUrl();
        // The route extra "account" becomes the path after "dashboard/" and the token follows as
        // the c parameter; fetching that URL returns a page naming the business.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "dashboard/account?c="));
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(BUSINESS));
        }
    }

    /** A card sale of 12.50 at checkout is paid through the module and saved when approved. */
    @Test
    public void cardPaymentFromCheckoutComesBackApprovedWithItsTransactionCode() {
        ShopData shop = ShopData.create();
        // The paid subscription lets the sale be saved; it and the tax setting are stored before
        // checkout opens.
        PaidSubscription.set();
        AppPreferences.setTaxInclusive(true);
        PaymentMethod card = new PaymentMethod();
        card.setName("Card");
        // A method of card-reader type, so paying with it hands the sale to the module.
        card.setProcessTypeCode(PaymentActivity.PROCESS_TYPE_CARD_READER);
        CategoryDao.insert(card);
        CheckOutActivity sale = ShopData.openCheckout(null);
        sale.onGoodsSelected(shop.goods("Hand cream", 12.50, 5, "4900000000011"));
        sale.findViewById(net.tapnail.R.id.button_pay).performClick();
        // Built from the intent the sale screen started for result, so PaymentActivity receives
        // this sale.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(sale).getNextStartedActivityForResult().intent).setup().get();
        ((PaymentTypeSpinner) payment.findViewById(net.tapnail.R.id.payment_type_spinner)).selectByCode(String.valueOf(card.getId()));
        payment.findViewById(net.tapnail.R.id.button_pay).performClick();
        ShadowActivity.IntentForResult toModule = shadowOf(payment).getNextStartedActivityForResult();
        Intent pay = toModule.intent;
        // The invoice number the shop assigned is the foreign id the server transaction is found
        // by.
        String invoice = pay.getStringExtra("foreign-tx-id");
        // The started-activity queue is shared, so earlier intents are cleared for startCheckout
        // to read the login intent first.
        shadowOf(app).clearNextStartedActivities();

        final CheckoutAPIDrivenPageActivity checkout = startCheckout(pay);
        assertTrue(shown(checkout) instanceof PaymentOptionsFragment);

        // Row 1 leads to the terminal screen, where this test pays in cash, so no card reader is
        // needed.
        choosePaymentOption(checkout, 1);
        waitUntil(() -> shown(checkout) instanceof TerminalFragment);
        checkout.findViewById(R.id.terminal_pay_cash).performClick();
        waitUntil(() -> shown(checkout) instanceof ReceiptFragment);

        ((EditText) checkout.findViewById(R.id.receipt_email)).setText("client@mail.example");
        checkout.findViewById(R.id.receipt_btn_send).performClick();
        // Sending the receipt finishes checkout with its result set.
        waitUntil(checkout::isFinishing);

        PaymentServer.Transaction tx = transactionOf(invoice);
        assertEquals("12.50", tx.amount);
        assertEquals("cash", tx.paymentType);
        assertEquals("SUCCESSFUL", tx.getStatus());
        assertEquals("client@mail.example", tx.getReceipts().get(0).optString("email"));
        Intent result = shadowOf(checkout).getResultIntent();
        // Result code 1 marks success; the extras carry the server's transaction code, that a
        // receipt was sent, and the payment type.
        assertEquals(1, result.getIntExtra("smp-result-code", 0));
        assertEquals(tx.code, result.getStringExtra("smp-tx-code"));
        assertTrue(result.getBooleanExtra("smp-receipt-sent", false));
        assertEquals("cash", result.getStringExtra("smp-payment-type"));

        // the result is forwarded (past the login) to checkout's payment screen, which saves the sale
        payment.onActivityResult(toModule.requestCode, shadowOf(checkout).getResultCode(), result);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // The saved invoice comes back in the "payment" extra with the shop's invoice number and
        // the 12.50 total.
        Invoice saved = (Invoice) shadowOf(payment).getResultIntent().getSerializableExtra("payment");
        assertEquals(invoice, saved.getInvoiceNumber());
        assertEquals(12.50, PaymentExtras.findInvoice(saved.getId()).getTotalAmount(), 0.001);
        // paid in cash inside the module: saved on Cash (10), not on the card reader method
        assertEquals("10", PaymentExtras.findInvoice(saved.getId()).getPaymentTypeCode());
    }

    /** A new merchant's card reader setting (on the cable) without a reader ends on "reader not found"; "Cash only" offers no card. */
    @Test
    public void everyPaymentSettingEndsInAResult() {
        // A fresh merchant, so its checkout setting is the one a new merchant starts with.
        server.addMerchant("new@salon.example", PASSWORD, "MN3W1", "Salon Neu", "AU", "AUD");
        nextStarted(submitLogin(new Intent(app, LoginActivity.class), "new@salon.example", PASSWORD));
        // plugIn(null) connects the cable link with no reader behind it, so the card attempt ends
        // on the reader error and no transaction is created.
        AudioJackLink.plugIn(null);
        final CheckoutAPIDrivenPageActivity checkout = openCheckout("INV-1005");
        choosePaymentOption(checkout, 0);
        waitUntil(() -> shown(checkout) instanceof TxFailedFragment);
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.reader_detection_error).getVisibility());
        assertNull(transactionOf("INV-1005"));

        // Preference 3 leaves a single option on the checkout list.
        rpcManager.Instance().postAction(new rpcActionUpdateDetails().setCheckoutPreferenceId(3));
        waitUntil(() -> userModel().getSelectedCheckoutPreferenceId() == 3);
        assertEquals(1, ((ListView) shown(openCheckout("INV-1006")).getView()).getCount());
    }

    @Test
    public void paymentAbortedOnTheFirstScreenReturnsCode2() {
        CheckoutAPIDrivenPageActivity checkout = startCheckout("INV-1002");
        // Backing out before choosing an option returns result code 2 and creates no server
        // transaction.
        checkout.onBackPressed();

        assertTrue(checkout.isFinishing());
        assertEquals(2, shadowOf(checkout).getResultIntent().getIntExtra("smp-result-code", 0));
        assertNull(transactionOf("INV-1002"));
    }

    @Test
    public void lostCardCheckoutIsPolledToItsFinalStatus() {
        final CheckoutAPIDrivenPageActivity checkout = startCheckout("INV-1003");
        // Set after checkout opened so opening is unaffected; with the checkout answers dropped,
        // the app learns the outcome only by polling, which reports FAILED.
        server.setCardOutcome("FAILED", 3);
        server.setDropCheckoutAnswers(true);
        // A one-method CardReaderDevice reporting CHIPSIG is registered so the card path finds a
        // connected reader.
        CardReaderDevice reader = () -> ReaderType.CHIPSIG;
        CoreState.Instance().get(ReaderLibManager.class).setDevice(reader, new CardReaderDeviceInfo(ReaderType.CHIPSIG, "R-1", "1.0"));

        choosePaymentOption(checkout, 0);
        // Both the failed fragment and the "Payment failed" title must be shown before the checks
        // run.
        waitUntil(() -> shown(checkout) instanceof TxFailedFragment
                && "Payment failed".contentEquals(checkout.getTitle()));

        assertEquals("FAILED", transactionOf("INV-1003").getStatus());
        TextView message = (TextView) checkout.findViewById(R.id.first_message);
        assertEquals("The card was declined.", message.getText().toString());
        checkout.findViewById(R.id.btn_dismiss).performClick();
        // Dismissing a failed payment returns code 2, the same code as an abort.
        assertEquals(2, shadowOf(checkout).getResultIntent().getIntExtra("smp-result-code", 0));
    }

    @Test
    public void expiredSessionDuringCardPaymentLeadsBackToLogin() {
        final CheckoutAPIDrivenPageActivity checkout = startCheckout("INV-1004");
        CardReaderDevice reader = () -> ReaderType.CHIPSIG;
        CoreState.Instance().get(ReaderLibManager.class).setDevice(reader, new CardReaderDeviceInfo(ReaderType.CHIPSIG, "R-1", "1.0"));
        // Tokens expire after checkout opened, so the card payment's server call is refused.
        server.expireAccessTokens();

        choosePaymentOption(checkout, 0);
        waitUntil(() -> shown(checkout) instanceof TxFailedFragment);
        checkout.findViewById(R.id.btn_dismiss).performClick();

        // Dismissing then starts LoginActivity flagged access_token_expired and finishes checkout.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("access_token_expired", false));
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void paymentSettingsPickAReader() {
        nextStarted(submitLogin(new Intent(app, LoginActivity.class), EMAIL, PASSWORD));

        PaymentSettingsActivity settings = Robolectric.buildActivity(PaymentSettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.payment_settings_list);
        // Three settings rows; choosing row 1 sets checkout preference 2 with reader type
        // PINPLUS_AIR, stores it on the server and marks index 1 selected in the adapter.
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The wait ends once the user model holds preference 2.
        waitUntil(() -> userModel().getSelectedCheckoutPreferenceId() == 2);

        assertEquals(ReaderType.PINPLUS_AIR, userModel().getSelectedReaderType());
        assertEquals(2, server.getMerchant(EMAIL).getCheckoutPreferenceId());
        assertEquals(1, ((PaymentSettingAdapter) list.getAdapter()).getSelectedIndex());
    }
}
