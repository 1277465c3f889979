/*
 * Supplies the gift voucher list and edit fragments through MasterDataActivity's
 * createListFragment and createEditFragment hooks, and sets the title after the base onCreate.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import app.masterdata.ui.GiftVoucherMasterEditFragment;
import app.masterdata.ui.GiftVoucherMasterListFragment;

import net.tapnail.R;

/**
 * Gift voucher master: list and edit form.
 */
public class GiftVoucherMasterActivity extends MasterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.gift_voucher);
	}

	@Override
	protected void createListFragment() {
		listFragment = new GiftVoucherMasterListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new GiftVoucherMasterEditFragment();
	}
}
