/*
 * Gives MasterDataActivity the commission-rate title and its stylist commission list and edit
 * fragments; each create hook only assigns the inherited field a new fragment instance.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import app.masterdata.ui.StylistCommissionEditFragment;
import app.masterdata.ui.StylistCommissionListFragment;

import net.tapnail.R;

/**
 * Stylist commission tiers: list by stylist and edit form.
 */
public class StylistCommissionActivity extends MasterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.commission_rate);
	}

	@Override
	protected void createListFragment() {
		listFragment = new StylistCommissionListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new StylistCommissionEditFragment();
	}
}
