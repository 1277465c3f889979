/*
 * Builds a list in code from the user model's checkout preferences, with the selected id marked. A
 * tap sends an update request through the user model, with a processing dialog handed to the
 * response handler. On success the adapter is refilled from the user model and the result becomes
 * RESULT_OK, so a caller started for a result can tell that a change was saved.
 */
package com.fenvevo.merchant.ui.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateDetails;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter;

import javax.inject.Inject;

/**
 * The merchant picks how card payments are taken (the checkout preference, i.e. the reader). A
 * pick is saved on the server; the list shows the selection the server confirms.
 */
public class PaymentSettingsActivity extends SumUpBaseActivity {

    @Inject
    EventTracker mTracker;

    private UserModel mUserModel;
    private PaymentSettingAdapter mAdapter;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        CoreState.Instance().inject(this);
        mUserModel = CoreState.Instance().get(UserModel.class);
        setTitle(R.string.sumup_payment_settings);

        ListView list = new ListView(this);
        list.setId(R.id.payment_settings_list);
        // The marked entry comes from the user model's selected id, not from the tap, so the list
        // changes only after the server answers.
        mAdapter = new PaymentSettingAdapter(this, mUserModel.getCheckoutPreferences(),
                mUserModel.getSelectedCheckoutPreferenceId());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPreference(mAdapter.getItem(position));
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.screen("/settings/payment");
    }

    private void selectPreference(CheckoutPreference preference) {
        // Tapping the preference that is already selected does nothing: no event is tracked and no
        // request is sent.
        if (preference.getId() == mUserModel.getSelectedCheckoutPreferenceId()) {
            return;
        }
        // The event label is the picked preference's id as text.
        mTracker.event("settings", "select_payment_preference", String.valueOf(preference.getId()));
        // The dialog goes to the response handler together with the request, so it belongs to this
        // one update.
        Dialog progress = ProgressDialogHelper.getProcessingDialog(this);
        mUserModel.sendUserDetailsUpdate(new rpcActionUpdateDetails().setCheckoutPreferenceId(preference.getId()),
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEvent>(progress) {
                    @Override
                    public void onSuccess(rpcEvent event) {
                        // Both the list and the selected id are read again from the user model, so
                        // the screen shows what the update left there.
                        mAdapter.update(mUserModel.getCheckoutPreferences(), mUserModel.getSelectedCheckoutPreferenceId());
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onError(rpcEvent event) {
                    }
                });
    }
}
