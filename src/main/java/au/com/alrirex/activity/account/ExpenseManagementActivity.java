/*
 * Shows expenses for a date range through summary and list fragments managed by
 * TermReviewActivity, with loadData storing the expenses between the range bounds. Optional start
 * and end extras prefill the range. The add button opens ExpenseEditActivity with request code 1,
 * and RESULT_OK for that code reloads the list and refreshes all views. When started with goods or
 * commission extras, it forwards its own intent to the editor.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.data.ExpenseDao;
import app.support.DebugLog;
import app.support.IconDrawable;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.util.StringUtil;

import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class ExpenseManagementActivity extends TermReviewActivity {

	List<Expense> expenses;

	@Override
	protected void setupContent() {
		DebugLog.logDebug(tag, "setupContent");
		setTitle(R.string.expense);
		setContentView(R.layout.expense_main);

		// The default preset is applied first, so start and end extras, when both are present,
		// override it.
		applyDefaultPreset();

		Intent intent = getIntent();
		Date start = (Date)intent.getSerializableExtra("start");
		Date end = (Date)intent.getSerializableExtra("end");
		if (start != null && end != null) {
			startEdit.setText(StringUtil.formatDate(start));
			endEdit.setText(StringUtil.formatDate(end));
		}

		// setup button
		Button addButton = (Button)findViewById(R.id.exp_add);
		IconDrawable.setIcon(addButton, "fa-plus");
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpenseManagementActivity.this, ExpenseEditActivity.class);
				// Request code 1 is what onActivityResult checks before reloading.
				startActivityForResult(intent, 1);
			}
		});

		setupFragments(
				new ExpenseSummaryFragment(),
				new ExpenseListFragment(),
				R.id.expense_summary,
				R.id.expense_list,
				getString(R.string.summary),
				getString(R.string.list)
		);

		// Forwards this same intent so the goods and commission extras reach ExpenseEditActivity's
		// prefill. It uses startActivity, so no reload follows that save.
		if (intent.getBooleanExtra("fromGoods", false) || intent.getBooleanExtra("fromCommission", false)) {
			DebugLog.logDebug(tag, "from goods : " + intent.getStringExtra("goodsInfo"));
			intent.setClass(this, ExpenseEditActivity.class);
			startActivity(intent);
		}
	}

	public void dataExport(View view) {
		((ExpenseListFragment)detailFragment).dataExport(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logDebugFormatted(tag, "onActivityResult %d %d", requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			((ExpenseListFragment)detailFragment).reload();
			refreshAsync(TermReviewActivity.RefreshScope.ALL, true);
		}
	}

	@Override
	protected void loadData(Date startTime, Date endTime) {
		expenses = ExpenseDao.findBetween(startTime, endTime);
	}
}
