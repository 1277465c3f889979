/*
 * Builds shop data through ShopData, stores invoices and expenses directly through the DAOs, then
 * opens each accounting screen. The totals are read from the screen's views, list adapters and CSV
 * export. setUp creates fresh shop data for each test and makes AsyncTask work run in place. open
 * idles the main looper after setup, so each screen's loaded range is on screen before the
 * assertions. The commission tests add a tiered rate for the shop's stylist and place sales at
 * chosen minutes of today or at the end of last month, to check how the rate steps through a
 * month.
 */
package au.com.alrirex.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.data.CategoryDao;
import app.data.CategoryRepository;
import app.data.ExpenseDao;
import app.data.PaymentExtras;
import app.data.StylistCommissionMgr;
import app.support.AppConstants;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.StylistRate;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.PaymentTypeSpinner;
import com.yalantis.ucrop.UCropActivity;

import net.tapnail.R;

/** The accounting menu, the payment review totals per method, the expenses and the profit. */
@RunWith(RobolectricTestRunner.class)
public class AccountingTest {

	private ShopData shop;

	@Before
	public void setUp() {
		// Each test gets its own shop data, including the cash method and the stylist that sale
		// and tiers rely on.
		shop = ShopData.create();
		// the screens load their range on background tasks: run them in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static <T extends android.app.Activity> T open(Class<T> screen) {
		// Generic over Activity, so every screen here opens the same way and comes back typed.
		T activity = Robolectric.buildActivity(screen).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private Invoice sale(double fee, PaymentMethod method) {
		// Uses the current time as the payment time.
		return sale(fee, method, new Date());
	}

	private Invoice sale(double fee, PaymentMethod method, Date paid) {
		// Each call takes a fresh booking from the shop, sets its fee and saves a one-service
		// invoice; the second method's amount of 0 puts the whole sale on the given method.
		Booking booking = shop.booking();
		booking.setFee(fee);
		Invoice p = new Invoice();
		p.setPaymentDateTime(paid);
		p.setPaymentTypeCode(method.getId().toString());
		p.setSalesForPayment2(0d);
		p.setServiceSaleList(new ArrayList<>(Collections.singletonList(booking)));
		p.setGoodsSaleList(new ArrayList<>());
		p.setVoucherSaleList(new ArrayList<>());
		PaymentExtras.saveInvoice(p);
		// The invoice is read back by its id after saving, so the tests compare against the stored
		// record.
		return PaymentExtras.findInvoice(p.getId());
	}

	@Test
	public void theAccountingMenuOpensEachReview() {
		AccountPreferenceActivity activity = open(AccountPreferenceActivity.class);
		PreferenceFragmentCompat menu = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		assertEquals(PaymentReviewActivity.class.getName(),
				menu.findPreference(activity.getString(R.string.payment)).getIntent().getComponent().getClassName());
		assertEquals(ProfitReviewActivity.class.getName(),
				menu.findPreference(activity.getString(R.string.profit)).getIntent().getComponent().getClassName());
	}

	@Test
	public void paymentReviewTotalsEachMethodOnItsOwnRow() {
		PaymentMethod card = new PaymentMethod();
		card.setName("Card");
		CategoryDao.insert(card);
		// Reloads the inserted method as the last entry of the active list.
		card = CategoryDao.findActive().get(CategoryDao.findActive().size() - 1);
		Invoice cash1 = sale(40d, shop.cash);
		Invoice cash2 = sale(60d, shop.cash);
		Invoice card1 = sale(25d, card);

		PaymentReviewActivity activity = open(PaymentReviewActivity.class);

		// Three invoices but two methods: rows group by method, with cash's two sales summed on
		// the first row and card's sale on the second.
		assertEquals(3, activity.payments.size());
		ListView rows = (ListView) activity.findViewById(R.id.payment_type_sale_list);
		assertEquals(2, rows.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		Map<String, Double> first = (Map<String, Double>) rows.getAdapter().getItem(0);
		@SuppressWarnings("unchecked")
		Map<String, Double> second = (Map<String, Double>) rows.getAdapter().getItem(1);
		// The 0.001 tolerance absorbs floating-point rounding in the summed doubles.
		assertEquals(cash1.getGrossSales() + cash2.getGrossSales(), first.get("Cash"), 0.001);
		assertEquals(card1.getGrossSales(), second.get("Card"), 0.001);
		// The total label is the formatted sum of all three gross amounts.
		assertEquals(StringUtil.formatNumber(cash1.getGrossSales() + cash2.getGrossSales() + card1.getGrossSales()),
				((TextView) activity.findViewById(R.id.total_sale)).getText().toString());
	}

	@Test
	public void paymentReviewTotalsASplitSaleWhoseSecondMethodWasSinceDeleted() {
		PaymentMethod card = new PaymentMethod();
		card.setName("Card");
		CategoryDao.insert(card);
		Invoice split = sale(100d, shop.cash);
		// The split puts 30 of the 100 on card; card is deleted afterwards, yet its share still
		// gets a row under its name.
		split.setPaymentTypeCode2(card.getId().toString());
		split.setSalesForPayment2(30d);
		PaymentExtras.saveInvoice(split);
		CategoryDao.delete(card);

		PaymentReviewActivity activity = open(PaymentReviewActivity.class);

		ListView rows = (ListView) activity.findViewById(R.id.payment_type_sale_list);
		@SuppressWarnings("unchecked")
		Map<String, Double> second = (Map<String, Double>) rows.getAdapter().getItem(1);
		assertEquals(30d, second.get("Card"), 0.001);
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the review's CSV export and reads back the file it opens (FileProvider's static roots cleared around it). */
	private static List<String> csv(Activity activity, Runnable export) throws Exception {
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// The export runs between the two clears, so its file URI is built from this test's
		// folders and no later test inherits them.
		export.run();
		((Map<?, ?>) roots.get(null)).clear();
		Uri file = shadowOf(activity).getNextStartedActivity().getData();
		// The last path segment of the started activity's data URI is the file name inside the
		// secondary folder.
		return Files.readAllLines(new File(FileUtil.getSecondaryDir(), file.getLastPathSegment()).toPath(), StandardCharsets.UTF_8);
	}

	/** An expense of today as the expense screen stores it: its price with the 10 % tax. */
	private static void expense(String supplier, double price) {
		Expense e = new Expense();
		e.setPaymentDate(new Date());
		e.setPrice(price);
		// At a rate of 10 the stored price includes the tax: for example, 110 is net 100 plus tax
		// 10.
		e.setTaxRate(10d);
		e.setSupplier(supplier);
		ExpenseDao.insert(e);
	}

	@Test
	public void paymentReviewOfADayOfCheckoutSalesShowsItsTaxAndNetAndListsEveryMethod() throws Exception {
		// With tax-inclusive prices, the sold day's 220 is expected to show tax 15 and a net of
		// 220 − 15 − 5 = 200.
		AppPreferences.setTaxInclusive(true);
		shop.sellADay();

		PaymentReviewActivity activity = open(PaymentReviewActivity.class);

		assertEquals(StringUtil.formatNumber(15d), shown(activity, R.id.total_gst));
		assertEquals(StringUtil.formatNumber(220d - 15d - 5d), shown(activity, R.id.total_net));
		// The method filter starts on the "all" entry, so the payments of every method are listed.
		assertEquals(activity.getString(R.string.all), ((PaymentTypeSpinner) activity.findViewById(R.id.payment_type_spinner)).getSelectedItem().getName());
		assertEquals(3, ((ListView) activity.findViewById(R.id.PaymentListView)).getAdapter().getCount());
		// The CSV holds one line more than the three listed payments.
		assertEquals(1 + 3, csv(activity, () -> activity.dataExport(null)).size());
	}

	@Test
	public void profitOfADayOfCheckoutSalesWithPricesExcludingTax() {
		// Prices exclude tax: goods sold at 20 net add 10 % tax, which is 2, for a total of 22.
		AppPreferences.setTaxInclusive(false);
		shop.sellADay();
		// Both expenses carry 10 % tax; 132 plus 33 makes 165.
		expense("Landlord", 132d);
		expense("Wholesaler", 33d);

		ProfitReviewActivity activity = open(ProfitReviewActivity.class);

		assertEquals(StringUtil.formatNumber(20d), shown(activity, R.id.net_sales_goods));
		assertEquals(StringUtil.formatNumber(2d), shown(activity, R.id.gst_sales_goods));
		assertEquals(StringUtil.formatNumber(22d), shown(activity, R.id.total_sales_goods));
		assertEquals(StringUtil.formatNumber(50d), shown(activity, R.id.total_sales_voucher));
		// sales 264 (the pay-later invoice's 44 too) less expenses 165
		assertEquals(StringUtil.formatNumber(99d), shown(activity, R.id.total_profit));
	}

	@Test
	public void profitIsTheSalesLessTheExpensesOfThePeriod() {
		sale(200d, shop.cash);
		Expense rent = new Expense();
		rent.setPaymentDate(new Date());
		rent.setPrice(120d);
		// With no tax, the net expense equals the price of 120.
		rent.setTaxRate(0d);
		rent.setSupplier("Landlord");
		ExpenseDao.insert(rent);

		ProfitReviewActivity activity = open(ProfitReviewActivity.class);

		// Thousands separators are removed before parsing, so the profit can be checked as net
		// sales less 120; with the 200 sale, the profit is 80.
		double netSales = Double.parseDouble(((TextView) activity.findViewById(R.id.net_sales_sum)).getText().toString().replace(",", ""));
		assertEquals(StringUtil.formatNumber(120d), ((TextView) activity.findViewById(R.id.net_expense)).getText().toString());
		assertEquals(StringUtil.formatNumber(netSales - 120d), ((TextView) activity.findViewById(R.id.net_profit)).getText().toString());
		assertEquals(200d, netSales, 0.001);
	}

	@Test
	public void theExpensesOfThePeriodAreListedAndTotalled() throws Exception {
		Expense supplies = new Expense();
		supplies.setPaymentDate(new Date());
		supplies.setPrice(33d);
		supplies.setTaxRate(10d);
		supplies.setSupplier("Wholesaler");
		ExpenseDao.insert(supplies);
		expense("Landlord", 110d);

		ExpenseManagementActivity activity = open(ExpenseManagementActivity.class);

		assertEquals(2, activity.expenses.size());
		// the stored price holds its tax once: the row and the total show it, the net is it less the tax
		ListView rows = (ListView) activity.findViewById(R.id.expense_list_view);
		// The first row shows 33, the supplies price as stored.
		assertEquals(StringUtil.formatNumber(33d), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.total)).getText().toString());
		// Net: 33 less its tax of 3 is 30, and 110 less 10 is 100, so 130; the gross total is 33 +
		// 110 = 143.
		assertEquals(StringUtil.formatNumber(130d), shown(activity, R.id.total_net));
		assertEquals(StringUtil.formatNumber(143d), shown(activity, R.id.expense_total));
		// The CSV entry at index 1 holds the supplies values: net 30, tax 3 and total 33.
		assertTrue(csv(activity, () -> activity.dataExport(null)).get(1).contains("\"30.0\",\"3.0\",\"33.0\""));
	}

	@Test
	public void anExpenseIsSavedWithItsReceiptPhoto() throws Exception {
		Category supplies = new Category();
		supplies.setCategoryName("Supplies");
		CategoryRepository.insert(supplies, 2);
		ExpenseManagementActivity list = open(ExpenseManagementActivity.class);
		list.findViewById(R.id.exp_add).performClick();
		// The add button starts the edit screen for a result; the same intent builds the edit
		// activity and later delivers its result back to the list.
		Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
		ExpenseEditActivity edit = Robolectric.buildActivity(ExpenseEditActivity.class, toEdit).setup().get();
		((EditText) edit.findViewById(R.id.price)).setText("50");

		// the gallery hands back a picture, the cropper cuts it square
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// With read permission granted, the photo button is expected to start a GET_CONTENT
		// request.
		edit.findViewById(R.id.photo_select).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A 40×30 PNG in the cache folder is returned to the edit screen as the gallery pick, by
		// file URI.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Receiving the picture starts the cropper, whose result code and intent are passed back
		// to the edit screen.
		Intent toCrop = shadowOf(edit).getNextStartedActivityForResult().intent;
		UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
		shadowOf(edit).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		edit.findViewById(R.id.button_add).performClick();

		// Saving finishes the edit screen; its result code is then handed to the list, and idling
		// lets the list reload.
		assertTrue(edit.isFinishing());
		shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.expenses.size());
		Expense saved = list.expenses.get(0);
		// The typed 50 comes back as 55, which matches 10 % tax added on save.
		assertEquals(55d, saved.getPrice(), 0.001);
		assertNotNull(saved.getReceiptFile());
		// The receipt file name points to a non-empty file in the expense image folder.
		assertTrue(new File(AppConstants.EXPENSE_IMAGE_DIR, saved.getReceiptFile()).length() > 0);
	}

	/** The stylist earns 10 %, 20 % from 100 of the month's sales, 30 % from 200. */
	private void tiers() {
		StylistRate rate = new StylistRate();
		rate.setStylistId(shop.stylist.getId());
		rate.setPrimaryRate1(10d);
		rate.setRateChangeThreshold1(100d);
		rate.setPrimaryRate2(20d);
		rate.setRateChangeThreshold2(200d);
		rate.setPrimaryRate3(30d);
		StylistCommissionMgr.insertCommission(rate);
	}

	private static Date todayAt(int minute) {
		// Keeps today's date and sets the hour to 0 and the minute to the given value, so that
		// sales at minutes 1, 2 and 3 are ordered within today.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, minute);
		return c.getTime();
	}

	/** The summary row of the one stylist: name, service sales, goods sales, commission. */
	private static String[] commissionRow(CommissionReviewActivity activity) {
		// The summary fragment is found through Fragments.find, and the test expects exactly one
		// row because the shop has one stylist.
		ListView rows = (ListView) Fragments.find(activity.getSupportFragmentManager(), CommissionSummaryFragment.class)
				.getView().findViewById(R.id.review_list_view);
		assertEquals(1, rows.getAdapter().getCount());
		return (String[]) rows.getAdapter().getItem(0);
	}

	@Test
	public void commissionRisesATierWhenTheMonthsSalesReachEachThreshold() {
		tiers();
		sale(100d, shop.cash, todayAt(1));   // 10 % of 100
		sale(100d, shop.cash, todayAt(2));   // sales so far 100: 20 %
		sale(50d, shop.cash, todayAt(3));    // sales so far 200: 30 %

		String[] row = commissionRow(open(CommissionReviewActivity.class));

		// Service sales are 100 + 100 + 50 = 250.
		assertEquals(StringUtil.formatNumber(250d), row[1]);
		// Each sale's rate comes from the month's sales before it: 10 % of 100 is 10, 20 % of 100
		// is 20, and 30 % of 50 is 15, so 45.
		assertEquals(StringUtil.formatNumber(10d + 20d + 15d), row[3]);
	}

	@Test
	public void aRangeAcrossAMonthEndHoldsBothSidesAndTheTiersStartAgainInTheNewMonth() {
		tiers();
		// Day 1 of this month minus one day gives the last day of last month, set here to noon.
		Calendar lastMonthsEnd = Calendar.getInstance();
		lastMonthsEnd.set(Calendar.DAY_OF_MONTH, 1);
		lastMonthsEnd.add(Calendar.DATE, -1);
		lastMonthsEnd.set(Calendar.HOUR_OF_DAY, 12);
		sale(150d, shop.cash, lastMonthsEnd.getTime());   // 10 % of 150
		sale(100d, shop.cash, todayAt(1));                 // new month, sales so far 0: 10 %

		CommissionReviewActivity activity = open(CommissionReviewActivity.class);
		// Moving the start back to last month's last day puts both sales in the range.
		activity.findViewById(R.id.start).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(lastMonthsEnd.get(Calendar.YEAR), lastMonthsEnd.get(Calendar.MONTH), lastMonthsEnd.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the looper work posted by confirming the new start date.
		ShadowLooper.idleMainLooper();

		String[] row = commissionRow(activity);
		assertEquals(StringUtil.formatNumber(250d), row[1]);
		// Last month's 150 earns 10 %, which is 15; the running total restarts at 0 in the new
		// month, so the 100 earns 10 %, which is 10, for 25 in all.
		assertEquals(StringUtil.formatNumber(15d + 10d), row[3]);
	}
}
