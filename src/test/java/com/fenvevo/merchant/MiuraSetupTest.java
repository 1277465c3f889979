/*
 * Drives the card-terminal setup screen and the server-driven checkout under Robolectric, with a
 * simulated Bluetooth terminal and the local payment server. The payment server is started once
 * for the class with a terminal-enabled merchant; before each test the location and Bluetooth
 * permissions are granted, the adapter is switched on, that merchant logs in and the home activity
 * is built from the intent the login started. The helpers chain: terminalMerchant selects the
 * terminal checkout preference and calls pair, which opens setup and walks discovery and pairing,
 * and payByCard then runs a payment through checkout. Most steps wait on visible UI or server
 * state with waitUntil.
 */
package com.fenvevo.merchant;

import static com.fenvevo.merchant.support.PaymentHost.PASSWORD;
import static com.fenvevo.merchant.support.PaymentHost.nextStarted;
import static com.fenvevo.merchant.support.PaymentHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.Models.BrandingLogo;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateDetails;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.support.PaymentHost;
import com.fenvevo.merchant.support.ReaderRadio;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.MainActivity;
import com.fenvevo.merchant.ui.Activities.MiuraSetupActivity;
import com.fenvevo.merchant.ui.Fragments.PaymentOptionsFragment;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.merchant.ui.Fragments.SignatureFragment;
import com.fenvevo.merchant.ui.Fragments.TxFailedFragment;
import com.fenvevo.readerlib.model.ReaderType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import net.tapnail.host.LocalHttpServer;
import net.tapnail.host.payment.PaymentServer;

import net.tapnail.host.terminal.MiuraTerminalDevice;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;

/**
 * Pairing a Miura card terminal from its setup screen (Adyen registration, Bluetooth
 * discovery, pairing, preparing the terminal) and a card payment on it from checkout, against the
 * terminal stand-in; the branches: no terminal found, a terminal dropping off during a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuraSetupTest {

    private Application app;
    private MainActivity home;

    private static final String TERMINAL_MERCHANT = "terminal@salon.example";
    /**
     * Static so the one server started in the BeforeClass method serves every test; transactions
     * from earlier tests stay listed, which is why each test uses its own invoice number.
     */
    private static PaymentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PaymentHost.start();
        server.addMerchant(TERMINAL_MERCHANT, PASSWORD, "MT9K4", "Nails Deluxe", "AU", "AUD");
        server.enableTerminal(TERMINAL_MERCHANT);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Scanning and connecting need these runtime permissions, and the adapter is switched on
        // so the setup screen can start a scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(TERMINAL_MERCHANT);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_log_in).performClick();
        // nextStarted takes the activity the login started; building it gives the home activity
        // that later opens setup.
        home = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }

    private MiuraSetupActivity openSetup() {
        return Robolectric.buildActivity(MiuraSetupActivity.class, MiuraSetupActivity.getIntent(home, false)).setup().get();
    }

    private static String message(MiuraSetupActivity setup) {
        return ((TextView) setup.findViewById(R.id.miura_message)).getText().toString();
    }

    /** Pairs the terminal from the setup screen: discovery finds it, the merchant confirms on it. */
    private MiuraSetupActivity pair(MiuraTerminalDevice terminal) {
        final MiuraSetupActivity setup = openSetup();
        // The terminal is brought into range only once a scan is running, so discovery reports it.
        waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        ReaderRadio.terminalInRange(terminal);
        // The confirmation text carries "M010" for both terminal names used in this class; the
        // terminal confirms only after that text is shown.
        waitUntil(() -> message(setup).equals(setup.getString(R.string.miura_setup_confirm_pairing, "M010")));
        ReaderRadio.confirmPairing(terminal);
        final ListView terminals = setup.findViewById(R.id.miura_terminals);
        // One row in the terminal list marks pairing and preparation as finished.
        waitUntil(() -> terminals.getAdapter() != null && terminals.getAdapter().getCount() == 1);
        return setup;
    }

    @Test
    public void pairingATerminalMakesItTheDefaultTerminal() {
        MiuraTerminalDevice terminal = MiuraTerminalDevice.switchOn("Miura-010123", "00:AA:BB:CC:01:23");
        MiuraSetupActivity setup = pair(terminal);

        ListView terminals = setup.findViewById(R.id.miura_terminals);
        // Pairing prepares the terminal, stores its address as the default device and lists it as
        // the default in row 0, and the screen ends with RESULT_OK.
        assertTrue(terminal.isPrepared());
        assertEquals(terminal.address, CoreState.Instance().get(AdyenLibManager.class).getAddressDefaultDevice());
        assertEquals(setup.getString(R.string.miura_setup_default_terminal, terminal.name), terminals.getAdapter().getItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // Switched off so this terminal's address is not left active for later tests.
        MiuraTerminalDevice.switchOff(terminal.address);
    }

    /** A card payment of 42.50 started the way checkout starts it, up to the server's screens. */
    private CheckoutAPIDrivenPageActivity payByCard(String invoice) {
        // The extras match what checkout sends; 42.50 AUD reaches the terminal as 4250 minor
        // units.
        Intent pay = new Intent(app, LoadSumUpPaymentsActivity.class).putExtra("total-amount", 42.50)
                .putExtra("currency", "AUD").putExtra("title", "Gel nails").putExtra("foreign-tx-id", invoice);
        LoadSumUpPaymentsActivity load = Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, pay).setup().get();
        final CheckoutAPIDrivenPageActivity checkout = Robolectric.buildActivity(CheckoutAPIDrivenPageActivity.class, nextStarted(load)).setup().get();
        waitUntil(() -> shown(checkout) instanceof PaymentOptionsFragment);
        ListView options = (ListView) shown(checkout).getView();
        // Row 0 of the payment options starts the card payment on the terminal.
        options.performItemClick(options.getChildAt(0), 0, 0);
        return checkout;
    }

    private static Fragment shown(CheckoutAPIDrivenPageActivity checkout) {
        // Checkout keeps its current screen as the fragment tagged "checkout", so tests follow the
        // flow by that fragment's class.
        return checkout.getSupportFragmentManager().findFragmentByTag("checkout");
    }

    private PaymentServer.Transaction transactionOf(String invoice) {
        // Returns the first transaction with the invoice as its foreign id, or null when the
        // server has none.
        for (PaymentServer.Transaction tx : server.getTransactions()) {
            if (invoice.equals(tx.foreignTransactionId)) {
                return tx;
            }
        }
        return null;
    }

    /** The merchant takes cards on the terminal and has it paired. */
    private MiuraTerminalDevice terminalMerchant() {
        // Preference 4 selects the terminal reader; the wait ends once the user model reports
        // ReaderType.MIURA_ADYEN_READER, before any terminal is paired.
        rpcManager.Instance().postAction(new rpcActionUpdateDetails().setCheckoutPreferenceId(4));
        waitUntil(() -> CoreState.Instance().get(UserModel.class).getSelectedReaderType() == ReaderType.MIURA_ADYEN_READER);
        MiuraTerminalDevice terminal = MiuraTerminalDevice.switchOn("Miura-010777", "00:AA:BB:CC:07:77");
        pair(terminal);
        return terminal;
    }

    @Test
    public void paymentOnTheDefaultTerminalCompletes() {
        MiuraTerminalDevice terminal = terminalMerchant();
        // The card is set on the terminal before the payment starts, so it is ready as soon as the
        // terminal asks for it.
        terminal.presentCard("**** 4242", false);
        final CheckoutAPIDrivenPageActivity checkout = payByCard("INV-3001");

        waitUntil(() -> shown(checkout) instanceof ReceiptFragment);
        assertEquals(1, terminal.getPayments().size());
        // 42.50 in minor units is 4250, recorded as a single approved payment.
        assertEquals(4250, terminal.getPayments().get(0).amountMinorUnits);
        assertEquals("APPROVED", terminal.getPayments().get(0).status);
        assertEquals("SUCCESSFUL", transactionOf("INV-3001").getStatus());
    }

    @Test
    public void signatureCardShowsTheSignatureScreenAndTheSignedPaymentIsSaved() {
        MiuraTerminalDevice terminal = terminalMerchant();
        terminal.presentCard("**** 4242", false);
        // The card asks for a signature, so checkout shows the signature screen before the
        // receipt.
        terminal.askSignature("424242", "J SMITH");
        final CheckoutAPIDrivenPageActivity checkout = payByCard("INV-3003");
        // Waits for both the fragment and its confirm view, so the clicks below find the view.
        waitUntil(() -> shown(checkout) instanceof SignatureFragment && checkout.findViewById(R.id.confirm_text) != null);

        View pad = checkout.findViewById(R.id.signature_widget_view);
        // Down, move and up strokes draw a line on the pad, giving a signature that the terminal
        // and the server then both hold.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        checkout.findViewById(R.id.confirm_text).performClick();
        waitUntil(() -> shown(checkout) instanceof ReceiptFragment);

        assertEquals("APPROVED", terminal.getPayments().get(0).status);
        assertTrue(terminal.getPayments().get(0).signature.length > 0);
        assertEquals("SUCCESSFUL", transactionOf("INV-3003").getStatus());
        assertTrue(transactionOf("INV-3003").getSignature() != null);
    }

    @Test
    public void leavingTheSignatureScreenBeforeTheCoBrandingLogoArrivesKeepsTheApp() throws Exception {
        // The latch holds back the logo's HTTP answer until the checkout is destroyed, so the
        // image arrives after the screen is gone.
        final CountDownLatch left = new CountDownLatch(1);
        final byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        // Port 0 lets the server take any free port, which getHostAndPort reads back for the URL.
        LocalHttpServer images = new LocalHttpServer(0).mount("/logo.png", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            LocalHttpServer.send(exchange, 200, "image/png", png);
        }).start();
        final String logo = "http://" + images.getHostAndPort() + "/logo.png";
        MiuraTerminalDevice terminal = terminalMerchant();
        // Adds a branding logo for the signature screen whose xhdpi image is the delayed URL, so
        // opening that screen starts the load.
        CoreState.Instance().get(UserModel.class).getBrandingLogos().add(JsonHelperFactory.getParser().parseModel(
                "{\"usage\": \"signature_android\", \"images\": {\"xhdpi\": \"" + logo + "\"}}", BrandingLogo.class));
        terminal.presentCard("**** 4242", false);
        terminal.askSignature("424242", "J SMITH");
        // The same steps as payByCard, done inline to keep the ActivityController so the activity
        // can be destroyed later.
        Intent pay = new Intent(app, LoadSumUpPaymentsActivity.class).putExtra("total-amount", 42.50)
                .putExtra("currency", "AUD").putExtra("title", "Gel nails").putExtra("foreign-tx-id", "INV-3004");
        LoadSumUpPaymentsActivity load = Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, pay).setup().get();
        ActivityController<CheckoutAPIDrivenPageActivity> controller = Robolectric.buildActivity(CheckoutAPIDrivenPageActivity.class, nextStarted(load)).setup();
        final CheckoutAPIDrivenPageActivity checkout = controller.get();
        waitUntil(() -> shown(checkout) instanceof PaymentOptionsFragment);
        ListView options = (ListView) shown(checkout).getView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        waitUntil(() -> shown(checkout) instanceof SignatureFragment && checkout.findViewById(R.id.confirm_text) != null);

        View pad = checkout.findViewById(R.id.signature_widget_view);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        checkout.findViewById(R.id.confirm_text).performClick();
        waitUntil(() -> shown(checkout) instanceof ReceiptFragment);
        // Skipping the receipt finishes checkout; the controller then runs pause, stop and destroy
        // before the latch releases the logo.
        checkout.findViewById(R.id.receipt_btn_skip).performClick();
        assertTrue(checkout.isFinishing());
        controller.pause().stop().destroy();
        left.countDown();
        // A cached bitmap for the URL shows the late load completed; the sleep and the main-looper
        // idle then let any callback it posted run against the destroyed screen, and the test
        // passes if none throws.
        waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(logo, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        images.stop();
    }

    @Test
    public void terminalDroppingOffDuringThePaymentFailsIt() {
        MiuraTerminalDevice terminal = terminalMerchant();
        terminal.presentCard("**** 4242", false);
        // The terminal drops during the next payment, so checkout ends on the failed screen, the
        // terminal records no payment and the server marks the transaction FAILED.
        terminal.dropDuringNextPayment();
        final CheckoutAPIDrivenPageActivity checkout = payByCard("INV-3002");

        waitUntil(() -> shown(checkout) instanceof TxFailedFragment);
        assertTrue(terminal.getPayments().isEmpty());
        assertEquals("FAILED", transactionOf("INV-3002").getStatus());
    }

    @Test
    public void noTerminalFoundIsShownWithARetry() {
        final MiuraSetupActivity setup = openSetup();
        waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Ending discovery with no terminal in range brings up the no-terminal message; the action
        // button then restarts the scan and the message switches to scanning.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitUntil(() -> message(setup).equals(setup.getString(R.string.miura_setup_no_terminal_found)));
        setup.findViewById(R.id.miura_action).performClick();
        waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(setup.getString(R.string.miura_setup_scanning), message(setup));
    }
}
