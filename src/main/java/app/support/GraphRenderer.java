package app.support;

import android.view.MotionEvent;
import android.webkit.WebView;

import au.com.alrirex.db.entity.NamedPoint;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws the statistics graphs on the graph page (assets/web/flot.html, showGraph): one line per
 * series (stylist or goods), named by its points. Graph types: 1 by day, 2 by week, 3 by month,
 * 4 by year (x is the period's start time), 5 by hour of the day (x 0-23), 6 by weekday (x 0-6,
 * Sunday first).
 */
public class GraphRenderer {

	/** Sends the series to the graph page and returns the script it ran. */
	public static String renderGraph(Map<Integer, List<NamedPoint>> series, int type, WebView webView) {
		String script = "showGraph(" + toJson(series, type) + ")";
		webView.evaluateJavascript(script, null);
		return script;
	}

	static String toJson(Map<Integer, List<NamedPoint>> series, int type) {
		TreeSet<Long> xs = new TreeSet<>();
		if (type == 5) for (long h = 0; h < 24; h++) xs.add(h);
		if (type == 6) for (long d = 0; d < 7; d++) xs.add(d);
		if (series != null) {
			for (List<NamedPoint> points : series.values()) {
				for (NamedPoint p : points) {
					if (p.getX() != null) xs.add(p.getX());
				}
			}
		}
		List<Long> xList = new ArrayList<>(xs);
		try {
			JSONArray labels = new JSONArray();
			for (Long x : xList) labels.put(label(x, type));
			JSONArray lines = new JSONArray();
			if (series != null) {
				for (List<NamedPoint> points : series.values()) {
					Object[] data = new Object[xList.size()];
					String name = null;
					for (NamedPoint p : points) {
						if (p.getX() == null || p.getY() == null) continue;
						data[xList.indexOf(p.getX())] = p.getY();
						name = p.getName();
					}
					JSONArray values = new JSONArray();
					for (Object v : data) values.put(v == null ? JSONObject.NULL : v);
					lines.put(new JSONObject().put("label", name == null ? "" : name).put("data", values));
				}
			}
			return new JSONObject().put("labels", labels).put("series", lines).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String label(long x, int type) {
		switch (type) {
			case 5: return x + "h";
			case 6: return new DateFormatSymbols(Locale.getDefault()).getShortWeekdays()[(int) x + 1];
			case 2: return weekLabel(x);
			case 3: return new SimpleDateFormat("yy/MM", Locale.getDefault()).format(new Date(x));
			case 4: return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(x));
			default: return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(x));
		}
	}

	/** Two-digit week-based year and week number, e.g. "25-W1" for a week starting in late December 2024. */
	private static String weekLabel(long x) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(x);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int year = cal.get(Calendar.YEAR);
		if (week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER) year++;
		else if (week >= 52 && cal.get(Calendar.MONTH) == Calendar.JANUARY) year--;
		return String.format(Locale.getDefault(), "%02d-W%d", year % 100, week);
	}

	public static void zoomIn(WebView webView) {
		webView.zoomIn();
	}

	public static void zoomOut(WebView webView) {
		webView.zoomOut();
	}

	/** A sideways fling scrolls the graph along its x axis. */
	public static void handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, WebView webView) {
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			webView.flingScroll((int) -velocityX, 0);
		}
	}
}
