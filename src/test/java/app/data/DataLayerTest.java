/*
 * Checks the data layer on a fresh SQLite database that Robolectric provides. setUp opens the
 * database through DatabaseHelper into DatabaseHolder and keeps the first seeded tax rate. The
 * goods and sell helpers add a stocked product and a paid one-line invoice. Each test then works
 * through the managers and DAOs and asserts the stored results: the schema and its seed rows, the
 * upgrade from version 96, stock movement on sale, refund and deletion, voucher balances, loyalty
 * reward listing, commission tiers, the tax figures in sales summaries and expense category usage.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.db.DatabaseHelper;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.LoyaltyPoint;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.db.entity.StylistCommission;
import au.com.alrirex.db.entity.StylistRate;
import au.com.alrirex.db.entity.VoucherRedeem;
import au.com.alrirex.util.AppPreferences;

/** The data layer on Robolectric's SQLite: the rules the checkout, voucher, loyalty and report jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataLayerTest {

    /**
     * The first rate from TaxRateMgr.findAll(true); goods() assigns it to every product it
     * creates.
     */
    private RateType tax;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences are initialised before anything else runs, because tests later change
        // settings through AppPreferences.
        AppPreferences.init(context);
        // Every manager and DAO below works on DatabaseHolder.database, so this has to come before
        // any of them is called.
        DatabaseHolder.setDatabase(new DatabaseHelper(context).getWritableDatabase());
        // This relies on the seeded tax rates, which the first test counts as two, so it can only
        // run once the database is open.
        tax = TaxRateMgr.findAll(true).get(0);
    }

    private Goods goods(String name, double price, int stock) {
        Goods g = new Goods();
        g.setName(name);
        g.setPrice(price);
        g.setStock(stock);
        g.setTaxRateId(tax.getId());
        // insert sets the id on g, and the product is read back by that id so callers get the
        // stored values.
        GoodsMasterMgr.insert(g);
        return GoodsMasterMgr.findById(g.getId());
    }

    private static Date date(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the minutes, seconds and milliseconds, so equal arguments give equal
        // dates. The month is 1-based here: date(2026, 3, 9, 11) is 9 March 2026 at 11:00.
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTime();
    }

    /** A paid invoice with one goods line: quantity and amount as the checkout list sets them. */
    private Invoice sell(Goods g, int quantity, double amount, Date when) {
        Payment line = new Payment();
        line.setGoodsId(g.getId());
        line.setGoods(g);
        line.setQuantity(quantity);
        line.setAmount(amount);
        line.setDiscount(10d);
        Invoice invoice = new Invoice();
        invoice.setPaymentDateTime(when);
        // The payment type is the id, as text, of the first seeded active category.
        invoice.setPaymentTypeCode(String.valueOf(CategoryDao.findActive().get(0).getId()));
        invoice.setServiceSaleList(new ArrayList<Booking>());
        List<Payment> lines = new ArrayList<Payment>();
        lines.add(line);
        invoice.setGoodsSaleList(lines);
        invoice.setVoucherSaleList(new ArrayList<Adjustment>());
        // Saving sets the invoice id, which callers read back through invoice.getId().
        PaymentExtras.saveInvoice(invoice);
        return invoice;
    }

    @Test
    public void databaseHelperCreatesEveryTableAndSeedsTaxRatesAndPaymentMethods() {
        // Counts the app's own tables only, leaving out Android's metadata table and SQLite's
        // sequence table.
        Cursor c = DatabaseHolder.database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        c.moveToFirst();
        assertTrue(c.getInt(0) >= 28);
        c.close();
        assertEquals(DatabaseHelper.getDatabaseVersion(), DatabaseHolder.database.getVersion());
        // The seed gives two tax rates and five active payment categories.
        assertEquals(2, TaxRateMgr.findAll(true).size());
        assertEquals(5, CategoryDao.findActive().size());
    }

    @Test
    public void upgradeFromVersion96MovesExpensesToPriceAndTaxRateAndAddsLoyaltyTables() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DatabaseHolder.database;
        db.execSQL("DROP TABLE EXPENSE");
        // Rebuilds EXPENSE in the version-96 layout, with separate NET and GST columns and no
        // price or tax rate.
        db.execSQL("CREATE TABLE EXPENSE ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_ID INTEGER, NET REAL, GST REAL,"
                + " PAYMENT_DATE TEXT, MEMO TEXT, SUPPLIER TEXT, RECEIPT_FLG TEXT, RECEIPT_FILE TEXT, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT )");
        db.execSQL("INSERT INTO EXPENSE (NET, GST, PAYMENT_DATE) VALUES (100, 10, '2026-02-03')");
        db.execSQL("DROP TABLE LOYALTY_REWARD");
        db.setVersion(96);
        // Closing and then opening a new helper on a database at version 96 makes SQLiteOpenHelper
        // run the upgrade to the current version.
        db.close();

        DatabaseHolder.setDatabase(new DatabaseHelper(context).getWritableDatabase());
        assertEquals(DatabaseHelper.getDatabaseVersion(), DatabaseHolder.database.getVersion());
        Expense e = ExpenseDao.listAll().get(0);
        // NET 100 plus GST 10 becomes a price of 110, and GST 10 over NET 100 becomes a tax rate
        // of 10.
        assertEquals(110d, e.getPrice(), 0.001);
        assertEquals(10d, e.getTaxRate(), 0.001);
        LoyaltyPoint lp = new LoyaltyPoint();
        lp.setCustomerId(1);
        lp.setPoint(5);
        lp.setAcquireDate(new Date());
        // Inserting and listing a loyalty point succeeds, which shows the loyalty tables exist
        // again after the upgrade.
        LoyaltyPointDao.insert(lp);
        assertEquals(1, LoyaltyPointDao.listByCustomerId(1).size());
    }

    @Test
    public void saleTakesGoodsOutOfStockRefundPutsThemBackAndDeletionReturnsTheRest() {
        Goods shampoo = goods("Shampoo", 20d, 5);
        Invoice invoice = sell(shampoo, 2, 40d, new Date());
        // Stock 5 less the 2 sold leaves 3.
        assertEquals(Integer.valueOf(3), GoodsMasterMgr.findById(shampoo.getId()).getStock());

        Invoice saved = PaymentExtras.findInvoice(invoice.getId());
        Payment line = saved.getGoodsSaleList().get(0);
        assertEquals(Integer.valueOf(2), line.getStylistId());
        assertEquals(40d, line.getFee(), 0.001);
        // refund one of the two: the checkout list moves it from the sold to the refunded quantity
        line.setStylistId(1);
        line.setQuantity(1);
        line.setUnitPrice(20d);
        saved.setRefundDateTime(new Date());
        PaymentExtras.saveRefund(saved);
        // Refunding one of the two puts one back: 3 + 1 = 4.
        assertEquals(Integer.valueOf(4), GoodsMasterMgr.findById(shampoo.getId()).getStock());

        // saving the customer on the receipt rewrites the invoice without moving stock again
        saved.setCustomerName("Walk-in");
        PaymentExtras.saveInvoice(saved);
        assertEquals(Integer.valueOf(4), GoodsMasterMgr.findById(shampoo.getId()).getStock());

        // Deleting the invoice returns the one unit still counted as sold, bringing stock back to
        // 5. findInvoice then gives null.
        PaymentExtras.delete(saved);
        assertEquals(Integer.valueOf(5), GoodsMasterMgr.findById(shampoo.getId()).getStock());
        assertNull(PaymentExtras.findInvoice(invoice.getId()));
    }

    @Test
    public void voucherRedemptionsLowerItsBalanceAndAVoucherInUseIsFound() {
        GiftVoucherEntity master = new GiftVoucherEntity();
        master.setName("Gift 100");
        master.setPrice(90d);
        master.setValue(100d);
        master.setValidDays(365);
        GiftVoucherStore.insert(master);
        // A new voucher master has no usages until a sale records one.
        assertEquals(0, GiftVoucherDao.findUsages(master.getId()).size());

        Adjustment sold = new Adjustment();
        sold.setGiftVoucher(master);
        sold.setAmount(90d);
        Invoice sale = new Invoice();
        sale.setPaymentDateTime(date(2026, 3, 2, 10));
        sale.setPaymentTypeCode("1");
        List<Adjustment> vouchers = new ArrayList<Adjustment>();
        vouchers.add(sold);
        sale.setVoucherSaleList(vouchers);
        // Saving the sale sets sold's id, and the redemption below refers to the voucher by that
        // id.
        PaymentExtras.saveInvoice(sale);
        assertEquals(1, GiftVoucherDao.findUsages(master.getId()).size());

        Goods wax = goods("Wax", 30d, 3);
        Invoice use = sell(wax, 1, 30d, date(2026, 3, 9, 11));
        VoucherRedeem redeem = new VoucherRedeem();
        redeem.setGiftVoucherId(sold.getId());
        redeem.setRedeemAmount(30d);
        List<VoucherRedeem> redeems = new ArrayList<VoucherRedeem>();
        redeems.add(redeem);
        use.setVoucherRedeemList(redeems);
        // This is the second save of this invoice; the first was in sell().
        PaymentExtras.saveInvoice(use);

        // The balance is the voucher's value less every redemption recorded against it: 100 - 30 =
        // 70.
        double balance = GiftVoucherDao.findById(sold.getId()).getVoucher().getValue();
        for (VoucherRedeem r : GiftVoucherRedemptionStore.findByVoucherId(sold.getId())) {
            balance -= r.getRedeemAmount();
        }
        assertEquals(70d, balance, 0.001);
        // The redemption on 9 March falls inside the 1 to 31 March range, so the total is 30.
        assertEquals(30d, GiftVoucherRedemptionStore.getRedeemAmount(date(2026, 3, 1, 0), date(2026, 3, 31, 0)), 0.001);
        assertEquals(30d, PaymentExtras.findInvoice(use.getId()).getSumVoucherRedeem(), 0.001);
        // the stock moved once although the invoice was saved twice
        assertEquals(Integer.valueOf(2), GoodsMasterMgr.findById(wax.getId()).getStock());
    }

    @Test
    public void loyaltyRewardsAreListedUntilRedeemedOrExpired() {
        LoyaltyPoint discount = new LoyaltyPoint();
        discount.setCustomerId(7);
        discount.setPoint(10);
        discount.setDiscountRate(15d);
        discount.setAcquireDate(new Date());
        LoyaltyPointDao.insert(discount);
        LoyaltyPoint old = new LoyaltyPoint();
        old.setCustomerId(7);
        old.setPoint(10);
        old.setDiscountAmount(5d);
        // This reward was acquired in 2020, so with the expiry set to 12 it counts as expired.
        old.setAcquireDate(date(2020, 1, 1, 0));
        LoyaltyPointDao.insert(old);
        AppPreferences.setLoyaltyPointExpiry(12);

        // Only the 15 percent reward from today is still usable; the 2020 one is left out.
        List<LoyaltyPoint> usable = LoyaltyPointDao.listRewards(7, true, LoyaltyPointDao.LoyaltyRewardSort.Discount);
        assertEquals(1, usable.size());
        assertEquals(15d, usable.get(0).getDiscountPercent(), 0.001);

        LoyaltyPoint chosen = usable.get(0);
        chosen.setRedeemDate(new Date());
        chosen.setPaymentId(1);
        LoyaltyPointDao.update(chosen);
        // Once a redeem date and a payment id are set, the reward is no longer listed.
        assertEquals(0, LoyaltyPointDao.listRewards(7, true, LoyaltyPointDao.LoyaltyRewardSort.Discount).size());
        List<LoyaltyPoint> history = LoyaltyPointDao.listByCustomerId(7);
        // The history still holds both rewards. The assertions expect the redeemed one first and
        // the expired one second.
        assertEquals(2, history.size());
        assertFalse(history.get(0).isNotRedeemed());
        assertTrue(history.get(1).isExpired());
    }

    @Test
    public void commissionRateRisesWithTheStylistsSalesOfTheMonth() {
        // an id above 127: Integer ids compared with != reset the running sales on every row
        DatabaseHolder.database.execSQL("INSERT INTO STYLIST (_ID, NAME, VIEW_ORDER) VALUES (200, 'Bea', 1)");
        StylistRate rate = new StylistRate();
        rate.setStylistId(200);
        rate.setPrimaryRate1(10d);
        rate.setRateChangeThreshold1(100d);
        rate.setPrimaryRate2(20d);
        // Rate 1 of 10 applies below sales of 100; rate 2 of 20 applies from 100 on.
        StylistCommissionMgr.insertCommission(rate);
        double[] fees = { 80d, 50d, 30d };
        for (int i = 0; i < fees.length; i++) {
            Booking b = new Booking();
            b.setStylistId2(200);
            b.setStartDateTime(date(2026, 5, 4 + i, 10));
            b.setEndDateTime(date(2026, 5, 4 + i, 11));
            b.setFee(fees[i]);
            b.setServiceCompleteFlg(true);
            // Booking ids come from BookingMgr.insert and are written back so the invoice refers
            // to saved bookings.
            b.setId(BookingMgr.insert(b));
            Invoice invoice = new Invoice();
            invoice.setPaymentDateTime(date(2026, 5, 4 + i, 11));
            invoice.setPaymentTypeCode("1");
            invoice.setStylistId(200);
            List<Booking> bookings = new ArrayList<Booking>();
            bookings.add(b);
            invoice.setServiceSaleList(bookings);
            PaymentExtras.saveInvoice(invoice);
        }
        // The result is keyed by stylist id, with one commission row per service sale.
        Map<Integer, List<StylistCommission>> result = CommissionMgr.serviceCommissions(date(2026, 5, 1, 0), date(2026, 5, 31, 0));
        List<StylistCommission> rows = result.get(200);
        assertEquals(3, rows.size());
        // The rate follows the month's sales before each row. Before row 0 sales are 0, giving 10.
        // Before row 1 they are 80, giving 10. Before row 2 they are 130, which passes 100 and
        // gives 20, so 30 × 20% = 6.
        assertEquals(10d, rows.get(0).getCommissionRate(), 0.001);
        assertEquals(10d, rows.get(1).getCommissionRate(), 0.001);
        assertEquals(20d, rows.get(2).getCommissionRate(), 0.001);
        assertEquals(6d, rows.get(2).getCommissionAmount(), 0.001);
    }

    @Test
    public void commissionSalesStartAgainInTheSameMonthOfTheNextYear() {
        DatabaseHolder.database.execSQL("INSERT INTO STYLIST (_ID, NAME, VIEW_ORDER) VALUES (201, 'Cleo', 1)");
        StylistRate rate = new StylistRate();
        rate.setStylistId(201);
        rate.setPrimaryRate1(10d);
        rate.setRateChangeThreshold1(100d);
        rate.setPrimaryRate2(20d);
        StylistCommissionMgr.insertCommission(rate);
        for (int year = 2025; year <= 2026; year++) {
            Booking b = new Booking();
            b.setStylistId2(201);
            b.setStartDateTime(date(year, 5, 4, 10));
            b.setEndDateTime(date(year, 5, 4, 11));
            // A single sale of 120 already passes the threshold of 100.
            b.setFee(120d);
            b.setServiceCompleteFlg(true);
            b.setId(BookingMgr.insert(b));
            Invoice invoice = new Invoice();
            invoice.setPaymentDateTime(date(year, 5, 4, 11));
            invoice.setPaymentTypeCode("1");
            invoice.setStylistId(201);
            List<Booking> bookings = new ArrayList<Booking>();
            bookings.add(b);
            invoice.setServiceSaleList(bookings);
            PaymentExtras.saveInvoice(invoice);
        }
        // May 2025's sales do not count towards May 2026's rate
        List<StylistCommission> rows = CommissionMgr.serviceCommissions(date(2025, 5, 1, 0), date(2026, 5, 31, 0)).get(201);
        assertEquals(2, rows.size());
        // If the 120 from May 2025 were counted, the May 2026 row would reach 20; it stays at 10.
        assertEquals(10d, rows.get(1).getCommissionRate(), 0.001);
    }

    @Test
    public void taxIsAddedToGoodsSalesOnlyWhenPricesExcludeIt() {
        Goods oil = goods("Oil", 100d, 9);
        // Oil priced at 100 is sold for 110, the price with the 10 percent tax.
        sell(oil, 1, 110d, date(2026, 6, 1, 10));
        AppPreferences.setTaxInclusive(true);
        Map<Integer, Double> inclusive = ExpenseReport.getSalesSummary(date(2026, 6, 1, 0), date(2026, 6, 30, 0));
        // With tax-inclusive prices, the keys 2, 1 and 0 hold 110, 10 and 100.
        assertEquals(110d, inclusive.get(2), 0.001);
        assertEquals(10d, inclusive.get(1), 0.001);
        assertEquals(100d, inclusive.get(0), 0.001);

        Invoice invoice = PaymentExtras.findSales(date(2026, 6, 1, 0), date(2026, 6, 30, 0), null, true).get(0);
        invoice.addTax();
        // When prices include tax, addTax leaves the fee at 110.
        assertEquals(110d, invoice.getGoodsSaleList().get(0).getFee(), 0.001);

        AppPreferences.setTaxInclusive(false);
        // SALES holds the price with tax in this setting too
        Map<Integer, Double> exclusive = ExpenseReport.getSalesSummary(date(2026, 6, 1, 0), date(2026, 6, 30, 0));
        assertEquals(100d, exclusive.get(0), 0.001);
        assertEquals(10d, exclusive.get(1), 0.001);
        invoice.addTax();
        // When prices exclude tax, addTax adds 10 percent to the stored 110, giving 121, and
        // removeTax takes it back to 110.
        assertEquals(121d, invoice.getGoodsSaleList().get(0).getFee(), 0.001);
        invoice.removeTax();
        assertEquals(110d, invoice.getGoodsSaleList().get(0).getFee(), 0.001);
    }

    @Test
    public void categoriesInUseAreFoundBeforeDeletion() {
        Category supplies = new Category();
        supplies.setCategoryName("Supplies");
        CategoryRepository.insert(supplies, 2);
        Category rent = new Category();
        rent.setCategoryName("Rent");
        CategoryRepository.insert(rent, 2);
        Expense e = new Expense();
        e.setCategoryId(supplies.getId());
        e.setPrice(55d);
        e.setTaxRate(10d);
        e.setPaymentDate(date(2026, 4, 3, 0));
        // A price of 55 at 10 percent splits into net 50 (55 / 1.1) and GST 5, which the two sums
        // below return for April.
        ExpenseDao.insert(e);

        assertEquals(1, ExpenseDao.findByCategoryId(supplies.getId()).size());
        // Rent has no expense, so it is the category that can be deleted.
        assertEquals(0, ExpenseDao.findByCategoryId(rent.getId()).size());
        assertEquals(5d, ExpenseDao.getGstExpense(date(2026, 4, 1, 0), date(2026, 4, 30, 0)), 0.001);
        assertEquals(50d, ExpenseDao.getNetExpense(date(2026, 4, 1, 0), date(2026, 4, 30, 0)), 0.001);
        CategoryRepository.delete(rent, 2);
        List<Category> left = CategoryRepository.listActive(2);
        // After the deletion only Supplies remains active.
        assertEquals(1, left.size());
        assertEquals("Supplies", left.get(0).getCategoryName());
    }
}
