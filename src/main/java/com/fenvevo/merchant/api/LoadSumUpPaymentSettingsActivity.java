package com.fenvevo.merchant.api;

import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.merchant.ui.Activities.SumUpBaseActivity;

import javax.inject.Inject;

/**
 * Where a calling app opens the payment settings: shows the settings, which forward their result
 * to the caller; without a session it opens the login, after which the module's main screen
 * offers them.
 */
public class LoadSumUpPaymentSettingsActivity extends SumUpBaseActivity {

    @Inject
    UserModel mUserModel;

    @Override
    protected boolean requiresAccessToken() {
        return false;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        CoreState.Instance().inject(this);
        Intent next;
        if (!mUserModel.isLoggedIn()) {
            next = new Intent(this, LoginActivity.class);
        } else {
            next = new Intent(this, PaymentSettingsActivity.class);
        }
        next.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(next);
        finish();
    }
}
