/*
 * Runs a card payment through a Bluetooth card reader, leaving the flow to AdyenCheckoutPresenter
 * and rendering its callbacks. onCreate requires a Bluetooth adapter, logs the paired devices, and
 * builds the presenter with a UI that switches between a progress animation, reader instructions
 * and a not-found panel with retry and cancel. Lifecycle events go to the presenter. Results from
 * the Bluetooth or reader-setup requests either reset the cancel state or leave the screen. The
 * presenter exists only after onCreate, and its callbacks use views found in onCreateView.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.adyen.PaymentProgressState;
import com.fenvevo.adyenui.PaylevenTools;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.presenter.AdyenCheckoutPresenter;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Activities.MiuraSetupActivity;
import com.fenvevo.merchant.util.LogUtils;

import icepick.State;

import java.util.Iterator;
import java.util.Set;

public class AdyenCheckoutFragment extends CheckoutFragment {

    /**
     * Request code for the system prompt to enable Bluetooth; onActivityResult treats it the same
     * as SETUP_DEVICE_REQUEST_CODE.
     */
    private static final int REQUEST_BLUETOOTH_ACTIVITY_PERMISSION = 1;

    private static final int SETUP_DEVICE_REQUEST_CODE = 1002;

    @State
    Screen mScreenData;

    /**
     * Not part of the saved state; onCreate reads its readers to build the presenter, so it must
     * be set by then.
     */
    FlowState mFlowState;

    private ViewGroup mPaymentProgressStateView;

    private LinearLayout mStatusContainer;

    private ImageView mStatusImageView;

    private TextView mStatusTextView;

    private TextView mReaderInstruction;

    private Button mCancelButton;

    private Button mRetryButton;

    private AdyenCheckoutPresenter mAdyenPresenter;

    public static AdyenCheckoutFragment newInstance(final Screen screenData, final FlowState flowState) {
        // Hands both arguments to the fragment builder; onCreate reads them back through
        // injectArguments.
        return AdyenCheckoutFragmentBuilder.newAdyenCheckoutFragment(flowState, screenData);
    }

    @Override
    public String getTitle() {
        return mScreenData != null ? mScreenData.getTitle() : null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the presenter is built, since that step reads mFlowState.
        AdyenCheckoutFragmentBuilder.injectArguments(this);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Throws instead of continuing, so checkout cannot open on a device without Bluetooth.
        if (bluetoothAdapter == null) {
            // This device doesn't have bluetooth - raise exception
            throw new IllegalStateException("Default bluetooth adapter is null. This device doesn't have Bluetooth");
        } else {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            String rawPairedDeviceString = "";
            Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
            while (iterator.hasNext()) {
                // Each name is followed by ", ", so devices A and B give "A, B, " and no paired
                // devices give an empty string.
                rawPairedDeviceString += iterator.next().getName() + ", ";
            }
            // Sent whether or not Bluetooth is switched on, because the enabled flag is part of
            // the log line.
            LogUtils.sendLogToBackend(LogUtils.ADYEN_LOG + "#checkout#starting#paired_devices#"+rawPairedDeviceString+"#btle_enable#"+bluetoothAdapter.isEnabled());
        }

        // Hides the home and up affordances; it casts the host to AppCompatActivity and needs its
        // support action bar.
        setUpActionBar();

        AdyenCheckoutPresenter.AdyenCheckoutUI adyenCheckoutUI = new AdyenCheckoutPresenter.AdyenCheckoutUI() {
            @Override
            public void requestBluetoothPermission() {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The answer arrives in onActivityResult under
                // REQUEST_BLUETOOTH_ACTIVITY_PERMISSION.
                startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ACTIVITY_PERMISSION);
            }

            @Override
            public void showNoDeviceFound(String readerId) {
                //The fragment may already be detached when this callback arrives.
                if (getActivity() == null) {
                    LogUtils.sendLogToBackend(LogUtils.ADYEN_LOG + "#showNoDeviceFound#AdyenCheckoutFragmentNotAttached");
                    return;
                }

                // Retry reruns the presenter's resume path and swaps the not-found panel back for
                // the progress animation and reader instruction.
                mRetryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdyenPresenter.onViewResumed();
                        mCancelButton.setVisibility(View.GONE);
                        mRetryButton.setVisibility(View.GONE);
                        mStatusContainer.setVisibility(View.GONE);
                        mPaymentProgressStateView.setVisibility(View.VISIBLE);
                        mReaderInstruction.setVisibility(View.VISIBLE);
                    }
                });
                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel leaves handling of the failed reader preparation to the
                        // presenter.
                        mAdyenPresenter.onDevicePreparationFailed();
                    }
                });

                mStatusImageView.setImageResource(R.drawable.sumup_setup_power_on);
                // readerId is inserted into the not-found message.
                mStatusTextView.setText(getString(R.string.sumup_miura_terminal_not_found, readerId));
                mCancelButton.setVisibility(View.VISIBLE);
                mRetryButton.setVisibility(View.VISIBLE);
                mStatusContainer.setVisibility(View.VISIBLE);
                mPaymentProgressStateView.setVisibility(View.GONE);
                mReaderInstruction.setVisibility(View.GONE);
            }

            @Override
            public void startDeviceSetup() {
                Intent intent = MiuraSetupActivity.getIntent(getActivity(), true);
                // The setup result returns under SETUP_DEVICE_REQUEST_CODE and is handled together
                // with the Bluetooth request.
                startActivityForResult(intent, SETUP_DEVICE_REQUEST_CODE);
            }

            @Override
            public void showPrepareDevice() {
                PaylevenTools.showDevicePreparation(getActivity(), mPaymentProgressStateView);
                mReaderInstruction.setText(getString(R.string.sumup_connecting_miura_terminal));
            }

            @Override
            public void showPaymentStarting() {
                mReaderInstruction.setText(getString(R.string.sumup_checkout_in_progress));
            }

            @Override
            public void updatePaymentProgress(PaymentProgressState paymentProgressState) {
                // The state's enum name selects which animation is shown.
                PaylevenTools.showPaymentProgressAnimation(getActivity(), mPaymentProgressStateView, paymentProgressState.name());
                String progressText = getProgressText(paymentProgressState);
                // States that have no text in getProgressText leave the previous instruction on
                // screen.
                if (progressText != null) {
                    mReaderInstruction.setText(progressText);
                }
            }

            @Override
            public void showPaymentSuccessful() {
                mReaderInstruction.setText(getString(R.string.L10N_App_Processing));
            }
        };

        // Created here, before onCreateView runs, so every lifecycle method and callback depends
        // on onCreate having completed.
        mAdyenPresenter = new AdyenCheckoutPresenter(adyenCheckoutUI, mFlowState.getReaders());
    }

    private void setUpActionBar() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_adyen_checkout, container, false);
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mAdyenPresenter.onViewAttached();
        // Shown after the presenter attaches, so the screen opens in the STARTED state.
        PaylevenTools.showPaymentProgressAnimation(getActivity(), mPaymentProgressStateView, PaymentProgressState.STARTED.name());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The retry button reuses this same call to restart the flow.
        mAdyenPresenter.onViewResumed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onViewAttached in onStart.
        mAdyenPresenter.onViewDetached();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String.format("onActivityResult() - Request Code %s - Result Code %s ", requestCode, resultCode);
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_BLUETOOTH_ACTIVITY_PERMISSION || requestCode == SETUP_DEVICE_REQUEST_CODE) {
            // RESULT_OK means bluetooth was enabled or the device setup finished; anything else leaves the screen.
            if (resultCode == Activity.RESULT_OK) {
                //resume transaction in case it was cancelled
                mAdyenPresenter.resetCancel();
            } else {
                // Any other result, such as declining to enable Bluetooth or an unfinished setup,
                // leaves checkout through the activity's back handling.
                getActivity().onBackPressed();
            }
        }
    }

    private String getProgressText(PaymentProgressState paymentProgressState) {
        String progress = null;
        // Any state not listed here leaves progress null.
        switch (paymentProgressState) {
            case CARD_INSERTED:
                progress = getString(R.string.checkout_reading_card);
                break;
            case PIN_ENTERED:
                progress = getString(R.string.sumup_checkout_pin_entered);
                break;
            case REQUEST_ENTER_PIN:
                progress = getString(R.string.sumup_checkout_enter_pin);
                break;
            case REQUEST_INSERT_CARD:
                progress = getString(R.string.sumup_checkout_insert_card);
                break;
            case REQUEST_PRESENT_CARD:
                progress = getString(R.string.sumup_checkout_present_card);
                break;
            case REQUEST_SWIPE_CARD:
                progress = getString(R.string.L10N_CardCheckout_SwipeCard);
                break;
            case STARTED:
                progress = getString(R.string.sumup_checkout_in_progress);
                break;
        }

        return progress;
    }

    @Override
    public boolean handleOnBackPressed() {
        // While a transaction runs this returns true without cancelling; otherwise it asks the
        // presenter to cancel with the backend and returns false.
        if (mAdyenPresenter.isTransactionRunning()) {
            return true;
        } else {
            mAdyenPresenter.setCancelWithBackend();
            return false;
        }
    }

    @Override
    public void handleActivityOnPause() {
        // Pausing reaches the presenter only through this method; the fragment has no onPause
        // override.
        mAdyenPresenter.onViewPaused();
    }

    private void findViews(final View view) {
        // The presenter callbacks use these views, so they stay null until onCreateView has run.
        mPaymentProgressStateView = (ViewGroup) view.findViewById(R.id.container_animation);
        mStatusContainer = (LinearLayout) view.findViewById(R.id.container_status);
        mStatusImageView = (ImageView) view.findViewById(R.id.iv_status);
        mStatusTextView = (TextView) view.findViewById(R.id.tv_status);
        mReaderInstruction = (TextView) view.findViewById(R.id.reader_instruction);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mRetryButton = (Button) view.findViewById(R.id.retry_button);
    }
}
