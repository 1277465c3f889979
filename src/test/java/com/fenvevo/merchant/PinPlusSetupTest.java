/*
 * Drives PinPlusSetupActivity under Robolectric through reader setup over Bluetooth Smart and over
 * the audio cable, a firmware update, its failure branches, and a card payment. The reader object
 * and local payment and firmware servers answer on the other side. startServer runs once per class
 * and registers the cable merchant on the shared payment server. Before each test, setUp grants
 * the Bluetooth permissions, enables the adapter, logs in as the default merchant and creates a
 * fresh reader. Each step that waits on a server answer or a reader callback is polled with
 * waitUntil, which idles the main looper. The assertions check the reader's loaded files and
 * firmware version, the stored preferences and the activity's result.
 */
package com.fenvevo.merchant;

import static com.fenvevo.merchant.support.PaymentHost.EMAIL;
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
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateDetails;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.support.PaymentHost;
import com.fenvevo.merchant.support.ReaderRadio;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.ui.Fragments.PinPlusConnectionSuccessFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusFirmwareUploadFailedFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.merchant.ui.Fragments.PaymentOptionsFragment;
import com.fenvevo.merchant.ui.Fragments.PinPlusSupportFragment;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import net.tapnail.host.firmware.FirmwareServer;
import net.tapnail.host.payment.PaymentServer;
import net.tapnail.host.reader.AudioJackLink;
import net.tapnail.host.reader.PinPlusReaderStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PIN+ reader setup over Bluetooth Smart and over the audio cable (with its speed negotiation)
 * against the stand-in reader, and its firmware update from the firmware server replacement; the
 * branches: no reader found, a damaged firmware file, a reader dropping off during the update, a
 * negotiation the reader never answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPlusSetupTest {

    private Application app;
    /**
     * Fetched again in every setUp through ReaderRadio.firmwareServer, which calls clear on the
     * shared server, so requests and updates from earlier tests are not seen here.
     */
    private FirmwareServer firmware;
    /**
     * Replaced before each test; the Bluetooth setup test swaps in another reader before scanning,
     * and chooseReader puts whichever one is current in range.
     */
    private PinPlusReaderStandIn reader;

    /**
     * Registered in startServer next to PaymentHost's default merchant, and the only account here
     * with the cable reader enabled.
     */
    private static final String CABLE_MERCHANT = "cable@salon.example";
    /**
     * Kept so the speed negotiation test can destroy the first cable setup and build a second
     * activity from the same intent.
     */
    private ActivityController<PinPlusSetupActivity> cableSetup;

    @BeforeClass
    public static void startServer() throws Exception {
        // PaymentHost.start creates the server only on its first call and returns the same
        // instance after that, so this class adds its merchant to the shared server.
        PaymentServer server = PaymentHost.start();
        server.addMerchant(CABLE_MERCHANT, PASSWORD, "MG5C8", "Salon Cable", "AU", "AUD");
        server.enableCableReader(CABLE_MERCHANT);
    }

    @Before
    public void setUp() throws Exception {
        firmware = ReaderRadio.firmwareServer();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the setup starts with location and Bluetooth
        // scan/connect permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Robolectric reports Bluetooth LE support and an enabled adapter only after these two
        // calls.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        logIn(EMAIL);
        // Starts at firmware 1.0.2, below the 1.1.0 that publishUpdate offers; the failed-update
        // tests check that it is still 1.0.2 afterwards.
        reader = new PinPlusReaderStandIn("PIN+ Air 4711", "00:11:22:33:47:11", "SN4711", "1.0.2");
    }

    private void logIn(String email) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_log_in).performClick();
        // Returns only once the login screen has started its next activity, which happens after
        // the server has answered the login; that next activity is never built.
        nextStarted(login);
    }

    private PinPlusSetupActivity startSetup(ReaderType type) {
        // Always Bluetooth Smart; the cable tests build their own intent with
        // ConnectionMode.CABLE.
        Intent intent = PinPlusSetupActivity.getIntent(app, type, ConnectionMode.BLUETOOTH_SMART);
        return Robolectric.buildActivity(PinPlusSetupActivity.class, intent).setup().get();
    }

    /** Puts the reader in reach of the scan, waits for the list and chooses the reader. */
    private void chooseReader(final PinPlusSetupActivity setup) {
        // inRange delivers a result only to scan callbacks registered at that moment, so it runs
        // after startSetup has built the activity.
        ReaderRadio.inRange(reader);
        waitUntil(() -> setup.getCurrentFragment() instanceof PinPlusSelectBtSmartDiscoveryFragment);
        ListView list = setup.getCurrentFragment().getView().findViewById(R.id.pp_step_list);
        // Exactly one entry, the reader just put in range; position 0 is then that reader.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
    }

    private static void waitForStep(final PinPlusSetupActivity setup, final Class<? extends Fragment> step) {
        waitUntil(() -> step.isInstance(setup.getCurrentFragment()));
    }

    /** The merchant pays with a PIN+ Air (the reader type reconnects after the update use). */
    private void selectAirReader() {
        // Preference id 2 is sent to the server; the wait below passes only once the refreshed
        // user model reports PINPLUS_AIR.
        rpcManager.Instance().postAction(new rpcActionUpdateDetails().setCheckoutPreferenceId(2));
        waitUntil(() -> CoreState.Instance().get(UserModel.class).getSelectedReaderType() == ReaderType.PINPLUS_AIR);
    }

    private void publishUpdate(boolean damaged) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] core = new byte[2500];
        // (byte) i wraps every 256 values, so the 2500 bytes cycle through 0..127 and -128..-1;
        // for example i = 200 gives -56.
        for (int i = 0; i < core.length; i++) {
            core[i] = (byte) i;
        }
        // LinkedHashMap keeps insertion order, so core.bin is published before app.bin.
        files.put("core.bin", core);
        files.put("app.bin", "version=1.1.0\nreader application".getBytes(StandardCharsets.UTF_8));
        // The damaged flag is passed to the firmware server; with true, the update must fail
        // before any file reaches the reader.
        firmware.publish("PINPLUS_AIR", "1.1.0", "Faster contactless.", damaged, files);
    }

    @Test
    public void setupOverBluetoothFindsTheReaderAndStoresTheConnectionMode() {
        // Firmware 2.0.1 here tells it apart from the default reader's 1.0.2 in the success
        // message checked below.
        reader = new PinPlusReaderStandIn("PIN+ 0815", "00:11:22:33:08:15", "SN0815", "2.0.1");
        PinPlusSetupActivity setup = startSetup(ReaderType.PINPLUS_GMX);
        chooseReader(setup);
        waitForStep(setup, PinPlusConnectionSuccessFragment.class);

        TextView message = setup.getCurrentFragment().getView().findViewById(R.id.pp_step_message);
        // The message text is also the assertion message, so a failure shows what the success step
        // actually said.
        assertTrue(message.getText().toString(), message.getText().toString().contains("2.0.1"));
        assertEquals(ConnectionMode.BLUETOOTH_SMART, CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode());
        assertEquals(reader.address, CoreState.Instance().getUserPreferences().getPinPlusGmxBtSmartAddress());
        // The success step's action button ends the setup, which must finish with RESULT_OK.
        setup.getCurrentFragment().getView().findViewById(R.id.pp_step_action).performClick();
        waitUntil(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    /** Sets up the PIN+ Air and accepts the update the setup offers. */
    private PinPlusSetupActivity startUpdate() {
        PinPlusSetupActivity setup = startSetup(ReaderType.PINPLUS_AIR);
        chooseReader(setup);
        // Polls until the latest dialog is showing and its positive button (android.R.id.button1)
        // is visible, because the update offer only appears after the reader has connected.
        waitUntil(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            android.view.View ok = dialog == null ? null : dialog.findViewById(android.R.id.button1);
            return ok != null && dialog.isShowing() && ok.getVisibility() == android.view.View.VISIBLE;
        });
        // Accepts the offered update.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        return setup;
    }

    @Test
    public void firmwareUpdateDownloadsAndLoadsTheFiles() {
        selectAirReader();
        publishUpdate(false);
        PinPlusSetupActivity setup = startUpdate();

        // Both conditions are needed: the reader must report 1.1.0 and the setup must have moved
        // on to its success step.
        waitUntil(() -> reader.getFirmwareVersion().equals("1.1.0") && setup.getCurrentFragment() instanceof PinPlusConnectionSuccessFragment);
        assertEquals(2, reader.getLoadedFiles().size());
        // The reader keys each loaded file by reader type, version and file name; 2500 is the
        // length of the core array built in publishUpdate.
        assertEquals(2500, reader.getLoadedFiles().get("PINPLUS_AIR-1.1.0-core.bin").length);
        assertEquals(ConnectionMode.BLUETOOTH_SMART, CoreState.Instance().getUserPreferences().getPinPlusAirConnectionMode());
    }

    /** A merchant paying with a PIN+ GMX on the audio cable plugs it in and sets it up over the cable. */
    private PinPlusSetupActivity startCableSetup() {
        // Replaces the setUp login with the cable merchant's account.
        logIn(CABLE_MERCHANT);
        // Waits for all four checkout preferences to load, so the id 5 posted next applies to a
        // fully loaded user model.
        waitUntil(() -> CoreState.Instance().get(UserModel.class).getCheckoutPreferences().size() == 4);
        rpcManager.Instance().postAction(new rpcActionUpdateDetails().setCheckoutPreferenceId(5));
        waitUntil(() -> CoreState.Instance().get(UserModel.class).getSelectedReaderType() == ReaderType.PINPLUS_GMX);
        // The reader is plugged in before the activity is built, so the cable is already present
        // when setup starts.
        AudioJackLink.plugIn(reader);
        Intent intent = PinPlusSetupActivity.getIntent(app, ReaderType.PINPLUS_GMX, ConnectionMode.CABLE);
        cableSetup = Robolectric.buildActivity(PinPlusSetupActivity.class, intent).setup();
        return cableSetup.get();
    }

    private int storedDivider(String name) {
        // Mode 0 is Context.MODE_PRIVATE; if the key was never written, 0 comes back, so a stored
        // divider is always nonzero.
        return app.getSharedPreferences("merchant_preferences", 0).getInt("pinplus_manchester_" + name + "_divider", 0);
    }

    @Test
    public void setupOverTheCableNegotiatesTheSpeedAndStoresIt() {
        // the configuration steps tx 10 -> 4 and rx 12 -> 4 together; the cable carries tx down to 6
        reader.cableCarries(6, 0);
        PinPlusSetupActivity setup = startCableSetup();
        waitForStep(setup, PinPlusConnectionSuccessFragment.class);

        // The speed configuration is fetched from the firmware server during negotiation.
        assertTrue(firmware.getRequests().contains("/man/speed_configuration-android.json"));
        assertEquals(6, storedDivider("tx"));
        assertEquals(8, storedDivider("rx"));
        // The cable mode is stored for the GMX reader, not for the Air reader.
        assertEquals(ConnectionMode.CABLE, CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode());
    }

    @Test
    public void speedNegotiationWithoutAnAnswerEndsTheSetupAndKeepsTheEarlierSpeed() {
        // a first setup negotiates tx 6 and rx 8; a second one meets a cable carrying none of the speeds
        reader.cableCarries(6, 0);
        // The first setup stores tx 6 and rx 8, as in the previous test.
        waitForStep(startCableSetup(), PinPlusConnectionSuccessFragment.class);
        // The first activity is torn down before the second one is built from its intent, so only
        // one setup talks to the reader.
        cableSetup.pause().stop().destroy();
        // A cable carrying only 11 and 13 makes the second negotiation go unanswered.
        reader.cableCarries(11, 13);
        PinPlusSetupActivity setup = Robolectric.buildActivity(PinPlusSetupActivity.class, cableSetup.getIntent()).setup().get();
        // The second setup finishes without a success step.
        waitUntil(setup::isFinishing);
        assertTrue(firmware.getRequests().contains("/man/speed_configuration-android.json"));
        // Both dividers still hold the first run's values, so a failed negotiation leaves the
        // stored speed untouched.
        assertEquals(6, storedDivider("tx"));
        assertEquals(8, storedDivider("rx"));
    }

    @Test
    public void noReaderFoundLeadsToSupportAndThenEndsTheSetup() {
        // chooseReader is never called, so no reader is in range and the scan ends at the support
        // step.
        PinPlusSetupActivity setup = startSetup(ReaderType.PINPLUS_GMX);
        waitForStep(setup, PinPlusSupportFragment.class);
        // trying again scans once more; with still no reader the setup ends
        setup.getCurrentFragment().getView().findViewById(R.id.pp_step_action).performClick();
        waitUntil(setup::isFinishing);
        // Giving up after the second scan reports RESULT_CANCELED, unlike the success path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());
    }

    @Test
    public void damagedFirmwareFileFailsTheUpdateBeforeAnythingIsLoaded() {
        selectAirReader();
        publishUpdate(true);
        PinPlusSetupActivity setup = startUpdate();
        waitForStep(setup, PinPlusFirmwareUploadFailedFragment.class);
        // Nothing loaded and the version still 1.0.2 show that the damaged file was rejected
        // before any transfer.
        assertTrue(reader.getLoadedFiles().isEmpty());
        assertEquals("1.0.2", reader.getFirmwareVersion());
    }

    @Test
    public void readerDroppingOffDuringTheUpdateFailsIt() {
        selectAirReader();
        publishUpdate(false);
        // The reader drops after one block; ReaderRadio then reports a disconnect to the app's
        // GATT callback.
        reader.dropAfterBlocks(1);
        PinPlusSetupActivity setup = startUpdate();
        waitForStep(setup, PinPlusFirmwareUploadFailedFragment.class);
        // A drop mid-transfer leaves no file counted as loaded and the old version in place.
        assertTrue(reader.getLoadedFiles().isEmpty());
        assertEquals("1.0.2", reader.getFirmwareVersion());
    }

    @Test
    public void cardPaymentDetectsTheSetUpReaderAndSendsItsDeviceInfo() {
        selectAirReader();
        // The address and mode of an earlier setup are written straight into the preferences, so
        // the payment connects without running the setup activity.
        CoreState.Instance().getUserPreferences().setPinPlusAirBtSmartAddress(reader.address);
        CoreState.Instance().getUserPreferences().setPinPlusAirConnectionMode(ConnectionMode.BLUETOOTH_SMART);
        ReaderRadio.inRange(reader);
        // total-amount, currency, title and foreign-tx-id are the request the payment screen
        // reads.
        Intent pay = new Intent(app, LoadSumUpPaymentsActivity.class).putExtra("total-amount", 30.0)
                .putExtra("currency", "AUD").putExtra("title", "Manicure").putExtra("foreign-tx-id", "INV-2001");
        LoadSumUpPaymentsActivity load = Robolectric.buildActivity(LoadSumUpPaymentsActivity.class, pay).setup().get();
        // Robolectric does not launch started activities itself, so the checkout is built from the
        // intent LoadSumUpPaymentsActivity started.
        final CheckoutAPIDrivenPageActivity checkout = Robolectric.buildActivity(CheckoutAPIDrivenPageActivity.class, nextStarted(load)).setup().get();
        waitUntil(() -> checkout.getSupportFragmentManager().findFragmentByTag("checkout") instanceof PaymentOptionsFragment);
        // The options fragment's root view is the ListView itself.
        ListView options = (ListView) checkout.getSupportFragmentManager().findFragmentByTag("checkout").getView();
        // The first payment option is chosen.
        options.performItemClick(options.getChildAt(0), 0, 0);

        waitUntil(() -> checkout.getSupportFragmentManager().findFragmentByTag("checkout") instanceof ReceiptFragment);
        // SN4711 is the serial of the reader created in setUp, showing that the payment used the
        // configured reader's device info.
        assertEquals("SN4711", CoreState.Instance().get(ReaderLibManager.class).getCurrentDeviceInfo().getSerialNumber());
    }
}
