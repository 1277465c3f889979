package au.com.alrirex.activity.checkout.support;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
import app.data.TaxRateMgr;
import app.db.InitialSetup;
import app.support.ServiceRepository;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.db.entity.WeeklySchedule;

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
        Goods g = new Goods();
        g.setName(name);
        g.setPrice(price);
        g.setStock(stock);
        g.setBarcode(barcode);
        g.setTaxRateId(tax.getId());
        GoodsMasterMgr.insert(g);
        return GoodsMasterMgr.findByBarcode(barcode);
    }

    /** A finished booking today for the customer with the first demo service menu. */
    public Booking booking() {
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
        menu.setServiceMenuMasterId(ServiceRepository.listAll().get(0).getId());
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
