/*
 * Shows booking and sales statistics as a graph in a WebView and as a daily list, in one of three
 * modes: customer visits, service sales or goods sales. setupContent wires up all the controls.
 * Each mode button, range spinner and action button reads the shared mode field and the spinner
 * selections, asks StatsManager for data, and hands the result to GraphRenderer or to a
 * SalesListAdapter. On non-tablet screens the controls live in a sliding menu, and the graph and
 * list replace each other; on tablets both stay on screen. The list loaded last is kept in
 * salesList so that dataExport can write it to a CSV file.
 */
package au.com.alrirex.activity.stats;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.GoodsMasterMgr;
import app.data.StatsManager;
import app.support.DebugLog;
import app.support.GraphRenderer;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.DailySales;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.NamedPoint;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.StylistSpinner;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import com.opencsv.CSVWriter;

import adapter.SalesListAdapter;

import ui.ConfirmHelper;
import ui.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tapnail.R;

public class StatsActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	/**
	 * Decides which StatsManager queries the graph, list and distribution buttons use, and which
	 * spinner supplies the selected entity.
	 */
	private enum StatsMode {
		customerNum,
		serviceSales,
		goodsSales
	}

	/**
	 * Starts in customer visit mode. The segment listener changes it, and setup forces it to
	 * goodsSales in the TapPos flavor.
	 */
	StatsMode mode = StatsMode.customerNum;

	// sliding menu with the controls, on small screens only
	SlidingMenu slidingMenu;

	// 7 inch tablet - show data only
	LinearLayout dataLayout;
	// graph view
	WebView graphWebView;

	ListView serviceSaleListView;

	StylistSpinner stylistSpinner;
	Spinner goodsSpinner;
	Spinner yearSpinner;
	Spinner graphRangeSpinner;

	/**
	 * Filled by populateSalesList and read by dataExport. It is null until the data list has been
	 * shown once, and dataExport treats that the same as an empty list.
	 */
	List<DailySales> salesList;

	// stats mode selector - button style segmented control (Customer Number / Sales / Products).
	MaterialButtonToggleGroup statsModeSegment;
	// label for the spinner
	TextView spinnerLabel;
	// graph
	String graphHtml;

	// for gesture
	GestureDetector gestureDetector;
	/**
	 * Receives the graph's touch events when two or more fingers are down. Single-finger events go
	 * to gestureDetector, which uses this activity as its listener.
	 */
	ScaleGestureDetector scaleDetector;

	// page loaded
	boolean pageLoaded = false;

	/**
	 * Builds the whole screen, and the order of steps matters. Listeners added early refer to
	 * spinners that are assigned later in this method, and to dataLayout and slidingMenu on small
	 * screens. The method ends by loading the graph page, whose finish callback draws the first
	 * graph.
	 */
	@Override
	@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
	protected void setupContent() {
		setTitle(R.string.statistics);
		setContentView(R.layout.stats);

		// left menu for 7inch tablet
		dataLayout = findViewById(R.id.DataLayout);
		// On non-tablet screens the controls sit in a sliding menu 85% of the screen width wide.
		// slidingMenu stays null on tablets, so every toggle below is guarded by the same isTablet
		// check.
		if (!BaseApplication.isTablet) {
			// not show slide menu on 10inch tablet
			// slide menu
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindWidth((int) (BaseApplication.screenWidth * 0.85));
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			slidingMenu.setMenu(R.layout.stats_menu);
			// enable the selector
			slidingMenu.setSelectorEnabled(true);
			// Padding of 15, 15 and 30 density-independent units is converted to pixels; for
			// example, 30 becomes 60 px at a density of 2.
			slidingMenu.getMenu().setPadding((int) (15 * BaseApplication.displayDensity), (int) (15 * BaseApplication.displayDensity), (int) (30 * BaseApplication.displayDensity), 0);
			// initial state - graph only
			dataLayout.setVisibility(View.INVISIBLE);
			// The list area is hidden and the menu is toggled at start, so the graph sits behind
			// the control menu.
			slidingMenu.toggle();
		}

		// graph view
		graphWebView = findViewById(R.id.GraphWebView);
		graphWebView.setBackgroundColor(getResources().getColor(R.color.webview_background));
		// JavaScript must be enabled because GraphRenderer draws into the page that is loaded at
		// the end of setup.
		graphWebView.getSettings().setJavaScriptEnabled(true);
		graphWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		DeviceId.configureWebView(graphWebView);

		// for gesture
		scaleDetector = new ScaleGestureDetector(this, scaleListener);
		gestureDetector = new GestureDetector(this, this);
		graphWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Two or more pointers go to the pinch detector, which zooms through
				// scaleListener. Anything else goes to the gesture detector, whose onFling pans
				// the graph.
				if (event.getPointerCount() >= 2) {
					// pinch
					return scaleDetector.onTouchEvent(event);
				} else {
					return gestureDetector.onTouchEvent(event);
				}
			}
		});

		// menu
		final Button showTotalGraphButton = findViewById(R.id.button_show_total_graph);
		final Button showDataButton = findViewById(R.id.button_show_data);
		final Button timeDistributionButton = findViewById(R.id.time_distribution);
		final Button dayWeekDistributionButton = findViewById(R.id.day_week_distribution);
		final TextView salesVisitsLabel = findViewById(R.id.label_sales_visits);
		spinnerLabel = findViewById(R.id.spinner_label);

		statsModeSegment = findViewById(R.id.stats_mode_segment);
		// switch stats mode when a segment button gets checked
		statsModeSegment.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
			// Unchecking events are skipped, so only the newly checked button acts. The listener
			// uses stylistSpinner and goodsSpinner, which are assigned further down, so it must
			// not fire before setup has finished.
			if (!isChecked) return;
			if (checkedId == R.id.button_stats_mode_customer_number) {
				// customer number
				mode = StatsMode.customerNum;
				stylistSpinner.setVisibility(View.VISIBLE);
				stylistSpinner.showAllStylists();
				spinnerLabel.setText(getString(R.string.stylist));
				goodsSpinner.setVisibility(View.GONE);
				// On tablets the data list is refreshed for the new mode before the graph is
				// redrawn. On small screens only the graph is redrawn, and its click handler also
				// closes the menu.
				if (BaseApplication.isTablet) showDataButton.performClick();
				showTotalGraphButton.performClick();
				salesVisitsLabel.setText(R.string.visit_count);
			} else if (checkedId == R.id.button_stats_mode_service_sales) {
				// stylist sales
				mode = StatsMode.serviceSales;
				stylistSpinner.setVisibility(View.VISIBLE);
				goodsSpinner.setVisibility(View.GONE);
				// Unlike customer mode, which calls showAllStylists, service sales mode calls
				// removeNoShow on the same stylist spinner.
				stylistSpinner.removeNoShow();
				spinnerLabel.setText(getString(R.string.stylist));
				if (BaseApplication.isTablet) showDataButton.performClick();
				showTotalGraphButton.performClick();
				salesVisitsLabel.setText(R.string.sale);
			} else {
				// product sales
				mode = StatsMode.goodsSales;
				stylistSpinner.setVisibility(View.GONE);
				goodsSpinner.setVisibility(View.VISIBLE);
				spinnerLabel.setText(getString(R.string.goods));
				if (BaseApplication.isTablet) showDataButton.performClick();
				showTotalGraphButton.performClick();
				salesVisitsLabel.setText(R.string.sale);
			}
		});

		// sale list view
		serviceSaleListView = findViewById(R.id.ServiceSaleListView);

		// stylist spinner
		stylistSpinner = findViewById(R.id.stylist_spinner);
		stylistSpinner.loadStylists();

		// year spinner
		yearSpinner = findViewById(R.id.year_spinner);
		Calendar calendar = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		// Index 0 is "ALL", and indexes 1 to 20 hold the current year and the 19 years before it.
		// With current year Y, index 3 shows Y-2; populateSalesList turns a position back into a
		// year with the same formula.
		int viewRange = 21; // show last 20 years
		String[] years = new String[viewRange];
		years[0] = "ALL";
		for (int i = 1; i < viewRange; i++) {
			years[i] = Integer.toString(year - (i - 1));
		}
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, years);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(yearAdapter);

		// goods spinner
		goodsSpinner = findViewById(R.id.goods_spinner);
		List<Goods> goodsList = GoodsMasterMgr.listAll();
		// A Goods that carries only the localized "all" name is inserted at index 0. Its id is
		// what the goods queries receive when it is selected.
		Goods allGoods = new Goods();
		allGoods.setName(getString(R.string.all));
		goodsList.add(0, allGoods);
		ArrayAdapter<Goods> goodsAdapter = new ArrayAdapter<Goods>(this, android.R.layout.simple_spinner_dropdown_item, goodsList);
		goodsSpinner.setAdapter(goodsAdapter);

		// In the TapPos flavor only goods sales are offered. On tablets the segment is made
		// INVISIBLE, so it keeps its layout space; elsewhere GONE removes it from the layout.
		if (AppFlavor.isTapPosAny()) {
			// only goods sales are available in this flavor
			statsModeSegment.setVisibility(BaseApplication.isTablet ? View.INVISIBLE : View.GONE);
			mode = StatsMode.goodsSales;
			stylistSpinner.setVisibility(View.GONE);
			goodsSpinner.setVisibility(View.VISIBLE);
			spinnerLabel.setText(getString(R.string.goods));
			salesVisitsLabel.setText(R.string.sale);
		} else {
			goodsSpinner.setVisibility(View.GONE);
			if (AppPreferences.isUseKennel()) stylistSpinner.addKennelEntry();
			stylistSpinner.showAllStylists();
			spinnerLabel.setText(getString(R.string.stylist));
		}
		
		// date picker
		final EditText timeDistFrom = findViewById(R.id.time_dist_from);
		final EditText timeDistTo = findViewById(R.id.time_dist_to);
		final EditText dayWeekDistFrom = findViewById(R.id.day_week_dist_from);
		final EditText dayWeekDistTo = findViewById(R.id.day_week_dist_to);
		ViewHelper.setupDatePicker(timeDistFrom);
		ViewHelper.setupDatePicker(timeDistTo);
		ViewHelper.setupDatePicker(dayWeekDistFrom);
		ViewHelper.setupDatePicker(dayWeekDistTo);
		// set default range to the last year up to today
		calendar.setTime(new Date());
		// Both distribution ranges default to the span from one year ago to today. The dates are
		// formatted with StringUtil.formatDate so the buttons can read them back with
		// StringUtil.parseDate.
		timeDistTo.setText(StringUtil.formatDate(calendar.getTime()));
		dayWeekDistTo.setText(StringUtil.formatDate(calendar.getTime()));
		calendar.add(Calendar.YEAR, -1);
		timeDistFrom.setText(StringUtil.formatDate(calendar.getTime()));
		dayWeekDistFrom.setText(StringUtil.formatDate(calendar.getTime()));
		ViewHelper.setupDatePicker(timeDistFrom);
		ViewHelper.setupDatePicker(timeDistTo);
		ViewHelper.setupDatePicker(dayWeekDistFrom);
		ViewHelper.setupDatePicker(dayWeekDistTo);

		// graph range spinner
		String[] graphRange = new String[4];
		// The order of entries matters: drawGraph maps positions 0 to 3 to the daily, weekly,
		// monthly and yearly queries and to graph types 1 to 4.
		int index = 0;
		graphRange[index++] = getResources().getString(R.string.daily);
		graphRange[index++] = getResources().getString(R.string.weekly);
		graphRange[index++] = getResources().getString(R.string.monthly);
		graphRange[index++] = getResources().getString(R.string.yearly);
		graphRangeSpinner = findViewById(R.id.graph_range_spinner);
		ArrayAdapter<String> graphRangeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, graphRange);
		graphRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		graphRangeSpinner.setAdapter(graphRangeAdapter);

		// On small screens, drawing the graph also hides the list and closes the menu; on tablets
		// only the graph is redrawn.
		showTotalGraphButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawGraph();
				if (!BaseApplication.isTablet) {
					graphWebView.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
					// close menu
					slidingMenu.toggle();
				}
			}
		});
		// populateSalesList also stores the loaded rows in salesList, which is the data dataExport
		// writes.
		showDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				populateSalesList();
				if (!BaseApplication.isTablet) {
					graphWebView.setVisibility(View.GONE);
					dataLayout.setVisibility(View.VISIBLE);
					// close menu
					slidingMenu.toggle();
				}
			}
		});

		timeDistributionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the hourly distribution for the chosen date range; the map stays null if
				// mode matches no branch. This view passes graph type 5 to GraphRenderer, the
				// weekday view passes 6, and drawGraph passes 1 to 4.
				Map<Integer, List<NamedPoint>> distributionByHoursMap = null;
				if (mode == StatsMode.customerNum) {
					BaseEntity entity = stylistSpinner.getSelectedItem();
					// The second argument is true only when the last spinner entry is selected and
					// that entry is not the first one. drawGraph and populateSalesList compute the
					// same flag.
					distributionByHoursMap = StatsManager.bookingCountByHour(
						(entity != null)? entity.getId() : null,
						(stylistSpinner.getSelectedItemPosition() != 0) && (stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() - 1),
						StringUtil.parseDate(timeDistFrom.getText().toString()),
						StringUtil.parseDate(timeDistTo.getText().toString()));
				} else if (mode == StatsMode.serviceSales) {
					BaseEntity entity = stylistSpinner.getSelectedItem();
					distributionByHoursMap = StatsManager.bookingFeesByHour(
						(entity != null)? entity.getId() : null,
						StringUtil.parseDate(timeDistFrom.getText().toString()),
						StringUtil.parseDate(timeDistTo.getText().toString()));
				} else if (mode == StatsMode.goodsSales) {
					BaseEntity entity = (Goods) goodsSpinner.getSelectedItem();
					distributionByHoursMap = StatsManager.goodsSalesByHour(
						(entity != null)? entity.getId() : null,
						StringUtil.parseDate(timeDistFrom.getText().toString()),
						StringUtil.parseDate(timeDistTo.getText().toString()));
				}
				graphHtml = GraphRenderer.renderGraph(distributionByHoursMap, 5, graphWebView);
				// show graph in 7" tablet case
				if (!BaseApplication.isTablet) {
					graphWebView.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
					// close menu
					slidingMenu.toggle();
				}
			}
		});
		dayWeekDistributionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same steps as the hourly button, but reads the weekday date fields
				// and passes graph type 6.
				Map<Integer, List<NamedPoint>> distributionByDayMap = null;
				if (mode == StatsMode.customerNum) {
					BaseEntity entity = stylistSpinner.getSelectedItem();
					distributionByDayMap = StatsManager.bookingCountByWeekday(
							(entity != null)? entity.getId() : null,
							(stylistSpinner.getSelectedItemPosition() != 0) && (stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() - 1),
							StringUtil.parseDate(dayWeekDistFrom.getText().toString()),
							StringUtil.parseDate(dayWeekDistTo.getText().toString()));
				} else if (mode == StatsMode.serviceSales) {
					BaseEntity entity = stylistSpinner.getSelectedItem();
					distributionByDayMap = StatsManager.bookingFeesByWeekday(
							(entity != null)? entity.getId() : null,
							StringUtil.parseDate(dayWeekDistFrom.getText().toString()),
							StringUtil.parseDate(dayWeekDistTo.getText().toString()));
				} else if (mode == StatsMode.goodsSales) {
					BaseEntity entity = (Goods) goodsSpinner.getSelectedItem();
					distributionByDayMap = StatsManager.goodsSalesByWeekday(
						(entity != null)? entity.getId() : null,
						StringUtil.parseDate(dayWeekDistFrom.getText().toString()),
						StringUtil.parseDate(dayWeekDistTo.getText().toString()));
				}
				graphHtml = GraphRenderer.renderGraph(distributionByDayMap, 6, graphWebView);
				// show graph in 7" tablet case
				if (!BaseApplication.isTablet) {
					graphWebView.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
					// close menu
					slidingMenu.toggle();
				}
			}
		});

		// graph
		graphWebView.loadUrl("file:///android_asset/web/flot.html");
		graphWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				DebugLog.logDebug(tag, "onPageFinish : " + url);
				super.onPageFinished(view, url);
				// The first page finish triggers one reload and sets pageLoaded, so the page loads
				// twice. drawGraph runs after every finish, using the current mode and spinner
				// choices.
				if (!pageLoaded) {
					graphWebView.reload();
					pageLoaded = true;
				}
				drawGraph();
			}
		});
		// initial data display for 10" tablet
		if (BaseApplication.isTablet) showDataButton.performClick();
	}

	// export the listed data as a CSV file
	public void dataExport(View view) {
		// nothing to export
		if (salesList == null || salesList.size() == 0) {
			showMessage(R.string.msg_no_data_to_export);
			return;
		}

		// generate CSV
		List<String[]> outputList = new ArrayList<String[]>();
		// Each row has five columns: date, daily value, then week, month and year totals. The
		// second header depends on the mode: visit count in customer mode, sale otherwise.
		String[] header = new String[5];
		int dataCol = 0;
		header[dataCol++] = getString(R.string.date);
		header[dataCol++] = (mode == StatsMode.customerNum) ? getString(R.string.visit_count) : getString(R.string.sale);
		header[dataCol++] = getString(R.string.weekly);
		header[dataCol++] = getString(R.string.monthly);
		header[dataCol] = getString(R.string.yearly);
		outputList.add(header);

		DateFormatter formatter = new DateFormatter("yyyy-MM-dd", Locale.US);
		for (DailySales sales : salesList) {
			String[] row = new String[5];
			dataCol = 0;
			row[dataCol++] = formatter.format(sales.getSaleDate());
			// Null values become empty cells, so every row still has exactly five cells.
			row[dataCol++] = (sales.getSales() == null) ? "" : sales.getSales().toString();
			row[dataCol++] = (sales.getWeekTotal() == null) ? "" : sales.getWeekTotal().toString();
			row[dataCol++] = (sales.getMonthTotal() == null) ? "" : sales.getMonthTotal().toString();
			row[dataCol] = (sales.getYearTotal() == null) ? "" : sales.getYearTotal().toString();
			outputList.add(row);
		}
		// The name is built as stats_<mode>, then _<stylist name> when the stylist position is not
		// 0, then _<year> when a year is chosen. For example, service sales with year position 1
		// gives stats_service_sales_<current year>.csv before sanitizing. The stylist check runs
		// in goods mode too, where that spinner is hidden.
		StringBuilder fileName = new StringBuilder("stats").append("_");
		if (mode == StatsMode.customerNum) {
			fileName.append("customer_visit");
		} else if (mode == StatsMode.serviceSales) {
			fileName.append("service_sales");
		} else if (mode == StatsMode.goodsSales) {
			fileName.append("goods_sales");
		}
		if (stylistSpinner.getSelectedItemPosition() != 0) {
			fileName.append("_").append(stylistSpinner.getSelectedItem().getName());
		}
		if (yearSpinner.getSelectedItemPosition() != 0) {
			fileName.append("_").append(yearSpinner.getSelectedItem());
		}
		fileName.append(".csv");
		File file = new File(FileUtil.getSecondaryDir(), StringUtil.sanitizeFileName(fileName.toString()));
		// An earlier export with the same name is deleted so that createNewFile can succeed and
		// the file holds only this export.
		if (file.exists()) file.delete();
		try {
			if (file.createNewFile()) {
				CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
				try {
					writer.writeAll(outputList);
				} finally {
					// Closing in finally releases the stream even when writeAll throws. An
					// IOException then reaches the catch block, which shows its message and
					// returns before the file is opened.
					writer.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			showMessage(e.getMessage());
			return;
		}
		// The finished CSV is passed to ConfirmHelper, which opens it.
		ConfirmHelper.openFile(this, file);
	}

	/**
	 * Loads the daily rows for the current mode and year and shows them in the list view. year
	 * stays null for "ALL"; otherwise position p gives the current year minus (p - 1), so position
	 * 2 means last year. The stylist modes pass the selected schedule entity, and goods mode
	 * passes the selected goods id.
	 */
	private void populateSalesList() {
		WeeklySchedule entity = stylistSpinner.getSelectedItem();
		Integer year = null;
		if (yearSpinner.getSelectedItemPosition() != 0) {
			year = new GregorianCalendar().get(Calendar.YEAR) - (yearSpinner.getSelectedItemPosition() - 1);
		}
		if (mode == StatsMode.customerNum) {
			DebugLog.logDebug(tag, "populating customer num data,,, ");
			salesList = StatsManager.salesPointsByCustomer(
				year, 
				entity,
				((stylistSpinner.getSelectedItemPosition() != 0) && (stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() - 1)));
		} else if (mode == StatsMode.serviceSales) {
			salesList = StatsManager.dailyFeesByStylist(year, entity);
		} else if (mode == StatsMode.goodsSales) {
			Goods goods = (Goods) goodsSpinner.getSelectedItem();
			Integer goodsId = goods.getId();
			DebugLog.logDebug(tag, "populating goods data,,, ");
			salesList = StatsManager.goodsDailySales(goodsId, year);
		}
		DebugLog.logDebug(tag, "salesList size " + salesList.size());
		
		// populate list view
		SalesListAdapter adapter = new SalesListAdapter(this, salesList);
		// A new adapter replaces the previous one on each call, so the list always shows the
		// latest query.
		serviceSaleListView.setAdapter(adapter);
		DebugLog.logDebug(tag, "draw finish;");
	}

	/**
	 * Draws the total graph for the current mode. The range spinner position (0 daily to 3 yearly)
	 * selects both the StatsManager query and the graph type, 1 to 4. An unexpected position
	 * leaves map null and type 0, and these are still passed to GraphRenderer.
	 */
	private void drawGraph() {
		Map<Integer, List<NamedPoint>> map = null;
		int type = 0;
		if (mode == StatsMode.goodsSales) {
			// draw goods sales
			Goods goods = (Goods) goodsSpinner.getSelectedItem();
			Integer goodsId = goods.getId();
			DebugLog.logDebug(tag, "Goods ID : " + goodsId);
			switch (graphRangeSpinner.getSelectedItemPosition()) {
				case 0: // day
					map = StatsManager.goodsByDay(goodsId);
					type = 1;
					break;
				case 1: // week
					map = StatsManager.goodsByWeek(goodsId);
					type = 2;
					break;
				case 2: // month
					map = StatsManager.goodsByMonth(goodsId);
					type = 3;
					break;
				case 3: // year
					map = StatsManager.goodsByYear(goodsId);
					type = 4;
					break;
				default:
					break;
			}
			GraphRenderer.renderGraph(map, type, graphWebView);
		} else {
			// draw stats
			BaseEntity entity = stylistSpinner.getSelectedItem();
			// An empty selection gives a null id instead of throwing. Customer mode also passes
			// the last-entry flag, while service sales pass only the id.
			Integer id = (entity != null) ? entity.getId() : null;
			boolean isAll = (stylistSpinner.getSelectedItemPosition() != 0) && (stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() - 1);
			if (mode == StatsMode.customerNum) {
				switch (graphRangeSpinner.getSelectedItemPosition()) {
					case 0: // day
						map = StatsManager.stylistVisitsByDay(id, isAll);
						type = 1;
						break;
					case 1: // week
						map = StatsManager.stylistVisitsByWeek(id, isAll);
						type = 2;
						break;
					case 2: // month
						map = StatsManager.stylistVisitsByMonth(id, isAll);
						type = 3;
						break;
					case 3: // year
						map = StatsManager.stylistVisitsByYear(id, isAll);
						type = 4;
						break;
					default:
						break;
				}
			} else if (mode == StatsMode.serviceSales) {
				switch (graphRangeSpinner.getSelectedItemPosition()) {
					case 0: // day
						map = StatsManager.stylistFeesByDay(id);
						type = 1;
						break;
					case 1: // week
						map = StatsManager.stylistFeesByWeek(id);
						type = 2;
						break;
					case 2: // month
						map = StatsManager.stylistFeesByMonth(id);
						type = 3;
						break;
					case 3: // year
						map = StatsManager.stylistFeesByYear(id);
						type = 4;
						break;
					default:
						break;
				}
			}
			GraphRenderer.renderGraph(map, type, graphWebView);
		}
	}
	
	// WebView scale changed listener
	ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			DebugLog.logDebug(tag, "onScaleEnd : scale factor : " + detector.getScaleFactor());
			// Acts only when a pinch ends, so one gesture zooms by one step. A factor below 1
			// zooms out, above 1 zooms in, and exactly 1 does nothing.
			if (detector.getScaleFactor() < 1) {
				GraphRenderer.zoomOut(graphWebView);
			} else if (detector.getScaleFactor() > 1) {
				GraphRenderer.zoomIn(graphWebView);
			}
		}
	};

	// -------------------- OnGestureListener --------------------
	@Override
	public boolean onDown(MotionEvent event) {
		// Returning false here makes the touch listener return false, so the WebView still handles
		// the touch itself.
		return false;
	}
	@Override
	public void onShowPress(MotionEvent event) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent event) {
	}
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// pass the fling to the graph
		GraphRenderer.handleFling(event1, event2, velocityX, velocityY, graphWebView);
		// The fling is handed to GraphRenderer to move the graph. Returning false leaves the event
		// to the WebView as well.
		return false;
	}

}
