/*
 * Gives MasterDataActivity the stylists title and its list and edit fragments; each create hook
 * only assigns the inherited field a new fragment instance.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import app.masterdata.ui.StylistEditFragment;
import app.masterdata.ui.StylistListFragment;

import net.tapnail.R;

/**
 * Stylists: list and edit form with weekly hours and days off.
 */
public class StylistActivity extends MasterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.stylists);
	}

	@Override
	protected void createListFragment() {
		listFragment = new StylistListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new StylistEditFragment();
	}
}
