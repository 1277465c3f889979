/*
 * Computes sale, GST, tip and voucher-redemption totals, plus per-payment-method sales, for the
 * host PaymentReviewActivity's invoices, and shows them in this fragment. loadData starts a
 * SummaryLoadTask that holds the fragment only weakly. The task shows progress in onPreExecute,
 * does the sums in doInBackground, and fills the views and hides progress in onPostExecute.
 * onCreateView must run first, because onPostExecute writes to the views and rootView it sets up.
 */
package au.com.alrirex.activity.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;
import app.data.CategoryDao;
import app.support.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class PaymentReviewSummaryFragment extends BaseFragment{
	
	private static final String TAG = "PaymentReviewSummaryFragment";
	
	private TextView totalNetView;
	private TextView totalGstView;
	private TextView totalTipView;
	private TextView totalSaleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.payment_review_summary, container, false);
		totalNetView = (TextView)rootView.findViewById(R.id.total_net);
		totalGstView = (TextView)rootView.findViewById(R.id.total_gst);
		totalSaleView = (TextView)rootView.findViewById(R.id.total_sale);
		totalTipView = (TextView)rootView.findViewById(R.id.total_tip);
		// When tips are off, the tip cells are hidden and redeem_adjust is widened to span two
		// columns with double weight.
		if(!AppPreferences.isTipEnabled()) {
			rootView.findViewById(R.id.tip_label).setVisibility(View.GONE);
			totalTipView.setVisibility(View.GONE);
			// use redeem_adjust field to cover the space (tip /redeem adjust)
			TextView redeemAdjust = (TextView)rootView.findViewById(R.id.redeem_adjust);
			TableRow.LayoutParams params = (TableRow.LayoutParams) redeemAdjust.getLayoutParams();
			params.span = 2;
			params.weight = 2.0f;
			redeemAdjust.setLayoutParams(params);
		}
		if(getActivity() != null) {
			((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.SUMMARY);
		}
		
		return rootView;
	}
	
	@Override
	public void loadData() {
		DebugLog.logDebug(TAG, "showSummary : start");
		// A fresh task is made on each call because an AsyncTask instance can execute only once.
		new SummaryLoadTask(this).execute();
	}
	
	/**
	 * Static with a WeakReference so a running task does not keep a closed fragment alive. The
	 * totals live on the task and are read in onPostExecute.
	 */
	private static class SummaryLoadTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<PaymentReviewSummaryFragment> fragmentRef;
		List<Map<String, Double>> results;
		double totalSale;
		double totalGst;
		double totalTip;
		double totalRedeemAdjust;
		
		SummaryLoadTask(PaymentReviewSummaryFragment psf){
			fragmentRef = new WeakReference<PaymentReviewSummaryFragment>(psf);
			totalSale = 0d;
			totalGst = 0d;
			totalTip = 0;
			totalRedeemAdjust = 0d;
		}
		@Override
		protected Void doInBackground(Void... params) {
			PaymentReviewSummaryFragment fragment = fragmentRef.get();
			// Returning here leaves results null, which onPostExecute treats as nothing to show,
			// hiding progress only.
			if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()){
				return null;
			}
			
			List<Invoice> payments = ((PaymentReviewActivity)fragment.getActivity()).payments;
			// Seeded with each active method's id as a string, at 0, so the output follows
			// findActive's order.
			Map<String, Double> sumByPaymentType = new LinkedHashMap<String, Double>();
			for(PaymentMethod pt:CategoryDao.findActive()){
				sumByPaymentType.put(pt.getId().toString(), 0d);
			}
			// Each invoice's gross sale goes to its first method, minus the second method's share
			// and the redeemed vouchers. For gross 100, voucher 20 and second share 30, the second
			// method gets +30 and the first gets 100 - 30 - 20 = 50. totalSale still grows by 100
			// and totalRedeemAdjust by 20.
			for(Invoice p:payments){
				double saleTotal = p.getGrossSales();
				totalSale += saleTotal;
				totalGst += p.getTotalTaxAmount();
				totalTip += p.getSumBookingTip();
				totalRedeemAdjust += p.getSumVoucherRedeem();
				// if splited payment for 2nd payment method, add it
				if(p.getSalesForPayment2() != 0 && p.getPaymentMethod2() != null &&
						!StringUtil.isEmpty(p.getPaymentMethod2().getName())){
					// A second method's code that was not seeded starts from zero.
					Double sum2 = (sumByPaymentType.get(p.getPaymentTypeCode2()) == null ? 0 : sumByPaymentType.get(p.getPaymentTypeCode2())) + p.getSalesForPayment2();
					sumByPaymentType.put(p.getPaymentTypeCode2(),sum2);
				}
				// add for 1st payment method
				Double sum = sumByPaymentType.get(p.getPaymentTypeCode()) == null? 0 : sumByPaymentType.get(p.getPaymentTypeCode());
				sum = sum + saleTotal;
				// deduct 2nd payment(if not split, 0 is deducted which means no effect) and redeemed voucher
				sum = sum - p.getSalesForPayment2() - p.getSumVoucherRedeem();
				sumByPaymentType.put(p.getPaymentTypeCode(),sum);
				DebugLog.logDebugFormatted(TAG, "sum for %s is %f (%f : %f)",p.getPaymentTypeCode(),
						sum, saleTotal, p.getSumVoucherRedeem());
			}

			results = new ArrayList<Map<String, Double>>();
			
			// Null keys and zero sums are dropped, so seeded methods without sales do not appear.
			// Each kept entry becomes a one-entry map from the method's name to its sum.
			for(String paymentType:sumByPaymentType.keySet()) {
				DebugLog.logDebugFormatted(TAG, "paymentType : %s", paymentType);
				if(paymentType != null && sumByPaymentType.get(paymentType) != null && sumByPaymentType.get(paymentType) != 0) {
					Map<String, Double> summary = new HashMap<String, Double>();
					PaymentMethod pt = CategoryDao.findById(StringUtil.parseIntegerString(paymentType));
					summary.put(pt.getName(), sumByPaymentType.get(paymentType));
					results.add(summary);
				}
			}
			return null;
		}	
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			final PaymentReviewSummaryFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()){
				return;
			}
			((BaseActivity)fragment.getActivity()).showProgress();
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			
			final PaymentReviewSummaryFragment fragment = fragmentRef.get();
			// Any of these cases aborts display, but progress is still hidden whenever an activity
			// is reachable.
			if (fragment == null || fragment.isRemoving() || fragment.getActivity() == null || results == null){
				if (fragment != null && fragment.getActivity() != null) ((BaseActivity)fragment.getActivity()).hideProgress();
				return;
			}
			
			// display payment list
			ListView pList = (ListView)fragment.rootView.findViewById(R.id.payment_type_sale_list);
			pList.setAdapter(new PaymentSummaryAdapter(fragment.getActivity(), results));
			// Net is sale minus GST minus tip. For example, sale 110, GST 10 and tip 5 give 95.
			// The real sale set below is sale minus redemptions, so 110 - 20 = 90.
			fragment.totalNetView.setText(StringUtil.formatNumber(totalSale - totalGst - totalTip));
			fragment.totalGstView.setText(StringUtil.formatNumber(totalGst));
			fragment.totalTipView.setText(StringUtil.formatNumber(totalTip));
			fragment.totalSaleView.setText(StringUtil.formatNumber(totalSale));
			
			fragment.totalSaleView.setTextColor(fragment.getResources().getColor(R.color.accountTotal_white));
			// real sale
			((TextView)fragment.rootView.findViewById(R.id.real_sale)).setText(StringUtil.formatNumber(totalSale - totalRedeemAdjust));
			((TextView)fragment.rootView.findViewById(R.id.redeem_adjust)).setText(fragment.getString(R.string.redeem_adjust, StringUtil.formatNumber(totalRedeemAdjust)));
			
			DebugLog.logDebug(TAG, "showSummary : end");
			((BaseActivity)fragment.getActivity()).hideProgress();
		}

	};
}
