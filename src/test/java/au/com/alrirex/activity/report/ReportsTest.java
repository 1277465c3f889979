/*
 * Checks the report screens on data built from ShopData: the report menu's three entries, the
 * day's sales report totals and fields, the projection of coming bookings, and the uncollected
 * sales list with its sort and tax-inclusive total. Sales come either from pay, which saves an
 * invoice for one booking with a given payment method, or from shop.sellADay. Each screen is
 * opened with open, and its public totals, lists and views are read afterwards.
 */
package au.com.alrirex.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.data.BookingMgr;
import app.data.CategoryDao;
import app.data.PaymentExtras;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import model.ChartItem;
import net.tapnail.R;
import salesreport.UncollectedSalesRecord;

/** The report menu, the sales report of a day, the projection and the uncollected sales. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	private ShopData shop;
	@Before
	public void setUp() {
		// Each test starts from fresh shop data, including the cash payment method and the
		// customer used by pay.
		shop = ShopData.create();
		// the screens load their range on a background task: run it in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Sets up the screen through resume and drains the main looper, so loaded figures and views
	 * are in place before they are read.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Saves a paid-now invoice for the shop customer with the booking as its only service sale.
	 * The payment type is the method's id as text, and the goods and voucher lists are set empty
	 * rather than left unset. Returns the invoice read back by id, whose gross sales the report
	 * test compares against.
	 */
	private Invoice pay(Booking booking, PaymentMethod method) {
		Invoice p = new Invoice();
		p.setPaymentDateTime(new Date());
		p.setPaymentTypeCode(method.getId().toString());
		p.setSalesForPayment2(0d);
		p.setCustomerId(shop.customer.getId());
		// Copied into an ArrayList because singletonList cannot be changed.
		p.setServiceSaleList(new ArrayList<>(java.util.Collections.singletonList(booking)));
		p.setGoodsSaleList(new ArrayList<>());
		p.setVoucherSaleList(new ArrayList<>());
		PaymentExtras.saveInvoice(p);
		return PaymentExtras.findInvoice(p.getId());
	}

	/**
	 * Returns the amount of the first item with this label, and 0 when none matches, so a missing
	 * category reads as zero.
	 */
	private static double total(Iterable<ChartItem> items, String label) {
		for (ChartItem item : items) {
			if (label.equals(item.getLabel())) return item.getAmount();
		}
		return 0;
	}

	@Test
	public void theReportMenuListsTheThreeReports() {
		ReportPreferenceActivity activity = Robolectric.buildActivity(ReportPreferenceActivity.class).setup().get();
		PreferenceFragmentCompat menu = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// Menu entries are looked up by the report names' string resources and are checked by the
		// class their intents start.
		Preference sales = menu.findPreference(activity.getString(R.string.sales_report));
		assertEquals(SalesReportActivity.class.getName(), sales.getIntent().getComponent().getClassName());
		assertEquals(SalesProjectionActivity.class.getName(), menu.findPreference(activity.getString(R.string.sales_projection))
				.getIntent().getComponent().getClassName());
		assertEquals(UncollectedSalesActivity.class.getName(), menu.findPreference(activity.getString(R.string.uncollected_sales))
				.getIntent().getComponent().getClassName());
	}

	@Test
	public void aDayWithACashSaleACardSaleAndATipShowsEachFigureInItsOwnField() {
		PaymentMethod card = new PaymentMethod();
		card.setName("Card");
		CategoryDao.insert(card);
		// The card is read back as the last active method so that it carries the id that was
		// stored.
		card = CategoryDao.findActive().get(CategoryDao.findActive().size() - 1);
		Booking cashBooking = shop.booking();
		cashBooking.setFee(100d);
		// The 10 tip is on the cash sale only.
		cashBooking.setTip(10d);
		Invoice cashSale = pay(cashBooking, shop.cash);
		Booking cardBooking = shop.booking();
		cardBooking.setFee(50d);
		Invoice cardSale = pay(cardBooking, card);

		SalesReportActivity activity = open(SalesReportActivity.class);

		// Only the cash sale's 10 tip is counted.
		assertEquals(10d, activity.totalTip, 0.001);
		assertEquals(0d, activity.totalDiscount, 0.001);
		// 100 + 50 from the two fees; the tip is not part of this figure.
		assertEquals(150d, activity.totalItems, 0.001);
		// Totals per payment method are labelled by the method's name.
		assertEquals(cashSale.getGrossSales(), total(activity.categoryTotals, "Cash"), 0.001);
		assertEquals(cardSale.getGrossSales(), total(activity.categoryTotals, "Card"), 0.001);

		// Expected text is formatted with the same StringUtil.formatNumber, so the check does not
		// depend on the number format.
		assertEquals(StringUtil.formatNumber(10d), ((TextView) activity.findViewById(R.id.tip)).getText().toString());
		assertEquals(StringUtil.formatNumber(0d), ((TextView) activity.findViewById(R.id.voucher_redeem)).getText().toString());
	}

	@Test
	public void aDayOfCheckoutSalesReportsItsTaxGoodsVouchersAndGenders() {
		// Set before sellADay, so the sales are recorded with tax-inclusive prices.
		AppPreferences.setTaxInclusive(true);
		shop.sellADay();

		SalesReportActivity activity = open(SalesReportActivity.class);

		assertEquals(StringUtil.formatNumber(15d), ((TextView) activity.findViewById(R.id.tax)).getText().toString());
		assertEquals(22d, activity.totalPayments, 0.001);
		assertEquals(22d, total(activity.serviceTotals, "Brush"), 0.001);
		assertEquals(50d, activity.totalAdjustments, 0.001);
		// The two women's sales add up: 55 + 44 = 99.
		assertEquals(55d + 44d, total(activity.genderTotals, activity.getString(R.string.gender_women)), 0.001);
		assertEquals(88d, total(activity.genderTotals, activity.getString(R.string.gender_men)), 0.001);
	}

	@Test
	public void anEmptyDayReportsNothing() {
		// With no sales, the total is 0 and the category and stylist lists are empty.
		SalesReportActivity activity = open(SalesReportActivity.class);
		assertEquals(0d, activity.totalAmount, 0.001);
		assertTrue(activity.categoryTotals.isEmpty());
		assertTrue(activity.stylistTotals.isEmpty());
	}

	@Test
	public void theProjectionCountsTheComingBookingsAndUncollectedListsTheUnpaidOne() {
		// Today's booking, left unpaid with a fee of 80, is expected only in the uncollected list.
		Booking unpaid = shop.booking();
		unpaid.setFee(80d);
		BookingMgr.update(unpaid);
		Booking coming = shop.booking();
		// The second booking is moved three days ahead and lasts one hour, which puts it in the
		// projection.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 3);
		coming.setStartDateTime(c.getTime());
		c.add(Calendar.HOUR_OF_DAY, 1);
		coming.setEndDateTime(c.getTime());
		BookingMgr.update(coming);

		SalesProjectionActivity projection = open(SalesProjectionActivity.class);
		// The projection holds only the future booking.
		assertEquals(1, projection.saleItems.size());
		assertEquals(coming.getId(), projection.saleItems.get(0).getId());

		UncollectedSalesActivity uncollected = open(UncollectedSalesActivity.class);
		assertEquals(1, uncollected.rows.size());
		UncollectedSalesRecord row = uncollected.rows.get(0);
		// Row ids are ints, so the booking id is compared with intValue.
		assertEquals(unpaid.getId().intValue(), row.getId());
		assertEquals(80d, row.getSales(), 0.001);
	}

	@Test
	public void theUncollectedListKeepsTheChosenSortWhenABoxIsToggled() {
		// Two unpaid bookings, 80 and 30, give the sort something to order.
		for (double fee : new double[] {80d, 30d}) {
			Booking unpaid = shop.booking();
			unpaid.setFee(fee);
			BookingMgr.update(unpaid);
		}
		UncollectedSalesActivity uncollected = open(UncollectedSalesActivity.class);
		// The list, its header and the check box all sit in the fragment's view, not in the
		// activity layout.
		View list = Fragments.find(uncollected.getSupportFragmentManager(), UncollectedSalesListFragment.class).getView();
		ListView rows = list.findViewById(R.id.list_view);

		// A click on the sales header sorts the list, and the box is then unticked to show that
		// the sort survives a refilter.
		list.findViewById(R.id.header_sales).performClick();
		((CheckBox) list.findViewById(R.id.cb_invoiced)).setChecked(false);

		// After the toggle, 30 still comes before 80.
		assertEquals(30d, ((UncollectedSalesRecord) rows.getItemAtPosition(0)).getSales(), 0.001);
		assertEquals(80d, ((UncollectedSalesRecord) rows.getItemAtPosition(1)).getSales(), 0.001);
	}

	@Test
	public void anUnpaidBookingCountsWhatCheckoutCollectsWithTaxWhenPricesExcludeIt() {
		// With tax-exclusive prices, the uncollected total adds tax on top of the menu price.
		AppPreferences.setTaxInclusive(false);
		shop.booking();

		UncollectedSalesActivity uncollected = open(UncollectedSalesActivity.class);

		// A menu price of 100 would show as formatNumber(110.0): the price plus a tenth.
		assertEquals(StringUtil.formatNumber(shop.menuPrice() * 1.1), ((TextView) uncollected.findViewById(R.id.total_sales)).getText().toString());
	}
}
