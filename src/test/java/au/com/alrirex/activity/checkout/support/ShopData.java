package au.com.alrirex.activity.checkout.support;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.data.BookingMgr;
import app.data.CategoryDao;
import app.data.CustomerMgr;
import app.data.GiftVoucherDao;
import app.data.GiftVoucherStore;
import app.data.GoodsMasterMgr;
import app.data.ProductDao;
import app.data.TaxRateMgr;
import app.db.InitialSetup;
import app.support.ServiceRepository;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.checkout.PaymentActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.support.PaidSubscription;
import au.com.alrirex.util.widget.PaymentTypeSpinner;
import net.tapnail.R;

import static org.robolectric.Shadows.shadowOf;

/** Shop records the checkout tests start from: demo data, a 10 % tax rate, the seeded cash method, a customer. */
public final class ShopData {

    public RateType tax;
    public PaymentMethod cash;
    public Customer customer;
    public WeeklySchedule stylist;

    public static ShopData create() {
        ShopData d = new ShopData();
        new InitialSetup().addDemoData(RuntimeEnvironment.getApplication());
        d.tax = new RateType();
        d.tax.setName("GST");
        d.tax.setRate(10d);
        d.tax.setServiceDefaultFlg(true);
        d.tax.setGoodsDefaultFlg(true);
        d.tax.setId(TaxRateMgr.insert(d.tax));
        // the database seeds Cash first (PAYMENT_METHOD 10); the payment screen preselects it
        d.cash = CategoryDao.findActive().get(0);
        ServiceRepository.refresh();
        d.stylist = ServiceRepository.getStylists().get(0);
        d.customer = new Customer();
        d.customer.setName("Alice Able");
        d.customer.setPhoneNumber("0400 111 222");
        CustomerMgr.register(d.customer);
        return d;
    }

    public Goods goods(String name, double price, int stock, String barcode) {
        return goods(name, price, stock, barcode, tax);
    }

    /** A goods taxed at its own rate, added as the tax-rate screen adds one. */
    public Goods goods(String name, double price, int stock, String barcode, String rateName, double rate) {
        RateType r = new RateType();
        r.setName(rateName);
        r.setRate(rate);
        r.setId(TaxRateMgr.insert(r));
        ServiceRepository.refresh();
        return goods(name, price, stock, barcode, r);
    }

    private Goods goods(String name, double price, int stock, String barcode, RateType rate) {
        Goods g = new Goods();
        g.setName(name);
        g.setPrice(price);
        g.setStock(stock);
        g.setBarcode(barcode);
        g.setTaxRateId(rate.getId());
        GoodsMasterMgr.insert(g);
        return GoodsMasterMgr.findByBarcode(barcode);
    }

    /** A finished booking today for the customer with the first demo service menu. */
    public Booking booking() {
        return booking(customer, ServiceRepository.listAll().get(0).getId());
    }

    /** A finished booking today for a customer with a service menu. */
    public Booking booking(Customer customer, Integer menuId) {
        Booking b = new Booking();
        b.setCustomerId(customer.getId());
        b.setCustomer(customer);
        b.setStylistId2(stylist.getId());
        b.setStylist(stylist);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        b.setStartDateTime(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 1);
        b.setEndDateTime(c.getTime());
        b.setServiceCompleteFlg(true);
        BookingServiceMenu menu = new BookingServiceMenu();
        menu.setServiceMenuMasterId(menuId);
        List<BookingServiceMenu> menus = new ArrayList<>();
        menus.add(menu);
        b.setServiceMenuList(menus);
        BookingMgr.insert(b);
        return BookingMgr.findById(b.getId());
    }

    /** A gift voucher of the given value sold to the customer; returns its number. */
    public Integer soldVoucher(double value) {
        GiftVoucherEntity master = new GiftVoucherEntity();
        master.setName("Gift " + value);
        master.setPrice(value);
        master.setValue(value);
        master.setValidDays(365);
        GiftVoucherStore.insert(master);
        Adjustment sold = new Adjustment();
        sold.setGiftVoucher(GiftVoucherStore.getAll(true).get(GiftVoucherStore.getAll(true).size() - 1));
        sold.setCustomerId(customer.getId());
        sold.setAmount(value);
        GiftVoucherDao.save(sold);
        return sold.getId();
    }

    /**
     * A day of sales made through the checkout (GST 10 %): A (a woman) Cut 50 + Brush 20 + tip 5 in cash, B (a man)
     * Colour 80 by card, a Gift 50 voucher in cash, C (a woman) Treatment 40 on a pay-later invoice. With prices
     * including tax they are entered as 55, 22, 88 and 44, so the sales hold the same amounts in either setting.
     */
    public void sellADay() {
        PaidSubscription.set();
        double rate = AppPreferences.isTaxInclusive() ? 1.1 : 1;
        PaymentMethod card = new PaymentMethod();
        card.setName("Card");
        CategoryDao.insert(card);
        GiftVoucherEntity gift = new GiftVoucherEntity();
        gift.setName("Gift 50");
        gift.setPrice(50d);
        gift.setValue(50d);
        gift.setValidDays(365);
        GiftVoucherStore.insert(gift);
        Goods brush = goods("Brush", Math.round(20 * rate * 100) / 100d, 10, "4901234567917");

        CheckOutActivity a = openCheckout(booking(client("Ann", "11"), menu("Cut", 50 * rate)));
        a.onGoodsSelected(brush);
        ListView lines = (ListView) a.findViewById(R.id.list_view);
        ((EditText) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tip)).setText("5");
        pay(a, cash);
        pay(openCheckout(booking(client("Ben", "12"), menu("Colour", 80 * rate))), card);
        CheckOutActivity voucher = openCheckout(null);
        voucher.findViewById(R.id.button_gift_voucher).performClick();
        ListView vouchers = ShadowDialog.getLatestDialog().findViewById(R.id.giftVoucherMasterListView);
        vouchers.performItemClick(null, vouchers.getCount() - 1, 0);
        pay(voucher, cash);
        pay(openCheckout(booking(client("Cleo", "11"), menu("Treatment", 40 * rate))), null);
    }

    private static Customer client(String name, String genderCode) {
        Customer c = new Customer();
        c.setName(name);
        c.setGenderCode(genderCode);
        return CustomerMgr.register(c);
    }

    private static Integer menu(String name, double price) {
        ServiceMenuMaster m = new ServiceMenuMaster();
        m.setMenu(name);
        m.setPrice(Math.round(price * 100) / 100d);
        m.setDefaultLength(1.0);
        ProductDao.insert(m);
        ServiceRepository.refresh();
        return m.getId();
    }

    /** Pays the checkout's lines on the payment screen by the method, or on a pay-later invoice when it is null. */
    private static void pay(CheckOutActivity checkout, PaymentMethod method) {
        checkout.findViewById(R.id.button_pay).performClick();
        Intent toPayment = shadowOf(checkout).getNextStartedActivityForResult().intent;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
        if (method == null) ((CheckBox) payment.findViewById(R.id.invoice_check)).setChecked(true);
        else ((PaymentTypeSpinner) payment.findViewById(R.id.payment_type_spinner)).selectByCode(String.valueOf(method.getId()));
        payment.findViewById(R.id.button_pay).performClick();
    }

    public double menuPrice() {
        return ServiceRepository.listAll().get(0).getPrice();
    }

    /** The checkout screen as the service record opens it for a booking. */
    public static CheckOutActivity openCheckout(Booking booking) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class);
        if (booking != null) intent.putExtra("booking", booking);
        return Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
    }

    /** The checkout screen as the payment list opens a saved sale, for a refund or not. */
    public static CheckOutActivity openSale(Invoice sale, boolean refund) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class);
        intent.putExtra("payment", sale);
        intent.putExtra("payment.action.refund", refund);
        return Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
    }
}
