/*
 * Gives MasterDataActivity the service-menu title and its list and edit fragments; each create
 * hook only assigns the inherited field a new fragment instance.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import app.masterdata.ui.ServiceMenuMasterEditFragment;

import net.tapnail.R;

/**
 * Service menus: list grouped by category and edit form with icon.
 */
public class ServiceMenuMasterActivity extends MasterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.service_menu);
	}

	@Override
	protected void createListFragment() {
		listFragment = new ServiceMenuMasterListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new ServiceMenuMasterEditFragment();
	}
}
