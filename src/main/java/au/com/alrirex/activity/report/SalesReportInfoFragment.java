/*
 * Shows six pie charts, each in a WebView that loads a local flot.html page and receives its data
 * as a javascript: URL calling showPieChart with a JSON array. onResume resets a shared counter
 * and reloads every page; each page's onPageFinished increments it, and when the counter reaches
 * pageCount the host is asked to refresh the detail scope. loadData reads the breakdown lists from
 * SalesReportActivity and pushes one chart per WebView. The toggle switches between counts and
 * amounts by rerunning loadData. onDestroy destroys all six WebViews.
 */
package au.com.alrirex.activity.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.ImageUtil;

import app.support.DebugLog;

import model.ChartItem;

import base.BaseFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesReportInfoFragment extends BaseFragment {

	private WebView serviceWebView;
	private WebView goodsWebView;
	private WebView genderWebView;
	private WebView stylistWebView;
	private WebView paymentWebView;
	private WebView customerWebView;

	/**
	 * Must equal the number of WebViews passed to setupWebView in onResume; otherwise the refresh
	 * in onPageFinished never fires or fires before every page is ready.
	 */
	private int pageCount = 6; // default
	/**
	 * Shared by all six page clients and reset in onResume before the pages reload.
	 */
	private int loadedPages = 0;
	private MaterialButtonToggleGroup pieChartTypeToggle;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug("SalesReportInfoFragment", "load onCreateView");
		rootView = inflater.inflate(R.layout.sales_report_info, container, false);
		DebugLog.logDebugFormatted("SalesReportInfoFragment", "webView count : %d", pageCount);

		// Only the layouts are hidden; their WebViews are still set up and loaded, so pageCount
		// stays 6 on these flavors.
		if (AppFlavor.isTapPosAny()) {
			rootView.findViewById(R.id.gender_graph_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.stylist_graph_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.service_graph_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.customer_type_count_graph_layout).setVisibility(View.GONE);
		}

		stylistWebView = (WebView) rootView.findViewById(R.id.stylist_sale_wv);
		serviceWebView = (WebView) rootView.findViewById(R.id.service_sale_wv);
		goodsWebView = (WebView) rootView.findViewById(R.id.goods_sale_wv);
		genderWebView = (WebView) rootView.findViewById(R.id.gender_count_wv);
		paymentWebView = (WebView) rootView.findViewById(R.id.payment_type_sale_wv);
		customerWebView = (WebView) rootView.findViewById(R.id.customer_type_count_wv);

		pieChartTypeToggle = (MaterialButtonToggleGroup) rootView.findViewById(R.id.pie_chart_type_segment);
		// The listener fires for both the newly checked and the unchecked button; reacting only to
		// isChecked avoids reloading twice per switch.
		pieChartTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				if (isChecked)
					loadData();
			}
		});

		rootView.findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TermReviewActivity)getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		DebugLog.logDebug("SalesReportInfoFragment", "onDestroy : check onPageFinish timing");
		// All views are destroyed before super.onDestroy().
		stylistWebView.destroy();
		serviceWebView.destroy();
		goodsWebView.destroy();
		genderWebView.destroy();
		paymentWebView.destroy();
		customerWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadedPages = 0;
		setupWebView(stylistWebView);
		setupWebView(serviceWebView);
		setupWebView(goodsWebView);
		setupWebView(genderWebView);
		setupWebView(paymentWebView);
		setupWebView(customerWebView);
	}

	private void setupWebView(WebView webView) {
		// basic setting
		webView.setBackgroundColor(getResources().getColor(R.color.webview_background));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl("file:///android_asset/web/flot.html");
		// refresh once every chart page has finished loading
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadedPages += 1;
				DebugLog.logDebugFormatted("SalesReportInfoFragment", "onPageFinish : %s count %d  loaded %d", url, pageCount, loadedPages);
				// Equality fires the refresh only once per reset; later finishes push the counter
				// past pageCount.
				if (loadedPages == pageCount) {
					((TermReviewActivity) getActivity()).refresh(TermReviewActivity.RefreshScope.DETAIL);
				}
			}
		});

		// set layout
		DeviceId.configureWebView(webView);

		ViewGroup.LayoutParams layout = webView.getLayoutParams();
		// Width is halved only on tablets outside the TapPos flavors.
		int wScale = 1;
		if (!AppFlavor.isTapPosAny()) {
			if (BaseApplication.isTablet) {
				wScale = 2;
			} else {
				wScale = 1;
			}
		}

		double hScale;
		if (AppFlavor.isTapPosAny()) {
			hScale = 0.75d;
		} else if (BaseApplication.isTablet) {
			hScale = 0.9d;
		} else {
			hScale = 0.8d;
		}

		if (BaseApplication.isTablet) {
			LinearLayout layer = getActivity().findViewById(R.id.sales_report_info_layout);
			// 0.55 is used when the container is not found; otherwise the container's LinearLayout
			// weight is read.
			float weigth = 0.55f; // default
			if (layer != null) {
				// acquire weight from the layout
				ViewGroup.LayoutParams tmp = layer.getLayoutParams();
				weigth = ((LinearLayout.LayoutParams) tmp).weight;
			}

			// e.g. screenWidth 1600, weight 0.55, wScale 2 and hScale 0.9 give 1600 × 0.55 / 2 ×
			// 0.9 = 396.
			int w = (int) (BaseApplication.screenWidth * weigth / wScale * hScale);
			layout.width = w;
			DebugLog.logDebugFormatted("SalesReportInfoFragment", "layout weight %f w: %d", weigth, w);
		} else {
			layout.width = (int) (BaseApplication.screenWidth / wScale * hScale);
		}

		// Charts are square, with height equal to the computed width.
		layout.height = layout.width;
	}

	@Override
	public void loadData() {
		SalesReportActivity activity  = (SalesReportActivity)getActivity();
		if (activity == null) {
			DebugLog.logDebug("SalesReportInfoFragment","activity is null");
		    return;
		}

		// Count mode is on only when the button with id count is checked; otherwise amounts are
		// charted.
		boolean checked = (pieChartTypeToggle.getCheckedButtonId() == R.id.count);
		DebugLog.logDebugFormatted("SalesReportInfoFragment", "showing stylistSaleItemList cound :%d",activity.stylistSalesBreakdown.size());
		List<ChartItem> stylistItems = new ArrayList<ChartItem>();
		// The breakdown list is cast through a raw List to ChartItem arrays, and only element 2 of
		// each array goes into the stylist chart.
		for (ChartItem[] myChartItem: (List<ChartItem[]>) (List) activity.stylistSalesBreakdown) {
			stylistItems.add(myChartItem[2]);
		}
		loadPieChart(stylistWebView, stylistItems, checked);

		DebugLog.logDebugFormatted("SalesReportInfoFragment", "showing serviceSalesItemList cound :%d", activity.productTotals.size());
		loadPieChart(serviceWebView, activity.productTotals, checked);

		DebugLog.logDebugFormatted("SalesReportInfoFragment", "showing goodsSalesItemList cound :%d", activity.serviceTotals.size());
		loadPieChart(goodsWebView, activity.serviceTotals, checked);

		DebugLog.logDebugFormatted("SalesReportInfoFragment", "showing genderCountItemList cound :%d", activity.genderTotals.size());
		loadPieChart(genderWebView, activity.genderTotals, checked);

		DebugLog.logDebugFormatted("SalesReportInfoFragment", "showing customerTypeItemList cound :%d", activity.customerTypeTotals.size());
		loadPieChart(customerWebView, activity.customerTypeTotals, checked);

		DebugLog.logDebugFormatted("SalesReportInfoFragment", "showing paymentTypeSalesItemList cound :%d", activity.categoryTotals.size());
		loadPieChart(paymentWebView, activity.categoryTotals, checked);
	}


	private void loadPieChart(WebView webView, List<ChartItem> webviewDataList, boolean count) {
		// This default is sent when the list is null or empty, or when JSON building throws, so
		// the page still receives a call.
		String graphDataScript = "javascript:showPieChart('')";
		if (webviewDataList != null && webviewDataList.size() >0) {
			try {
				JSONArray graphDataArray = new JSONArray();
				for(ChartItem item: webviewDataList) {
					JSONObject graphDataObject = new JSONObject();
					String name = item.getLabel();
					// Labels are cut to 8 characters on phones and 12 on tablets, e.g. "Colour
					// Treatment" becomes "Colour T" on a phone.
					int limit = 8;
					if (BaseApplication.isTablet) {
						limit = 12;
					}
					if (name != null && name.length() > limit) {
						name = name.substring(0, limit);
					}
					// accumulate on a fresh object with a new key stores a plain value, as put
					// would.
					graphDataObject.accumulate("label", name);
					if (count) {
						graphDataObject.accumulate("data", item.getCount());
					} else {
						graphDataObject.accumulate("data", item.getAmount());
					}
					graphDataArray.put(graphDataObject);
				}
				DebugLog.logDebugFormatted("SalesReportInfoFragment", "showing saleArray : %s",graphDataArray.toString());
				// The JSON array text is placed directly as the JavaScript call's argument.
				graphDataScript = String.format("javascript:showPieChart(%s)", graphDataArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		webView.loadUrl(graphDataScript);
	}

	/**
	 * Returns a bitmap of the whole scroll content through ImageUtil.captureView.
	 */
	Bitmap captureContent() {
		View scrollContentView = rootView.findViewById(R.id.scroll_content_view);
		return ImageUtil.captureView(scrollContentView);
	}
}
