package com.fenvevo.merchant.ui.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevo.adyen.AdyenClient;
import com.fenvevo.adyen.AdyenError;
import com.fenvevo.adyen.MiuraTerminal;
import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.tracking.EventTracker;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Chooses the card terminal payments run on, among the terminals paired with the Adyen client;
 * RESULT_OK once one is set as default.
 */
public class MiuraSetupActivity extends SumUpBaseActivity {

    private static final String EXTRA_CALLED_FROM_CHECKOUT = "called_from_checkout";

    @Inject
    EventTracker mTracker;

    public static Intent getIntent(Activity activity, boolean calledFromCheckout) {
        return new Intent(activity, MiuraSetupActivity.class).putExtra(EXTRA_CALLED_FROM_CHECKOUT, calledFromCheckout);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        CoreState.Instance().inject(this);
        final AdyenLibManager adyenLibManager = CoreState.Instance().get(AdyenLibManager.class);
        final List<MiuraTerminal> terminals = adyenLibManager.getPairedDevices();
        if (terminals == null || terminals.isEmpty()) {
            TextView message = new TextView(this);
            message.setText(R.string.sumup_miura_no_paired_terminal);
            setContentView(message);
            return;
        }
        List<String> names = new ArrayList<>();
        for (MiuraTerminal terminal : terminals) {
            names.add(terminal.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adyenLibManager.setDefaultDevice(terminals.get(position).getAddress(), new AdyenClient.DefaultDeviceSelectionListener() {
                    @Override
                    public void onDefaultDeviceSelected() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(AdyenError error) {
                        setResult(RESULT_CANCELED);
                    }
                });
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.screen(getIntent().getBooleanExtra(EXTRA_CALLED_FROM_CHECKOUT, false) ? "/checkout/miura_setup" : "/settings/miura_setup");
    }
}
