/*
 * Shows gift vouchers, held as Adjustment records, for the selected date range in summary and list
 * fragments. loadData keeps the GiftVoucherDao results for the range in vouchers.
 */
package au.com.alrirex.activity.account;

import app.data.GiftVoucherDao;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Adjustment;

import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class GiftVoucherReviewActivity extends TermReviewActivity {

	List<Adjustment> vouchers;

	@Override
	protected void setupContent() {
		setTitle(R.string.gift_voucher);
		setReviewContent(R.layout.gift_voucher_review);
		applyDefaultPreset();

		setupFragments(
				new GiftVoucherSummaryFragment(),
				new GiftVoucherListFragment(),
				R.id.gift_voucher_review_summary,
				R.id.gift_voucher_review_list,
				getString(R.string.summary),
				getString(R.string.list)
		);
	}

	@Override
	protected void loadData(Date startTime, Date endTime) {
		vouchers = GiftVoucherDao.findBetween(startTime, endTime, true);
	}
}
