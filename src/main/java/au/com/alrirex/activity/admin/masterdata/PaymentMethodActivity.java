/*
 * Plugs PaymentMethodListFragment and PaymentMethodEditFragment into MasterDataActivity's create
 * hooks and sets the payment method title once the base onCreate has run.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import app.masterdata.ui.PaymentMethodEditFragment;
import app.masterdata.ui.PaymentMethodListFragment;

import net.tapnail.R;

/**
 * Payment methods: list and edit form.
 */
public class PaymentMethodActivity extends MasterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.payment_method);
	}

	@Override
	protected void createListFragment() {
		listFragment = new PaymentMethodListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new PaymentMethodEditFragment();
	}
}
