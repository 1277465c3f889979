package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import net.tapnail.R;

/**
 * Tax rates (TAX_RATE_2) that goods, services, expenses and checkout offer: list and edit form.
 * Opened from the admin tax settings screen and the expense screen's tax link.
 */
public class TaxRateActivity extends MasterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tax_rate);
	}

	@Override
	protected void createListFragment() {
		listFragment = new TaxRateListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new TaxRateEditFragment();
	}
}
