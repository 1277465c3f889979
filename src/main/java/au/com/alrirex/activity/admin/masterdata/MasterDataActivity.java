/*
 * Base activity for master data screens that pairs a list fragment and an edit fragment, with
 * subclasses creating both. On first creation a tablet adds both side by side, and a phone shows
 * them as two pages (edit, then list) in a ViewPager. Fragments are saved and restored through the
 * fragment manager under fixed keys. As ListItemCallback, refresh reloads the list and
 * onItemChanged hands the chosen item to the edit fragment, switching pages on a phone.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.masterdata.ui.ListItemCallback;
import app.support.DebugLog;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.BaseEntity;

import java.util.List;

import net.tapnail.R;

public abstract class MasterDataActivity extends BaseActivity implements ListItemCallback {
	
	protected MasterDataFragment listFragment;
	protected MasterDataEditFragment editFragment;
	/**
	 * Written by the list fragment's loadItems; holds the items the list shows.
	 */
	public List<BaseEntity> selectedItems;
	/**
	 * Assigned only in the phone branch of a first creation; otherwise it stays null and the page
	 * switching in refresh and selectPage does nothing.
	 */
	private ViewPager viewPager;	// view pager for smaller screen
	
	protected abstract void createListFragment();
	protected abstract void createEditFragment();
	
	@Override
	protected void setupContent() {
		setContentView(R.layout.master_data_main);
		// The edit fragment is created here on every start, while the list fragment is created
		// only on a first start.
		createEditFragment();
	};

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);		
			
		// check if fragment needs to be created or not
		if ( savedInstanceState == null ) {
			DebugLog.logDebug(tag, "initializing fragments");
			createListFragment();
			// large screen : show edit and list side by side
			if ( BaseApplication.isTablet ) {
				// Both fragments go straight into their own containers; no pager is used.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.master_data_edit, editFragment);			
				transaction.add(R.id.master_data_list, listFragment);			
				transaction.commit();		
			} else {
				// small screen : use ViewPager
				MasterDataPagerAdapter pageAdapter = new MasterDataPagerAdapter(getSupportFragmentManager());
				// Page 0 is the edit form and page 1 is the list (see MasterDataPagerAdapter).
				viewPager = (ViewPager) findViewById(R.id.view_pager_main);
				PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
				pagerTabStrip.setDrawFullUnderline(true);
				viewPager.setAdapter(pageAdapter);
			}
		} else {
			// Restores the instances saved in onSaveInstanceState under the same keys.
			editFragment = (MasterDataEditFragment) getSupportFragmentManager().getFragment(savedInstanceState, "editFragment");
			listFragment = (MasterDataFragment) getSupportFragmentManager().getFragment(savedInstanceState, "listFragment");
			DebugLog.logDebugFormatted(tag, "restored fragment : %b %b", editFragment==null, listFragment==null);
		}

	}
	
	/**
	 * Changes page only when needed, so selecting the page already shown does nothing.
	 */
	protected void selectPage(int position) {
		if ( viewPager != null && viewPager.getCurrentItem() != position ) {
			viewPager.setCurrentItem(position);
		}
	}
	
	// save fragments
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.logDebugFormatted(tag, "check if fratmentManger Null : %b %b", editFragment==null, listFragment==null);
		// Both fragments must be non-null and attached to this fragment manager when state is
		// saved.
		getSupportFragmentManager().putFragment(outState, "editFragment", editFragment);
		getSupportFragmentManager().putFragment(outState, "listFragment", listFragment);		
	}

	/**
	 * After a save or reorder the list reloads, and a phone on the edit page (0) moves to the list
	 * page (1).
	 */
	@Override
	public void refresh() {
		// refresh list after edit
		listFragment.reloadList();
		if ( viewPager != null && viewPager.getCurrentItem() == 0) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onItemChanged(BaseEntity item) {
		// On a phone the edit page (0) is shown after selection, so the form is visible.
		editFragment.setItem(item);
		if ( !BaseApplication.isTablet ) {
			selectPage(0);
		}
	}
	
	class MasterDataPagerAdapter extends FragmentStatePagerAdapter {

		public MasterDataPagerAdapter(FragmentManager fm) {
			// Behaviour flag 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode:
			// only the visible page is resumed.
			super(fm,1);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the activity's own two instances instead of making new ones, so both layouts
			// share the same fragments.
			if ( position == 0 ) {
				return editFragment;
			}
			return listFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if ( position == 0 ) {
				return getString(R.string.edit);
			}
			return getString(R.string.list);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps page state out of the pager's saved state; the activity saves
			// both fragments itself.
			return null;
		}	
	}
}
