/*
 * Fills the sales report screen with totals and breakdown lists taken from the host activity.
 * onCreateView binds every text and list view, hides sections by app flavor and preference, then
 * asks the host activity to refresh its summary. loadData later copies the activity's numbers into
 * the text views and wraps each breakdown collection in a new adapter. fitListHeight sets each
 * list's height from its row count, and captureScrollContent renders the view with id
 * scroll_content_view to a bitmap.
 */
package au.com.alrirex.activity.report;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import app.support.DebugLog;
import app.support.ServiceRepository;

import salesreport.SalesRowAdapter;
import salesreport.StylistSalesAdapter;

import net.tapnail.R;

/**
 * Shows the sales totals and the per-category breakdown lists. Views are bound in onCreateView and
 * filled from the host SalesReportActivity in loadData.
 */
public class SalesReportSalesFragment extends BaseFragment {
	/**
	 * Summary figures. loadData writes each one from a total on SalesReportActivity, formatted by
	 * StringUtil.formatNumber.
	 */
	TextView totalSaleView;
	TextView taxView;
	TextView voucherRedeemView;
	TextView serviceSaleView;
	TextView goodsSaleView;
	TextView voucherSaleView;
	TextView tipView;
	TextView totalInvoiceView;
	TextView serviceInvoiceView;
	TextView goodsInvoiceView;
	TextView voucherInvoiceView;

	/**
	 * Breakdown tables. loadData gives each a new adapter on every call, then resizes it with
	 * fitListHeight.
	 */
	ListView stylistList;
	ListView paymentTypeList;
	ListView serviceList;
	ListView goodsList;
	ListView tipList;
	ListView customerTypeList;
	ListView genderList;
	ListView kennelList;

	/**
	 * Renders the scroll content view to a bitmap through ImageUtil. It reads rootView, so
	 * onCreateView must have run first.
	 */
	Bitmap captureScrollContent() {
		View contentView = rootView.findViewById(R.id.scroll_content_view);
		return ImageUtil.captureView(contentView);
	}

	/**
	 * Sets the list's height to hold all its rows, then styles the divider and border. The height
	 * is row height times adjust times count, plus one divider between each pair of rows. Example:
	 * a 40 px row height, three rows and a 1 px divider give 40*1*3 + 1*2 = 122. With a stylist
	 * adapter and two or more stylists, adjust is 3, giving 362. An empty adapter gives 0, because
	 * max keeps the divider term from going negative.
	 */
	void fitListHeight(ListView list) {

		ListAdapter adapter = list.getAdapter();

		// Before loadData attaches an adapter, this returns and leaves the list untouched.
		if (adapter == null) {
			return;
		}

		// adjust height for multi line
		int adjust = 1;
		// Stylist rows take three record heights only when the repository holds more than one
		// stylist.
		if (list.getAdapter() instanceof StylistSalesAdapter && ServiceRepository.getStylists().size() > 1) {
			adjust = 3;
		}

		// The divider height read here is the list's value before the setDividerHeight call below
		// replaces it with one display density unit.
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// height = height of items + dividers height
		params.height = getResources().getDimensionPixelSize(R.dimen.sales_report_detail_item_record_height) * adjust * adapter.getCount()
				+ list.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		list.setLayoutParams(params);
		list.requestLayout();
		list.setDivider(new ColorDrawable(getResources().getColor(R.color.cyan_500)));
		list.setDividerHeight((int) BaseApplication.displayDensity);
		list.setBackgroundResource(R.drawable.report_table_border);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug("SalesReportSalesFragment", "load onCreateView");

		// loadData writes to every field bound here, so it must run after this method.
		rootView = inflater.inflate(R.layout.sales_report_sales, container, false);
		totalSaleView = rootView.findViewById(R.id.total_sale);
		taxView = rootView.findViewById(R.id.tax);
		voucherRedeemView = rootView.findViewById(R.id.voucher_redeem);
		serviceSaleView = rootView.findViewById(R.id.service_sale);
		goodsSaleView = rootView.findViewById(R.id.goods_sale);
		voucherSaleView = rootView.findViewById(R.id.voucher_sale);
		tipView = rootView.findViewById(R.id.tip);
		totalInvoiceView = rootView.findViewById(R.id.total_invoice);
		serviceInvoiceView = rootView.findViewById(R.id.service_invoice);
		goodsInvoiceView = rootView.findViewById(R.id.goods_invoice);
		voucherInvoiceView = rootView.findViewById(R.id.voucher_invoice);

		stylistList = rootView.findViewById(R.id.stylist_list);
		kennelList = rootView.findViewById(R.id.kennel_list);
		paymentTypeList = rootView.findViewById(R.id.payment_type_list);
		serviceList = rootView.findViewById(R.id.service_list);
		goodsList = rootView.findViewById(R.id.goods_list);
		tipList = rootView.findViewById(R.id.tip_list);
		genderList = rootView.findViewById(R.id.gender_list);
		customerTypeList = rootView.findViewById(R.id.customer_type_list);

		((TermReviewActivity) getActivity()).refresh(TermReviewActivity.RefreshScope.SUMMARY);

		// POS flavors drop the service, stylist, gender, customer type and tip sections. The tip
		// sections are also hidden when tips are off, so either condition alone hides them.
		if (AppFlavor.isTapPosAny()) {
			// hide fields for POS
			rootView.findViewById(R.id.gender_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.customer_type_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.service_sale_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.service_invoice_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.service_detail_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.stylist_detail_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.tip_detail_layout).setVisibility(View.GONE);
		}
		if (!AppPreferences.isTipEnabled()) {
			rootView.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.tip_detail_layout).setVisibility(View.GONE);
		}
		// The kennel section shows only when the kennel preference is on. Its list is still filled
		// in loadData.
		if (!AppPreferences.isUseKennel())
			rootView.findViewById(R.id.kennel_layout).setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void loadData() {
		// A detached fragment has no activity, so the call then does nothing.
		SalesReportActivity activity = (SalesReportActivity) getActivity();
		if (activity == null) {
			return;
		}
		// Each text comes from a total on the activity, which must have computed its totals before
		// this runs.
		serviceSaleView.setText(StringUtil.formatNumber(activity.totalItems));
		tipView.setText(StringUtil.formatNumber(activity.totalTip));
		goodsSaleView.setText(StringUtil.formatNumber(activity.totalPayments));
		voucherSaleView.setText(StringUtil.formatNumber(activity.totalAdjustments));
		voucherRedeemView.setText(StringUtil.formatNumber(activity.totalDiscount));
		taxView.setText(StringUtil.formatNumber(activity.totalTax));
		totalSaleView.setText(StringUtil.formatNumber(activity.totalAmount));
		// only display if invoiced exist
		rootView.findViewById(R.id.invoice_layout).setVisibility(activity.totalCredit > 0 ? View.VISIBLE : View.GONE);
		// The invoice figures are written even when the invoice section is hidden because
		// totalCredit is zero or less.
		totalInvoiceView.setText(StringUtil.formatNumber(activity.totalCredit));
		serviceInvoiceView.setText(StringUtil.formatNumber(activity.totalItemsAll));
		goodsInvoiceView.setText(StringUtil.formatNumber(activity.totalPaymentsAll));
		voucherInvoiceView.setText(StringUtil.formatNumber(activity.totalAdjustmentsAll));

		// individual
		genderList.setAdapter(new SalesRowAdapter(getActivity(), activity.genderTotals));
		// fitListHeight must follow setAdapter, since it sizes the list from the new adapter's
		// count and type.
		fitListHeight(genderList);
		customerTypeList.setAdapter(new SalesRowAdapter(getActivity(), activity.customerTypeTotals));
		fitListHeight(customerTypeList);
		paymentTypeList.setAdapter(new SalesRowAdapter(getActivity(), activity.categoryTotals));
		fitListHeight(paymentTypeList);
		// Only this list uses StylistSalesAdapter, the one case where fitListHeight can give
		// triple row height.
		stylistList.setAdapter(new StylistSalesAdapter(getActivity(), activity.stylistSalesBreakdown));
		fitListHeight(stylistList);
		tipList.setAdapter(new SalesRowAdapter(getActivity(), activity.stylistTotals));
		fitListHeight(tipList);
		serviceList.setAdapter(new SalesRowAdapter(getActivity(), activity.productTotals));
		fitListHeight(serviceList);
		goodsList.setAdapter(new SalesRowAdapter(getActivity(), activity.serviceTotals));
		fitListHeight(goodsList);
		kennelList.setAdapter(new SalesRowAdapter(getActivity(), activity.extraTotals));
		fitListHeight(kennelList);
	}
}
