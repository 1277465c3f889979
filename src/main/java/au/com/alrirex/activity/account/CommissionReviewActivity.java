/*
 * Commission review screen built on the term review base. It loads service and goods commissions
 * for the chosen range into two maps, shown by a summary fragment and a detail fragment.
 * autoRefresh makes every resume reload the range.
 */
package au.com.alrirex.activity.account;

import android.view.Menu;
import android.view.MenuItem;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.StylistCommission;

import app.data.CommissionMgr;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

// commission screen
public class CommissionReviewActivity extends TermReviewActivity {

	/**
	 * Filled on the background thread by loadData and read by the fragments after the load
	 * finishes.
	 */
	Map<Integer, List<StylistCommission>> summaryCommissions;
	Map<Integer, List<StylistCommission>> detailCommissions;

	/**
	 * Shows one stylist in the detail fragment. On phones it also scrolls the pager to page 1; on
	 * tablets viewPager is null and both panes are already visible.
	 */
	void showDetailFor(Integer stylistId) {
		((CommissionDetailFragment) detailFragment).showStylist(stylistId);
		if (viewPager != null) {
			viewPager.setCurrentItem(1, true); // for smooth transition
		}
	}

	@Override
	protected void onPrepare() {
		autoRefresh = true;
	}

	@Override
	protected void setupContent() {
		// set view
		setTitle(R.string.commission_review);
		setReviewContent(R.layout.commission_review);
		// Must come before setupFragments and any refresh, because it finds the date fields that
		// the refresh reads.
		applyDefaultPreset();
		setupFragments(new CommissionSummaryFragment(), new CommissionDetailFragment(), R.id.summary_layout,
				R.id.detail_layout, getString(R.string.summary), getString(R.string.detail));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_help).setVisible(true);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_help) {
			openHelp(360000896194L);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void loadData(Date startDate, Date endDate) {
		summaryCommissions = CommissionMgr.serviceCommissions(startDate, endDate);
		detailCommissions = CommissionMgr.goodsCommissions(startDate, endDate);
	}
}
