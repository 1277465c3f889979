/*
 * Builds the sales ranking tab from two sources: services ranked by sales apportioned from the
 * host's bookings, and goods ranked by ExpenseReport over the host's date range. onCreateView
 * inflates the view and asks the host for a DETAIL refresh. loadData runs an AsyncTask that builds
 * both entry lists in the background, then on the main thread installs a new
 * SalesRankingExpandableListAdapter and expands both groups. The host's progress indicator wraps
 * the task on every path.
 */
package au.com.alrirex.activity.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.data.ExpenseReport;
import base.BaseFragment;
import app.support.AppInitializer;
import app.support.DebugLog;
import app.support.ServiceRepository;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class SalesRankingFragment extends BaseFragment {

	AnalyticsActivity activity;
	ExpandableListView rankingList;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		activity = (AnalyticsActivity) context;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.analytics_2, container, false);
		activity = (AnalyticsActivity) getActivity();
		// The ranking header is hidden unless the application-wide flag is set.
		if (!BaseApplication.showSalesRankingHeader) {
			rootView.findViewById(R.id.sales_ranking_header).setVisibility(View.GONE);
		}
		rankingList = (ExpandableListView) rootView.findViewById(R.id.rankingList);
		// 最新にリフレッシュ
		activity.requestRefresh(TermReviewActivity.RefreshScope.DETAIL);
		return rootView;
	}

	@Override
	public void loadData() {
		DebugLog.logDebug("SalesRankingFragment", "refreshing data");
		new AsyncTask<Void, Void, Void>() {

			List<SalesRankingEntry> serviceEntries;
			List<SalesRankingEntry> goodsEntries;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.showProgress();
			}

			@Override
			protected Void doInBackground(final Void... params) {
				// サービス毎の単価集計
				Map<Integer, Double> serviceSalesMap = new HashMap<Integer, Double>();
				Map<Integer, Integer> serviceCountMap = new HashMap<Integer, Integer>();
				for (Booking b : activity.bookings) {
					// A null fee is treated as 0, which leaves the booking out of the ranking.
					double fee = b.getFee() == null ? 0 : b.getFee();
					// consider only bookings with non zero fee and service menus
					if (fee != 0 && b.getServiceMenuList() != null && b.getServiceMenuList().size() > 0) {
						double price = 0;
						for (BookingServiceMenu bsm : b.getServiceMenuList()) {
							price += bsm.getServiceMenuMaster().getPrice();
						}
						// menus with no list price give no ratio to split the fee by
						if (price == 0) {
							continue;
						}
						// 会計金額をメニュー価格の比率で按分
						for (BookingServiceMenu bsm : b.getServiceMenuList()) {
							// Each menu's share of the fee is its list price over the summed list
							// prices: a fee of 90 with menus priced 60 and 40 gives 54 and 36. A
							// menu listed twice in one booking gets two shares and is counted
							// twice.
							Double sales = bsm.getServiceMenuMaster().getPrice() * fee / price +
									(serviceSalesMap.get(bsm.getServiceMenuMasterId()) == null ? 0 : serviceSalesMap.get(bsm.getServiceMenuMasterId()));
							Integer count = serviceCountMap.get(bsm.getServiceMenuMasterId()) == null ? 1 : (1 + serviceCountMap
									.get(bsm.getServiceMenuMasterId()));
							serviceSalesMap.put(bsm.getServiceMenuMasterId(), sales);
							serviceCountMap.put(bsm.getServiceMenuMasterId(), count);
						}
					}
				}

				// 上記の単価集計でサービス毎にランキング作成
				serviceEntries = new ArrayList<SalesRankingEntry>();
				// Each menu id seen gets one entry. ServiceRepository.findById has to return a
				// menu for that id, because its name and gender code are read directly.
				for (Map.Entry<Integer, Double> entry : serviceSalesMap.entrySet()) {
					SalesRankingEntry se = new SalesRankingEntry();
					Integer key = entry.getKey();
					Double value = entry.getValue();
					ServiceMenuMaster sm = ServiceRepository.findById(key);
					se.setQuantity(serviceCountMap.get(key));
					se.setSales(value);
					se.setName(sm.getMenu());
					// The category column shows the gender label that AppInitializer gives for the
					// menu's gender code.
					se.setCategory(AppInitializer.getGenderLabel(sm.getGenderCode()));
					serviceEntries.add(se);
				}

				// 商品毎の集計
				goodsEntries = ExpenseReport.getGoodsSalesRanking(activity.getStartDate(), activity.getEndDate());

				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				if (!isAdded()) {
					// フラグメントが開かれていない
					activity.hideProgress();
					return;
				}

				// A new adapter is installed on each load, and its constructor sorts both lists
				// before display.
				rankingList.setAdapter(new SalesRankingExpandableListAdapter(activity, serviceEntries, goodsEntries));
				// expand both service menus and goods
				rankingList.expandGroup(0);
				rankingList.expandGroup(1);
				DebugLog.logDebug("SalesRankingFragment", "displayData : end");
				activity.hideProgress();
			}

		}.execute();
	}

	/**
	 * entry of sales ranking
	 * 
	 */
	public static class SalesRankingEntry {
		/**
		 * Holds one ranking row: category and name label the row, sales is the summed amount the
		 * adapter sorts by, and quantity is the count shown beside it.
		 */
		private String category;
		private String name;
		private double sales;
		private int quantity;

		public String getCategory() {
			return category;
		}

		public String getName() {
			return name;
		}

		public int getQuantity() {
			return quantity;
		}

		public double getSales() {
			return sales;
		}

		public void setCategory(final String cat) {
			category = cat;
		}

		public void setName(final String nm) {
			name = nm;
		}

		public void setQuantity(final int qty) {
			quantity = qty;
		}

		public void setSales(final double sl) {
			sales = sl;
		}

	}

}
