/*
 * The view half of a presenter/view pair. MiuraSetupPresenter drives the setup and calls the
 * MiuraSetupDeviceUI methods here, which switch one message, a spinner, one action button and a
 * terminal list between states. Back, the Bluetooth-enable answer, the list taps and the action
 * buttons all go to the presenter, which closes the screen by calling finishSetup. mShownTerminals
 * keeps the listed terminals in row order, so a tapped position maps back to its terminal.
 */
package com.fenvevo.merchant.ui.Activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevo.adyen.AdyenClient;
import com.fenvevo.adyen.AdyenError;
import com.fenvevo.adyen.MiuraTerminal;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.presenter.MiuraSetupPresenter;
import com.fenvevo.merchant.tracking.EventTracker;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The card terminal setup screen, run by MiuraSetupPresenter: finds and pairs a Miura terminal,
 * lists the paired ones; choosing one makes it the default terminal payments run on (a long
 * press forgets it). Started from checkout it ends with RESULT_OK once a terminal is set up.
 */
public class MiuraSetupActivity extends SumUpBaseActivity implements MiuraSetupPresenter.MiuraSetupDeviceUI {

    /**
     * A boolean extra that is read from the intent on each check. An intent without it counts as
     * opened from settings.
     */
    private static final String EXTRA_CALLED_FROM_CHECKOUT = "called_from_checkout";
    /**
     * The request code for the system Bluetooth-enable dialog, matched again in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;

    @Inject
    EventTracker mTracker;

    private MiuraSetupPresenter mPresenter;
    private TextView mMessage;
    private View mProgress;
    private ListView mTerminals;
    private Button mAction;
    /**
     * The terminals in the list, in adapter order. Click positions index into it, so it is
     * replaced together with the adapter.
     */
    private ArrayList<MiuraTerminal> mShownTerminals = new ArrayList<>();

    public static Intent getIntent(Activity activity, boolean calledFromCheckout) {
        return new Intent(activity, MiuraSetupActivity.class).putExtra(EXTRA_CALLED_FROM_CHECKOUT, calledFromCheckout);
    }

    private boolean isCalledFromCheckout() {
        return getIntent().getBooleanExtra(EXTRA_CALLED_FROM_CHECKOUT, false);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        CoreState.Instance().inject(this);
        setContentView(R.layout.activity_miura_setup);
        mMessage = findViewById(R.id.miura_message);
        mProgress = findViewById(R.id.miura_progress);
        mTerminals = findViewById(R.id.miura_terminals);
        mAction = findViewById(R.id.miura_action);
        // Tapping a row asks the presenter to make that terminal the default, by its address.
        // Success is reported back to the presenter, and an error switches the screen to the retry
        // state.
        mTerminals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.setDefaultDevice(mShownTerminals.get(position).getAddress(), new AdyenClient.DefaultDeviceSelectionListener() {
                    @Override
                    public void onDefaultDeviceSelected() {
                        mPresenter.onSetDefaultSuccessful();
                    }

                    @Override
                    public void onError(AdyenError error) {
                        showRecoverableError();
                    }
                });
            }
        });
        // A long press forgets the terminal by its name rather than its address. Returning true
        // consumes the press, so no click follows it.
        mTerminals.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.forgetDevice(mShownTerminals.get(position).getName());
                return true;
            }
        });
        // The listeners above read mPresenter only when they fire, so creating it after them is
        // enough. Calling init starts the flow.
        mPresenter = new MiuraSetupPresenter(this, isCalledFromCheckout());
        mPresenter.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same screen is tracked under two paths, depending on whether checkout or settings
        // opened it.
        mTracker.screen(isCalledFromCheckout() ? "/checkout/miura_setup" : "/settings/miura_setup");
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly: the presenter decides, and it closes the
        // screen through finishSetup.
        mPresenter.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth request is handled. If Bluetooth was turned on, init runs again; if
        // the request was refused or cancelled, the setup ends.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                mPresenter.init();
            } else {
                mPresenter.finish();
            }
        }
    }

    /**
     * Every state passes through here, and each call hides the terminal list, so only
     * updatePairedDeviceList shows it again. An action of 0 means no button. Otherwise the button
     * takes this text and listener, replacing the previous ones.
     */
    private void show(int message, boolean running, int action, View.OnClickListener onAction) {
        mMessage.setText(message);
        mProgress.setVisibility(running ? View.VISIBLE : View.GONE);
        mTerminals.setVisibility(View.GONE);
        mAction.setVisibility(action == 0 ? View.GONE : View.VISIBLE);
        if (action != 0) {
            mAction.setText(action);
            mAction.setOnClickListener(onAction);
        }
    }

    /**
     * This retry passes true to attemptConnection, while the retry on the no-terminal-found state
     * passes false.
     */
    private final View.OnClickListener mRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.attemptConnection(true);
        }
    };

    @Override
    public void showSetupSuccessful() {
        // The result is set before either branch, so a caller from settings also receives
        // RESULT_OK once the screen finishes.
        setResult(RESULT_OK);
        if (isCalledFromCheckout()) {
            mPresenter.finish();
            return;
        }
        // back to the paired terminals, the new one among them
        mPresenter.init();
    }

    @Override
    public void showUnrecoverableError() {
        show(R.string.miura_setup_unrecoverable_error, false, 0, null);
    }

    @Override
    public void showSetupInProgress() {
        show(R.string.miura_setup_in_progress, true, 0, null);
    }

    @Override
    public void showRecoverableError() {
        show(R.string.miura_setup_recoverable_error, false, R.string.pp_setup_try_again, mRetry);
    }

    @Override
    public void showPairingOnTerminalRequested(MiuraTerminal.Type deviceType) {
        // Only the message text changes. The spinner, button and list keep whatever the previous
        // state left.
        mMessage.setText(getString(R.string.miura_setup_confirm_pairing, deviceType.name()));
    }

    @Override
    public void showBluetoothScanRunning() {
        show(R.string.miura_setup_scanning, true, 0, null);
    }

    @Override
    public void showPairedDeviceList(ArrayList<MiuraTerminal> pairedMiuraTerminal) {
        // show hides the list, so the list has to be filled and shown after it, not before. The
        // add button reuses the retry listener.
        show(R.string.miura_setup_choose_terminal, false, R.string.miura_setup_add_terminal, mRetry);
        updatePairedDeviceList(pairedMiuraTerminal);
    }

    @Override
    public void showNoDeviceFound() {
        show(R.string.miura_setup_no_terminal_found, false, R.string.pp_setup_try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.attemptConnection(false);
            }
        });
    }

    @Override
    public void updatePairedDeviceList(ArrayList<MiuraTerminal> pairedTerminals) {
        // A copy is kept, so later changes to the list passed in cannot shift the click positions.
        mShownTerminals = new ArrayList<>(pairedTerminals);
        ArrayList<String> names = new ArrayList<>();
        for (MiuraTerminal terminal : pairedTerminals) {
            // The default terminal's name is wrapped in the miura_setup_default_terminal string,
            // and the others show their plain name.
            names.add(terminal.isDefault() ? getString(R.string.miura_setup_default_terminal, terminal.getName()) : terminal.getName());
        }
        mTerminals.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        mTerminals.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishSetup() {
        finish();
    }

    @Override
    public void requestBluetoothPermission() {
        // Asks the system to turn Bluetooth on. The answer arrives in onActivityResult with
        // REQUEST_ENABLE_BLUETOOTH.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
    }
}
