/*
 * Plugs GoodsMasterListFragment and GoodsMasterEditFragment into MasterDataActivity's create hooks
 * and sets the goods management title after the base onCreate.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import net.tapnail.R;

/**
 * Goods master: list (search, drag to reorder) and edit form.
 */
public class GoodsMasterActivity extends MasterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.goods_management);
	}

	@Override
	protected void createListFragment() {
		listFragment = new GoodsMasterListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new GoodsMasterEditFragment();
	}
}
