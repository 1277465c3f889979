package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;

import net.tapnail.R;

/**
 * Item categories of one type, taken from the extra "itemCategoryMode": 1 goods, 2 expense,
 * 3 service menu.
 */
public class ItemCategoryActivity extends MasterDataActivity {

	/** The category type the list, adapter and edit form work on. */
	int u;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		u = getIntent().getIntExtra("itemCategoryMode", 1);
		super.onCreate(savedInstanceState);
		setTitle(R.string.item_category);
	}

	@Override
	protected void createListFragment() {
		listFragment = new ItemCategoryListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new ItemCategoryEditFragment();
	}
}
