/*
 * Builds the profit review screen in setupContent: BaseApplication.isTablet picks the layout, and
 * one fragment transaction fills its containers. A phone gets a single ProfitReviewFragment. A
 * tablet also gets a second one flagged for comparison.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.profit.ProfitReviewFragment;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import net.tapnail.R;

/**
 * Hosts the profit review. On a tablet a second copy beside it compares the previous month
 * (argument key.compare.flg).
 */
public class ProfitReviewActivity extends BaseActivity {

	@Override
	protected void setupContent() {
		setTitle(R.string.profit_review);
		// Only the tablet branch below adds to compare_container, so the phone layout is asked for
		// fragment_container alone.
		setContentView(BaseApplication.isTablet ? R.layout.profit_review_main : R.layout.preference_main);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, new ProfitReviewFragment());
		if (BaseApplication.isTablet) {
			ProfitReviewFragment compare = new ProfitReviewFragment();
			Bundle args = new Bundle();
			args.putBoolean("key.compare.flg", true);
			compare.setArguments(args);
			ft.replace(R.id.compare_container, compare);
		}
		// Both replacements go in one commit, so the two panes appear in the same step.
		ft.commit();
	}
}
