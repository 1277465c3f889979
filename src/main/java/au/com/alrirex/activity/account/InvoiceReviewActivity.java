/*
 * Reviews invoices over a date range in summary and list fragments, with loadData keeping the
 * invoices found between the bounds. Optional start and end extras replace the default preset
 * range, and a selectedId extra is kept for the fragments. Every resume triggers a full
 * asynchronous refresh.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.view.View;

import app.data.PaymentExtras;
import app.support.DebugLog;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.StringUtil;

import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class InvoiceReviewActivity extends TermReviewActivity {

	List<Invoice> invoices;
	Integer selectedId;

	@Override
	protected void setupContent() {
		setTitle(R.string.invoice);
		setReviewContent(R.layout.invoice_review_main);
		applyDefaultPreset();

		Intent intent = getIntent();
		Date start = (Date)intent.getSerializableExtra("start");
		Date end = (Date)intent.getSerializableExtra("end");
		if (start != null && end != null) {
			startEdit.setText(StringUtil.formatDate(start));
			endEdit.setText(StringUtil.formatDate(end));
		}
		// Defaults to 0 when the extra is absent.
		selectedId = intent.getIntExtra("selectedId", 0);

		setupFragments(
				new InvoiceSummaryFragment(),
				new InvoiceListFragment(),
				R.id.invoice_review_summary,
				R.id.invoice_review_list,
				getString(R.string.summary),
				getString(R.string.list)
		);
	}

	@Override
	protected void refreshOnResume() {
		DebugLog.logDebug(tag, "onResume");
		// Refreshes everything on each resume, so invoices changed on other screens appear on
		// return.
		refreshAsync(TermReviewActivity.RefreshScope.ALL, true);
	}

	public void dataExport(View view) {
		((InvoiceListFragment)detailFragment).dataExport(view);
	}

	@Override
	protected void loadData(Date startTime, Date endTime) {
		invoices = PaymentExtras.findBetween(startTime, endTime);
	}
}
