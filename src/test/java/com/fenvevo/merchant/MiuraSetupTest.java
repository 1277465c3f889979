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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevo.merchant.support.PaymentHost;
import com.fenvevo.merchant.support.ReaderRadio;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.MainActivity;
import com.fenvevo.merchant.ui.Activities.MiuraSetupActivity;

import net.tapnail.host.terminal.MiuraTerminalDevice;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J39: pairing a Miura card terminal from its setup screen (Adyen registration, Bluetooth
 * discovery, pairing, preparing the terminal) against the terminal stand-in; the branch: no
 * terminal found.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuraSetupTest {

    private Application app;
    private MainActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        PaymentHost.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_log_in).performClick();
        home = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }

    private MiuraSetupActivity openSetup() {
        return Robolectric.buildActivity(MiuraSetupActivity.class, MiuraSetupActivity.getIntent(home, false)).setup().get();
    }

    private static String message(MiuraSetupActivity setup) {
        return ((TextView) setup.findViewById(R.id.miura_message)).getText().toString();
    }

    @Test
    public void pairingATerminalMakesItTheDefaultTerminal() {
        MiuraTerminalDevice terminal = MiuraTerminalDevice.switchOn("Miura-010123", "00:AA:BB:CC:01:23");
        final MiuraSetupActivity setup = openSetup();
        waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        ReaderRadio.terminalInRange(terminal);
        waitUntil(() -> message(setup).equals(setup.getString(R.string.miura_setup_confirm_pairing, "M010")));
        ReaderRadio.confirmPairing(terminal);

        final ListView terminals = setup.findViewById(R.id.miura_terminals);
        waitUntil(() -> terminals.getAdapter() != null && terminals.getAdapter().getCount() == 1);
        assertTrue(terminal.isPrepared());
        assertEquals(terminal.address, CoreState.Instance().get(AdyenLibManager.class).getAddressDefaultDevice());
        assertEquals(setup.getString(R.string.miura_setup_default_terminal, terminal.name), terminals.getAdapter().getItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        MiuraTerminalDevice.switchOff(terminal.address);
    }

    @Test
    public void noTerminalFoundIsShownWithARetry() {
        final MiuraSetupActivity setup = openSetup();
        waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitUntil(() -> message(setup).equals(setup.getString(R.string.miura_setup_no_terminal_found)));
        setup.findViewById(R.id.miura_action).performClick();
        waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(setup.getString(R.string.miura_setup_scanning), message(setup));
    }
}
