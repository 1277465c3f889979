/*
 * Hosts one ReceiptFragment in a container created in code, built from the transaction code passed
 * through getIntent.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;

/**
 * Sends the receipt of an earlier transaction again; the receipt screen shows in its historic
 * mode here.
 */
public class ResendReceiptActivity extends SumUpBaseActivity {

    public static final String EXTRA_TRANSACTION_CODE = "transaction_code";

    public static Intent getIntent(Context context, String transactionCode) {
        return new Intent(context, ResendReceiptActivity.class).putExtra(EXTRA_TRANSACTION_CODE, transactionCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        // This id lets the base class's container lookup find this view, so fragments go here
        // rather than into the content root.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // Added only on the first create. After a restore, the fragment manager brings back the
        // existing fragment.
        if (savedInstanceState == null) {
            showFragment(ReceiptFragment.newInstance(getIntent().getStringExtra(EXTRA_TRANSACTION_CODE)), false);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back. Only when it returns false does the
        // activity's own back handling run.
        if (getCurrentFragment() instanceof ReceiptFragment
                && ((ReceiptFragment) getCurrentFragment()).handleOnBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
