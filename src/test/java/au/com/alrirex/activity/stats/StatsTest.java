/*
 * Covers the statistics screens against data built by ShopData. It checks the CSV export from
 * StatsActivity, the business analysis in AnalyticsActivity with its averages and day count, and
 * the visit ranking from StatsManager.customerAnalysis. It also checks the stats menu's two
 * entries and the icon of the customer-analysis preference. A fresh ShopData is created before
 * each test, and paused AsyncTasks run on the calling thread. Expectations that depend on the date
 * are computed from today, as the screens do.
 */
package au.com.alrirex.activity.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.data.BookingMgr;
import app.data.StatsManager;
import app.support.IconDrawable;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.GenderSales;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.StringUtil;
import net.tapnail.R;

/** The statistics list and its CSV export, business analysis and customer analysis. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	private ShopData shop;

	@Before
	public void setUp() {
		shop = ShopData.create();
		// Tasks then run their background work at once on the calling thread, and their results
		// reach the screen when the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void theExportedCsvHoldsTheDayOfAVisit() throws Exception {
		shop.booking();
		StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		// The list is loaded by the show-data button before export, so the export has rows to
		// write; dataExport is called with no view.
		activity.findViewById(R.id.button_show_data).performClick();
		activity.dataExport(null);

		File csv = new File(FileUtil.getSecondaryDir(), "stats_customer_visit.csv");
		assertTrue(csv.exists());
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// The booking was made today, so its day must appear in the CSV as yyyy-MM-dd; the file
		// text is the failure message.
		assertTrue(text, text.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
	}

	@Test
	public void businessAnalysisLoadsTheBookingsOfItsRange() {
		Booking visit = shop.booking();
		AnalyticsActivity activity = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
		// The analysis posts its loaded bookings to the main looper, so it is idled before reading
		// them.
		ShadowLooper.idleMainLooper();
		// The default range takes in today's booking and nothing else.
		assertEquals(1, activity.bookings.size());
		assertEquals(visit.getId(), activity.bookings.get(0).getId());
	}

	@Test
	public void businessAnalysisOfADayOfCheckoutSalesAveragesTheGoodsSaleAndTheStockCycle() {
		// Prices are taken as tax inclusive, which the expected figures below assume.
		AppPreferences.setTaxInclusive(true);
		shop.sellADay();
		AnalyticsActivity activity = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		// One day of goods sales averaging 22.
		assertEquals(StringUtil.formatNumber(22d), ((TextView) activity.findViewById(R.id.averageSalesGoods)).getText().toString());
		// stock at price: the demo goods 12.50, 24.00 and 8.90 ten each, the brush 22 nine; the days from the 1st to today
		double stock = 454 + 22 * 9, days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// With 454 + 198 = 652 at price, on the 10th of the month this is 652 * 10 / 22, about
		// 296.36.
		assertEquals(StringUtil.formatTwoDecimals(stock * days / 22), ((TextView) activity.findViewById(R.id.averageStockCycle)).getText().toString());
	}

	@Test
	public void businessAnalysisOfTodayCountsOneDay() {
		AnalyticsActivity activity = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.term)).setSelection(1);
		ShadowLooper.idleMainLooper();

		assertEquals("1", ((TextView) activity.findViewById(R.id.calcDays)).getText().toString());
		// With no sales in the shop the yearly turnover is zero.
		assertEquals(StringUtil.formatTwoDecimals(0d), ((TextView) activity.findViewById(R.id.yearlyTurnover)).getText().toString());
	}

	@Test
	public void customersAreRankedByVisits() {
		shop.booking();
		shop.booking();
		// Two bookings for the same customer, so that customer must lead the most-visit ranking
		// with a count of 2.
		List<GenderSales> ranking = StatsManager.customerAnalysis(CustomerAnalysisActivity.AnalysisType.mostVisit);
		assertEquals(shop.customer.getName(), ranking.get(0).getName());
		assertEquals(2, ranking.get(0).getCount());
		// Both bookings fall on today.
		assertTrue(BookingMgr.findBetween(new Date(), new Date()).size() >= 2);
	}

	@Test
	public void theStatsMenuScreenOpensTheSalesGraphAndTheAnalysis() {
		StatsMenuActivity menu = Robolectric.buildActivity(StatsMenuActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView entries = menu.getListView();
		// Exactly two entries: position 0 must start StatsActivity and position 1
		// AnalyticsActivity.
		assertEquals(2, entries.getAdapter().getCount());
		entries.performItemClick(null, 0, 0);
		assertEquals(StatsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		entries.performItemClick(null, 1, 1);
		assertEquals(AnalyticsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCustomerAnalysisEntryDrawsAnIconNotTheUnknownMark() {
		StatsPreferenceActivity stats = Robolectric.buildActivity(StatsPreferenceActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Drawable icon = Fragments.find(stats.getSupportFragmentManager(), StatsPreferenceActivity.StatsPreferenceFragment.class)
				.findPreference(stats.getString(R.string.customer_analysis)).getIcon();
		// The icon drawn for a name with no match is the reference; the entry's icon must differ
		// from it pixel for pixel.
		assertFalse(picture(icon).sameAs(picture(IconDrawable.create("fa-no-such-icon", stats))));
	}

	private static Bitmap picture(Drawable icon) {
		// Draws at the drawable's intrinsic size; createBitmap throws if either size is zero or
		// negative.
		Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
}
