/*
 * Shows sales, expense and profit figures for the date range held in the start and end fields. The
 * range is changed either by the preset spinner (onPresetTermSelected) or by a date picker
 * (onDateSet), and each change, like every onResume, starts a new ProfitLoader. The loader reads
 * the two fields on the UI thread, runs the queries in the background, then writes formatted
 * totals into the TextViews bound in onCreateView. The chosen preset position is saved in
 * preferences under presetKey, restored when the view is built, and cleared to -1 when dates are
 * picked by hand.
 */
package app.profit;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.account.ExpenseManagementActivity;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import app.data.BookingMgr;
import app.data.ExpenseDao;
import app.data.ExpenseReport;
import app.data.GiftVoucherDao;
import app.data.GiftVoucherRedemptionStore;
import app.support.DebugLog;

import base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import ui.ViewHelper;

import net.tapnail.R;

public class ProfitReviewFragment extends BaseFragment implements ViewHelper.BookingChangeListener, ViewHelper.DateRangeListener {

	private TextView netSalesService, gstSalesService, totalSalesService, tipSalesService;
	private TextView netSalesGoods, gstSalesGoods, totalSalesGoods;
	private TextView netSalesVoucher, gstSalesVoucher, totalSalesVoucher;
	private TextView netSalesSum, gstSalesSum, tipSalesSum, totalSalesSum;
	private TextView netExpense, gstExpense, totalExpense;
	private TextView netProfit, gstProfit, totalProfit, totalTip, realProfit, redeemAdjust;
	private EditText startDateInput, endDateInput;
	private Spinner presetSpinner;

	/**
	 * onCreateView appends "2" to this key when the argument key.compare.flg is true, so the
	 * comparison screen remembers its preset separately from the normal one.
	 */
	private String presetKey = "term.select.ProfitReview";

	/**
	 * Keeps only a weak reference to the fragment, so a query that is still running does not keep
	 * a closed fragment alive. Its fields carry the query results from doInBackground to
	 * onPostExecute.
	 */
	private static class ProfitLoader extends AsyncTask<Void, Void, Void> {
		private WeakReference<ProfitReviewFragment> activityRef;
		/**
		 * Set only when onPreExecute finds a live activity, so it can still be null in
		 * onPostExecute.
		 */
		private WeakReference<BaseActivity> hostRef;

		/**
		 * Parsed in onPreExecute because the EditTexts must be read on the UI thread; if the
		 * fragment was already gone they stay null and are passed to the queries as null.
		 */
		Date startDate;
		Date endDate;
		Double totalService;
		Double gstService;
		Double netService;
		Double tipService;
		Double totalGoods;
		Double gstGoods;
		Double netGoods;
		/**
		 * A primitive double that starts at 0 and accumulates in doInBackground; each load creates
		 * a new loader, so the sum never carries over from an earlier run.
		 */
		double voucherSales;
		double redeemAmount;
		Double netExpense;
		Double gstExpense;
		Double totalExpense;

		ProfitLoader(ProfitReviewFragment activity) {
			this.activityRef = new WeakReference<ProfitReviewFragment>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProfitReviewFragment activity = activityRef.get();
			// The progress indicator and date parsing happen only while the host activity exists
			// and is not finishing.
			if(activity != null && activity.getActivity() != null && !activity.getActivity().isFinishing()) {
				((BaseActivity)activity.getActivity()).showProgress();
				hostRef = new WeakReference<BaseActivity>((BaseActivity)activity.getActivity());
				startDate = StringUtil.parseDate(activity.startDateInput.getText().toString());
				endDate = StringUtil.parseDate(activity.endDateInput.getText().toString());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// service: keys 0 net, 1 gst, 2 total, 3 tip
			Map<Integer, Double> serviceMap = BookingMgr.getRevenueSummary(startDate, endDate);
			totalService = serviceMap.get(2);
			gstService = serviceMap.get(1);
			netService = serviceMap.get(0);
			tipService = serviceMap.get(3);
			// item
			Map<Integer, Double> itemMap = ExpenseReport.getSalesSummary(startDate, endDate);
			totalGoods = itemMap.get(2);
			gstGoods = itemMap.get(1);
			netGoods = itemMap.get(0);
			// adjustment
			List<Adjustment> adList = GiftVoucherDao.findBetween(startDate, endDate, false);
			// Voucher sales are the sum of getDiscount over every adjustment found, e.g. two
			// adjustments of 50 and 30 give 80.
			for(Adjustment ad : adList)
				voucherSales += ad.getDiscount();
			redeemAmount = GiftVoucherRedemptionStore.getRedeemAmount(startDate, endDate);
			// expense
			netExpense = ExpenseDao.getNetExpense(startDate, endDate);
			gstExpense = ExpenseDao.getGstExpense(startDate, endDate);
			// Total expense is derived rather than queried, e.g. net 300 plus GST 30 gives 330.
			totalExpense = netExpense + gstExpense;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ProfitReviewFragment activity = activityRef.get();
			// The fragment may have been closed or detached while the query ran, so the views are
			// left alone in that case and only the progress indicator is hidden.
			if(activity == null || activity.isRemoving() || activity.getActivity() == null) {
				// hostRef is null when onPreExecute found no live activity, so the null check is
				// needed before hiding progress.
				BaseActivity host = hostRef == null ? null : hostRef.get();
				if(host != null && !host.isFinishing()) {
					host.hideProgress();
				}
				return; // nothing else to update
			}
			super.onPostExecute(result);
			// sales
			activity.netSalesService.setText(StringUtil.formatNumber(netService));
			activity.gstSalesService.setText(StringUtil.formatNumber(gstService));
			activity.totalSalesService.setText(StringUtil.formatNumber(totalService));
			activity.tipSalesService.setText(StringUtil.formatNumber(tipService));
			activity.netSalesGoods.setText(StringUtil.formatNumber(netGoods));
			activity.gstSalesGoods.setText(StringUtil.formatNumber(gstGoods));
			activity.totalSalesGoods.setText(StringUtil.formatNumber(totalGoods));
			activity.netSalesVoucher.setText(StringUtil.formatNumber(voucherSales));
			// Voucher sales are shown with zero GST, so their total always equals their net.
			activity.gstSalesVoucher.setText(StringUtil.formatNumber(0d));
			activity.totalSalesVoucher.setText(StringUtil.formatNumber(voucherSales));
			// Example: net service 1000, net goods 200 and vouchers 80 give net sales 1280; GST
			// 100 plus 20 gives 120; with tips of 50 the total sales come to 1450.
			Double netSales = netService + netGoods + voucherSales;
			Double gstSales = gstService + gstGoods;
			Double totalSales = netSales + gstSales + tipService;
			activity.netSalesSum.setText(StringUtil.formatNumber(netSales));
			activity.gstSalesSum.setText(StringUtil.formatNumber(gstSales));
			activity.tipSalesSum.setText(StringUtil.formatNumber(tipService));
			activity.totalSalesSum.setText(StringUtil.formatNumber(totalSales));
			//expense
			activity.netExpense.setText(StringUtil.formatNumber(netExpense));
			activity.gstExpense.setText(StringUtil.formatNumber(gstExpense));
			activity.totalExpense.setText(StringUtil.formatNumber(totalExpense));
			// Continuing the example with expenses of net 300 and GST 30: net profit 980, GST 90,
			// and total profit 980 + 90 + 50 = 1120, since tips are added back.
			Double net = netSales - netExpense;
			Double gst = gstSales - gstExpense;
			Double total = net + gst + tipService;
			activity.netProfit.setText(StringUtil.formatNumber(net));
			activity.gstProfit.setText(StringUtil.formatNumber(gst));
			activity.totalProfit.setText(StringUtil.formatNumber(total));
			activity.totalTip.setText(StringUtil.formatNumber(tipService));
			// The redeemed voucher amount is taken off the total, e.g. 1120 − 40 = 1080.
			Double real = total - redeemAmount;
			activity.realProfit.setText(StringUtil.formatNumber(real));
			activity.redeemAdjust.setText(activity.getString(R.string.redeem_adjust, StringUtil.formatNumber(redeemAmount)));
			// redeem adjust text : wider when the tip column is shown
			float weight = AppPreferences.isTipEnabled() ? 0.63f : 0.42f;
			activity.redeemAdjust.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, weight));

			// hide tip columns if tip is disabled
			if(!AppPreferences.isTipEnabled()) {
				// Walks every row of the three tables and hides the first view tagged "tip" found
				// in each row or its children; rows without such a view are left unchanged.
				TableLayout[] table_list = new TableLayout[] {
						(TableLayout)activity.rootView.findViewById(R.id.table_sales),
						(TableLayout)activity.rootView.findViewById(R.id.table_expense),
						(TableLayout)activity.rootView.findViewById(R.id.table_profit)
				};
				for(TableLayout table : table_list)
					for(int i = 0; i < table.getChildCount(); i++) {
						View row = table.getChildAt(i);
						View tipField = row.findViewWithTag("tip");
						if(tipField != null)
							tipField.setVisibility(View.GONE);
					}
			}
			// Progress is hidden through the fragment's current activity here, not through
			// hostRef.
			if(activity.getActivity() != null && !activity.getActivity().isFinishing()) {
				((BaseActivity)activity.getActivity()).hideProgress();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.profit_review, container, false);
		// On flavors where isTapPosAny is true, the service sales row is hidden.
		if(AppFlavor.isTapPosAny())
			rootView.findViewById(R.id.table_row_service).setVisibility(View.GONE);
		/**
		 * widget settings
		 */
		startDateInput = (EditText)rootView.findViewById(R.id.start);
		endDateInput = (EditText)rootView.findViewById(R.id.end);
		// no soft key
		endDateInput.setInputType(InputType.TYPE_NULL);
		startDateInput.setInputType(InputType.TYPE_NULL);
		// preset
		presetSpinner = (Spinner)rootView.findViewById(R.id.term);
		ViewHelper.bindPresetSpinner(presetSpinner, getActivity(), this);
		String[] terms = getResources().getStringArray(R.array.preset_terms);
		ArrayAdapter<String> presetAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, terms);
		presetSpinner.setAdapter(presetAdapter);
		// The default preset is "this month"; compare mode switches it to "last month" below.
		presetSpinner.setSelection(Arrays.asList(terms).indexOf(getString(R.string.this_month)));

		// Starts from today; in compare mode it first steps back one month.
		Calendar cal = new GregorianCalendar();
		if(getArguments() != null && getArguments().getBoolean("key.compare.flg", false)) {
			cal.add(Calendar.MONTH, -1);
			presetSpinner.setSelection(Arrays.asList(terms).indexOf(getString(R.string.last_month)));
			presetKey += "2";
		}
		// Sets the end to the last day of that month and then the start to the first, e.g. 15
		// March gives 1 March to 31 March, or 1 February to 28/29 February in compare mode.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDateInput.setText(StringUtil.formatDate(cal.getTime()));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		startDateInput.setText(StringUtil.formatDate(cal.getTime()));

		// preset restore from preference
		int lastPreset = AppPreferences.getIntPref(presetKey);
		DebugLog.logDebugFormatted("ProfitReviewFragment", "lastPreset : %d adapterCount : %d", lastPreset, presetSpinner.getAdapter().getCount());
		if(lastPreset != -1 && presetSpinner.getAdapter().getCount() > lastPreset)
			presetSpinner.setSelection(lastPreset);

		// add datepicker popup
		ViewHelper.setupDatePicker(startDateInput, this);
		ViewHelper.setupDatePicker(endDateInput, this);
		// add listener link button
		rootView.findViewById(R.id.button_sales_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives the same range, parsed from the fields as they stand
				// at the time of the click.
				Intent intent = new Intent(getActivity(), PaymentReviewActivity.class);
				intent.putExtra("start", StringUtil.parseDate(startDateInput.getText().toString()));
				intent.putExtra("end", StringUtil.parseDate(endDateInput.getText().toString()));
				startActivity(intent);
			}
		});
		rootView.findViewById(R.id.button_expense_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same date extras as the sales detail, sent to the expense screen.
				Intent intent = new Intent(getActivity(), ExpenseManagementActivity.class);
				intent.putExtra("start", StringUtil.parseDate(startDateInput.getText().toString()));
				intent.putExtra("end", StringUtil.parseDate(endDateInput.getText().toString()));
				startActivity(intent);
			}
		});
		/**
		 * Object setting
		 */
		// sales
		netSalesService = (TextView)rootView.findViewById(R.id.net_sales_service);
		gstSalesService = (TextView)rootView.findViewById(R.id.gst_sales_service);
		totalSalesService = (TextView)rootView.findViewById(R.id.total_sales_service);
		tipSalesService = (TextView)rootView.findViewById(R.id.tip_sales_service);
		netSalesGoods = (TextView)rootView.findViewById(R.id.net_sales_goods);
		gstSalesGoods = (TextView)rootView.findViewById(R.id.gst_sales_goods);
		totalSalesGoods = (TextView)rootView.findViewById(R.id.total_sales_goods);
		netSalesVoucher = (TextView)rootView.findViewById(R.id.net_sales_voucher);
		gstSalesVoucher = (TextView)rootView.findViewById(R.id.gst_sales_voucher);
		totalSalesVoucher = (TextView)rootView.findViewById(R.id.total_sales_voucher);
		netSalesSum = (TextView)rootView.findViewById(R.id.net_sales_sum);
		gstSalesSum = (TextView)rootView.findViewById(R.id.gst_sales_sum);
		totalSalesSum = (TextView)rootView.findViewById(R.id.total_sales_sum);
		tipSalesSum = (TextView)rootView.findViewById(R.id.tip_sales_sum);
		// expense
		netExpense = (TextView)rootView.findViewById(R.id.net_expense);
		gstExpense = (TextView)rootView.findViewById(R.id.gst_expense);
		totalExpense = (TextView)rootView.findViewById(R.id.total_expense);
		// profit
		netProfit = (TextView)rootView.findViewById(R.id.net_profit);
		gstProfit = (TextView)rootView.findViewById(R.id.gst_profit);
		totalProfit = (TextView)rootView.findViewById(R.id.total_profit);
		totalTip = (TextView)rootView.findViewById(R.id.total_tip);
		realProfit = (TextView)rootView.findViewById(R.id.real_profit);
		redeemAdjust = (TextView)rootView.findViewById(R.id.redeem_adjust);
		// header
		((TextView)rootView.findViewById(R.id.header_sales_tip)).setTypeface(BaseApplication.georgiaTypeface);
		((TextView)rootView.findViewById(R.id.header_profit_tip)).setTypeface(BaseApplication.georgiaTypeface);
		return rootView;
	}

	@Override
	public void onResume() {
		// Reloading on every resume means the figures are recomputed when the user returns from
		// either detail screen.
		loadProfit();
		super.onResume();
	}

	private void loadProfit() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		new ProfitLoader(ProfitReviewFragment.this).execute();
	}

	@Override
	public void onDateSet() {
		// Manual dates no longer match a preset, so the spinner goes back to its first entry and
		// the stored position is set to -1, which the restore step in onCreateView skips.
		loadProfit();
		// reset preset
		presetSpinner.setSelection(0, true);
		DebugLog.logDebug("ProfitReviewFragment", "resetting preset");
		AppPreferences.putIntPref(presetKey, -1);
	}

	@Override
	public void onPresetTermSelected(Date start, Date end) {
		// The fields are written before loadProfit because the loader reads its dates from them in
		// onPreExecute.
		startDateInput.setText(StringUtil.formatDate(start));
		endDateInput.setText(StringUtil.formatDate(end));
		// reload
		loadProfit();
		// record selected preset position
		AppPreferences.putIntPref(presetKey, presetSpinner.getSelectedItemPosition());
	}
}
