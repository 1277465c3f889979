/*
 * Sets up the payment review screen: it applies the default period, lets intent extras override
 * it, and pairs a summary fragment with a list fragment. loadData fills the payments list for the
 * requested range, and the export button is forwarded to the list fragment.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.view.View;

import app.data.PaymentExtras;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.StringUtil;

import java.util.Date;
import java.util.List;

import net.tapnail.R;

/**
 * Reviews the payments made over a date range with summary and list fragments. An optional start,
 * end and selected id can come from the intent.
 */
public class PaymentReviewActivity extends TermReviewActivity {

	List<Invoice> payments;
	int defaultSelectedId;

	@Override
	protected void setupContent() {
		setTitle(R.string.payment);
		setReviewContent(R.layout.payment_review_main);
		applyDefaultPreset();

		Intent intent = getIntent();
		Date start = (Date)intent.getSerializableExtra("start");
		Date end = (Date)intent.getSerializableExtra("end");
		// Both dates must be present, and one alone is ignored; they are written after the default
		// preset, so they are the last values set in the fields.
		if (start != null && end != null) {
			startEdit.setText(StringUtil.formatDate(start));
			endEdit.setText(StringUtil.formatDate(end));
		}
		// Set to 0 when the extra is absent.
		defaultSelectedId = intent.getIntExtra("selectedId", 0);

		setupFragments(
				new PaymentReviewSummaryFragment(),
				new PaymentReviewListFragment(),
				R.id.payment_review_summary,
				R.id.payment_review_list,
				getString(R.string.summary),
				getString(R.string.list)
		);
	}

	public void dataExport(View view) {
		((PaymentReviewListFragment)detailFragment).dataExport(view);
	}

	@Override
	protected void loadData(Date startTime, Date endTime) {
		payments = PaymentExtras.findSales(startTime, endTime, null, true);
	}
}
