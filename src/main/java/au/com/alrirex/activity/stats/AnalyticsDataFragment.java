/*
 * Computes and shows the business analytics tab for the host's selected date range: service sales
 * averages, repeat intervals and booking rates, plus per-payment averages and inventory turnover.
 * onCreateView binds every output TextView and asks the host for a SUMMARY refresh. loadData runs
 * an AsyncTask whose doInBackground reads the host's start and end dates and its bookings list and
 * gathers totals into the task's own fields; onPostExecute then turns those totals into formatted
 * text. The service part runs only outside TapPOS flavors, both when computing and when
 * displaying. The host's progress indicator is shown before the task and hidden after it on every
 * path.
 */
package au.com.alrirex.activity.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.BookingMgr;
import app.data.ExpenseReport;
import app.data.GoodsMasterMgr;
import app.data.StatsManager;
import base.BaseFragment;
import app.support.DebugLog;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.GenderSales;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;

import java.util.GregorianCalendar;
import java.util.List;

import net.tapnail.R;

/*
 * 集計＞分析タブフラグメント
 * ビジネスデータレポート
 */
public class AnalyticsDataFragment extends BaseFragment{

	/**
	 * Host activity that supplies the date range, the bookings list and the progress indicator; it
	 * is set in onAttach and set again in onCreateView.
	 */
	AnalyticsActivity activity;

	/**
	 * Views come in pairs: each plain view gets a computed figure, and the matching Exp view gets
	 * a text showing the numbers that figure was derived from.
	 */
	TextView averageSalesServiceFemale;
	TextView averageSalesServiceMale;
	TextView averageSalesServiceTotal;
	TextView averageSalesServiceFemaleExp;
	TextView averageSalesServiceMaleExp;
	TextView averageSalesServiceTotalExp;
	TextView repeatIntervalFemale;
	TextView repeatIntervalMale;
	TextView repeatIntervalTotal;
	TextView noShowRate;
	TextView newCustomerRate;
	TextView noShowRateExp;
	TextView newCustomerRateExp;
	TextView walkInRate;
	TextView walkInRateExp;
	TextView averageSalesGoods;
	TextView averageSalesPerPaymentExp;
	TextView inventoryTurnover;
	TextView inventoryTurnoverExp;
	/**
	 * Shows the number of days in the range, which the yearly turnover and stock cycle figures
	 * use.
	 */
	TextView calcDays;
	TextView yearlyTurnover;
	TextView yearlyTurnoverExp;
	TextView averageStockCycle;
	TextView averageStockCycleExp;

	/**
	 * The host must be an AnalyticsActivity; any other host fails here with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (AnalyticsActivity) context;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		DebugLog.logDebug("AnalyticsDataFragment", "load onCreateView");
		rootView = inflater.inflate(R.layout.analytics_1, container, false);
		activity = (AnalyticsActivity) getActivity();
		averageSalesServiceFemale = (TextView) rootView.findViewById(R.id.averageSalesServiceFemale);
		averageSalesServiceMale = (TextView) rootView.findViewById(R.id.averageSalesServiceMale);
		averageSalesServiceTotal = (TextView) rootView.findViewById(R.id.averageSalesServiceTotal);
		averageSalesServiceFemaleExp = (TextView) rootView.findViewById(R.id.averageSalesServiceFemaleExp);
		averageSalesServiceMaleExp = (TextView) rootView.findViewById(R.id.averageSalesServiceMaleExp);
		averageSalesServiceTotalExp = (TextView) rootView.findViewById(R.id.averageSalesServiceTotalExp);
		repeatIntervalFemale = (TextView) rootView.findViewById(R.id.repeatIntervalFemale);
		repeatIntervalMale = (TextView) rootView.findViewById(R.id.repeatIntervalMale);
		repeatIntervalTotal = (TextView) rootView.findViewById(R.id.repeatIntervalTotal);
		newCustomerRate = (TextView) rootView.findViewById(R.id.newCustomerRate);
		noShowRate = (TextView) rootView.findViewById(R.id.noShowRate);
		newCustomerRateExp = (TextView) rootView.findViewById(R.id.newCustomerRateExp);
		noShowRateExp = (TextView) rootView.findViewById(R.id.noShowRateExp);
		walkInRate = (TextView) rootView.findViewById(R.id.walkInRate);
		walkInRateExp = (TextView) rootView.findViewById(R.id.walkInRateExp);
		averageSalesGoods = (TextView) rootView.findViewById(R.id.averageSalesGoods);
		averageSalesPerPaymentExp = (TextView) rootView.findViewById(R.id.exp_average_sales_per_payment);
		inventoryTurnover = (TextView) rootView.findViewById(R.id.inventoryTurnover);
		inventoryTurnoverExp = (TextView) rootView.findViewById(R.id.inventoryTurnoverExp);
		calcDays = (TextView) rootView.findViewById(R.id.calcDays);
		yearlyTurnover = (TextView) rootView.findViewById(R.id.yearlyTurnover);
		yearlyTurnoverExp = (TextView) rootView.findViewById(R.id.yearlyTurnoverExp);
		averageStockCycle = (TextView) rootView.findViewById(R.id.averageStockCycle);
		averageStockCycleExp = (TextView) rootView.findViewById(R.id.averageStockCycleExp);
		// In TapPOS flavors the service section is hidden. loadData then neither computes nor
		// fills those views, so their fields keep their defaults.
		if (AppFlavor.isTapPosAny()) {
			// TapPOS
			rootView.findViewById(R.id.sectionService).setVisibility(View.GONE);
		}
		// 最新にリフレッシュ
		activity.requestRefresh(TermReviewActivity.RefreshScope.SUMMARY);
		return rootView;
	}

	@Override
	public void loadData() {
		DebugLog.logDebug("AnalyticsDataFragment", "refreshing data");
		// The task's fields carry each total from doInBackground, which runs off the main thread,
		// to onPostExecute, which runs on the main thread and is the only place that touches
		// views.
		new AsyncTask<Void, Void, Void>() {

			// サービス集計
			double femaleServiceSales;
			double maleServiceSales;
			double otherServiceSales;
			int femaleServiceCount;
			int maleServiceCount;
			int otherServiceCount;

			// 顧客リピート頻度
			double femaleServiceDays;
			double maleServiceDays;
			double totalServiceDays;
			int femaleBookingCount;
			int maleBookingCount;
			int totalBookingCount;
			// Counts bookings whose start time has already passed; it is the base for both the
			// no-show rate and the walk-in rate.
			int completedBookingCount;
			int noShowCount;
			int walkInCount;
			int totalCustomerCount;
			int newCustomerCount;

			// 在庫回転率、期間日数、在庫回転日数、平均在庫日数
			List<Payment> payments;
			double totalPaymentAmount;
			double totalGoodsStockValue;
			int stockDays;
			double yearlyTurnoverValue;
			double stockCycleValue;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shown before any work starts; every exit from onPostExecute hides it again.
				activity.showProgress();
			}

			@Override
			protected Void doInBackground(final Void... params) {
				// サービス集計(TAPPOS以外だけ)
				if (!AppFlavor.isTapPosAny()) {
					// サービス集計-性別ごとの売上と件数
					List<GenderSales> list = StatsManager.salesByGender(activity.getStartDate(), activity.getEndDate());

					femaleServiceSales = 0;
					maleServiceSales = 0;
					otherServiceSales = 0;
					femaleServiceCount = 0;
					maleServiceCount = 0;
					otherServiceCount = 0;
					for (GenderSales gs : list) {
						// A row with code "11" sets the female figures and a row with "12" sets
						// the male figures, replacing rather than adding. Every other code,
						// including null, is summed into the other figures, so the total average
						// still includes those rows.
						if ("11".equals(gs.getGenderCode())) {
							femaleServiceSales = gs.getSales();
							femaleServiceCount = gs.getCount();
						} else if ("12".equals(gs.getGenderCode())) {
							maleServiceSales = gs.getSales();
							maleServiceCount = gs.getCount();
						} else {
							otherServiceSales += gs.getSales();
							otherServiceCount += gs.getCount();
						}
					}

					// サービス集計-来店周期の計算
					// TOTALは性別指定の無いものに対しても適用
					femaleServiceDays = 0;
					maleServiceDays = 0;
					totalServiceDays = 0;
					femaleBookingCount = 0;
					maleBookingCount = 0;
					totalBookingCount = 0;
					completedBookingCount = 0;
					noShowCount = 0;
					walkInCount = 0;
					// Each booking in the host's list feeds the repeat interval when BookingMgr
					// finds a previous booking for it. Past bookings also feed the no-show and
					// walk-in counts.
					for (Booking b : activity.bookings) {
						Booking previous = BookingMgr.findPreviousBooking(b);
						if (previous != null) {
							// 直前の予約がnullでなければ加算
							double days = (b.getStartDateTime().getTime() - previous.getStartDateTime().getTime()) / 24 / 60 / 60 / 1000;
							// The millisecond gap is divided as a long, so days are whole and
							// truncated: a 36-hour gap gives 1, not 1.5. A booking whose customer
							// has neither code adds only to the total.
							if ("11".equals(b.getCustomer().getGenderCode())) {
								femaleServiceDays += days;
								femaleBookingCount++;
							} else if ("12".equals(b.getCustomer().getGenderCode())) {
								maleServiceDays += days;
								maleBookingCount++;
							}
							totalServiceDays += days;
							totalBookingCount++;

						}
						// Compared with the clock when the task runs, not with the end of the
						// range, so future bookings inside the range are left out of the rates.
						if (b.getStartDateTime().before(new GregorianCalendar().getTime())) {
							// the time has passed
							completedBookingCount++;
							// A past booking not marked service-complete counts as a no-show. The
							// walk-in count is kept separately, so one booking can count as both.
							if (!b.isServiceCompleteFlg()) {
								// no show
								noShowCount++;
							}
							if (b.isBlankCustomer()) {
								walkInCount++;
							}
						}
					}
					totalCustomerCount = BookingMgr.countCustomers(activity.getStartDate(), activity.getEndDate(), false);
					newCustomerCount = BookingMgr.countCustomers(activity.getStartDate(), activity.getEndDate(), true);
				}

				// 在庫回転率
				payments = ExpenseReport.getPayments(activity.getStartDate(), activity.getEndDate());
				// Sums the fees of all payments in the range; this total is the sales side of
				// every figure below and is computed in every flavor.
				totalPaymentAmount = 0;
				for (Payment p : payments) {
					totalPaymentAmount += p.getFee();
				}
				// Only goods that GoodsMasterMgr lists as active add to the stock value.
				List<Goods> goodsList = GoodsMasterMgr.listActive();
				totalGoodsStockValue = 0;
				// Stock value covers active goods only: price times stock quantity.
				for (Goods g : goodsList) {
					// 卸値 * 在庫数
					totalGoodsStockValue += g.getPrice() * g.getStock();
				}

				// 計算日数（期間日数）: both ends are days of the range
				stockDays = (int)((activity.getEndDate().getTime() - activity.getStartDate().getTime()) / 24 / 60 / 60 / 1000) + 1;

				// 年間在庫回転率
				yearlyTurnoverValue = totalGoodsStockValue != 0 ? (totalPaymentAmount / totalGoodsStockValue) / stockDays * 365 : 0;

				// 平均在庫日数
				stockCycleValue = totalPaymentAmount != 0 ? totalGoodsStockValue * stockDays / totalPaymentAmount : 0;

				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				// getString needs an attached fragment, so a task that finishes after detach only
				// hides the progress and leaves the views as they were.
				if (!isAdded()) {
					// フラグメントが開かれていない
					activity.hideProgress();
					return;
				}

				// サービス
				if (!AppFlavor.isTapPosAny()) {
					// Each average divides sales by count, with a zero count shown as 0 rather
					// than dividing by zero.
					averageSalesServiceFemale.setText(StringUtil.formatNumber(femaleServiceCount == 0 ? 0 : femaleServiceSales / femaleServiceCount));
					averageSalesServiceMale.setText(StringUtil.formatNumber(maleServiceCount == 0 ? 0 : maleServiceSales / maleServiceCount));
					// The total divides combined sales by combined counts, including other codes:
					// female 100 over 2 plus other 50 over 1 gives 150 / 3 = 50.
					averageSalesServiceTotal.setText(StringUtil.formatNumber(maleServiceCount + femaleServiceCount + otherServiceCount == 0 ? 0 :
					(maleServiceSales + femaleServiceSales + otherServiceSales) / (maleServiceCount + femaleServiceCount + otherServiceCount)));
					// for explanation
					averageSalesServiceFemaleExp.setText(getString(R.string.x_devide_y, StringUtil.formatNumber(femaleServiceSales), femaleServiceCount));
					averageSalesServiceMaleExp.setText(getString(R.string.x_devide_y, StringUtil.formatNumber(maleServiceSales), maleServiceCount));
					averageSalesServiceTotalExp.setText(getString(R.string.x_devide_y, StringUtil.formatNumber(maleServiceSales + femaleServiceSales + otherServiceSales), maleServiceCount + femaleServiceCount + otherServiceCount));

					// 顧客リピート頻度
					repeatIntervalFemale.setText(StringUtil.formatTwoDecimals(femaleBookingCount == 0 ? 0 : femaleServiceDays / femaleBookingCount));
					repeatIntervalMale.setText(StringUtil.formatTwoDecimals(maleBookingCount == 0 ? 0 : maleServiceDays / maleBookingCount));
					repeatIntervalTotal.setText(StringUtil.formatTwoDecimals(totalBookingCount == 0 ? 0 : totalServiceDays / totalBookingCount));
					// other stat
					noShowRate.setText(StringUtil.formatTwoDecimals(completedBookingCount == 0 ? 0 : ((double)noShowCount / completedBookingCount) * 100));
					noShowRateExp.setText(getString(R.string.exp_no_show_rate, noShowCount, completedBookingCount));
					// Both counts come from BookingMgr.countCustomers over the range, with the
					// call passing true giving the new-customer count.
					newCustomerRate.setText(StringUtil.formatTwoDecimals(totalCustomerCount == 0 ? 0 : ((double)newCustomerCount / totalCustomerCount) * 100));
					newCustomerRateExp.setText(getString(R.string.exp_new_customer_rate, newCustomerCount, totalCustomerCount));
					walkInRate.setText(StringUtil.formatTwoDecimals(completedBookingCount == 0 ? 0 : ((double) walkInCount / completedBookingCount) * 100));
					walkInRateExp.setText(getString(R.string.exp_walk_in_rate, walkInCount, completedBookingCount));
				}

				// 1会計あたりの客単価，売上，在庫回転率
				averageSalesGoods.setText(StringUtil.formatNumber(payments.size() == 0 ? 0 : totalPaymentAmount / payments.size()));
				// The explanation shows the payment total and the number of payments that the
				// average per payment was divided from.
				averageSalesPerPaymentExp.setText(getString(R.string.exp_average_sales_per_payment, StringUtil.formatNumber(totalPaymentAmount), payments.size()));
				// Turnover for the range is the payment total over the stock value, for example
				// 3000 / 1500 = 2.00; it shows 0 when the stock value is 0.
				inventoryTurnover.setText(StringUtil.formatTwoDecimals(totalGoodsStockValue != 0 ? totalPaymentAmount / totalGoodsStockValue : 0));
				inventoryTurnoverExp.setText(getString(R.string.exp_inventory_turnover, StringUtil.formatNumber(totalPaymentAmount), StringUtil.formatNumber(totalGoodsStockValue)));

				// 年間在庫回転率
				calcDays.setText(Integer.toString(stockDays));
				// stockDays counts both ends: the whole days truncated from the gap, plus 1, so a
				// same-day range gives 1 and an end 30 days after the start gives 31. The yearly
				// figure scales the range turnover by 365 over stockDays: 3000 / 1500 over 30 days
				// gives 2 / 30 * 365 = 24.33.
				yearlyTurnover.setText(StringUtil.formatTwoDecimals(yearlyTurnoverValue));
				yearlyTurnoverExp.setText(getString(R.string.exp_yearly_inventory_turnover, StringUtil.formatNumber(totalPaymentAmount), StringUtil.formatNumber(totalGoodsStockValue), stockDays));
				// The stock cycle is stock value times days over payments, so 1500 * 30 / 3000 =
				// 15.00; it shows 0 when there are no payments.
				averageStockCycle.setText(StringUtil.formatTwoDecimals(stockCycleValue));
				// The explanation text is given the yearly turnover value, not the stock cycle
				// itself.
				averageStockCycleExp.setText(getString(R.string.exp_average_stock_cycle, StringUtil.formatTwoDecimals(yearlyTurnoverValue)));

				DebugLog.logDebug("AnalyticsDataFragment", "displayData : end");
				activity.hideProgress();
			}

		}.execute();
	}

}
