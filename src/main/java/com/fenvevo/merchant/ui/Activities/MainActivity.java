/*
 * Builds the home screen in code, with no layout file: a vertical list holding the business name
 * and four buttons, each of which opens another screen or logs out. The user model is read once
 * from CoreState on create, and both the name label and the sign-up check use it.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;

/**
 * The module's home after a merchant login: the business, and the way to the payment settings,
 * the account dashboard, resending a receipt and logging out. When the login says the sign-up
 * must be completed, the dashboard's sign-up page opens at once.
 */
public class MainActivity extends SumUpBaseActivity {

    private UserModel mUserModel;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Fetched before any view is built, because the business name and the sign-up URL below
        // both come from it.
        mUserModel = CoreState.Instance().get(UserModel.class);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. On a density of 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView business = new TextView(this);
        business.setId(R.id.main_business_name);
        business.setTextSize(20);
        business.setText(mUserModel.getBusinessName());
        layout.addView(business);

        addButton(layout, R.string.sumup_payment_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PaymentSettingsActivity.class));
            }
        });
        addButton(layout, R.string.sumup_dashboard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dashboard at its "account" route, not at the sign-up URL used below.
                DashboardActivity.openForRoute(MainActivity.this, "account");
            }
        });
        addButton(layout, R.string.fragment_resend_receipt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askTransactionCode();
            }
        });
        addButton(layout, R.string.sumup_logout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out and then closes the home screen; no other screen is started here.
                CoreState.logout();
                finish();
            }
        });
        setContentView(layout);

        // Runs only on a first create: after a rotation or restore, savedInstanceState is
        // non-null, so the dashboard is not opened a second time. A null sign-up URL skips it even
        // when the extra is true.
        if (savedInstanceState == null && getIntent().getBooleanExtra(LoginActivity.EXTRA_FORCE_OPEN_DASHBOARD, false)
                && mUserModel.getDashboardSignupUrl() != null) {
            DashboardActivity.openForResult(this, mUserModel.getDashboardSignupUrl());
        }
    }

    /**
     * Buttons are appended in call order, so the order of the calls above is the on-screen order
     * from top to bottom.
     */
    private void addButton(LinearLayout layout, int textRes, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * Asks for a transaction code in a dialog with a text input. OK opens ResendReceiptActivity
     * for that code, and Cancel just closes the dialog.
     */
    private void askTransactionCode() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.sumup_resend_receipt_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.fragment_resend_receipt)
                .setView(input)
                .setPositiveButton(R.string.sumup_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace is trimmed first, so an input of only spaces counts as empty.
                        // The dialog then closes without opening anything.
                        String code = input.getText().toString().trim();
                        if (!code.isEmpty()) {
                            startActivity(ResendReceiptActivity.getIntent(MainActivity.this, code));
                        }
                    }
                })
                .setNegativeButton(R.string.L10N_Cancel, null)
                .show();
    }
}
