/*
 * Exercises the admin master-data screens under Robolectric. Each test reaches a screen through
 * openFromAdmin, fills the shared MasterDataEditFragment with GoodsMasterTest.type, presses save
 * through save, and reads the stored rows back through the data managers or the screen's list
 * adapter. Work posted by a save runs only when the main looper is drained, so save idles the
 * looper before any assertion. The tax-rate tests then open the goods form through goodsFormRate
 * and a checkout through ShopData, to check that a rate's value and default flags reach those
 * screens.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.Preference;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.data.CategoryDao;
import app.data.DayOffMgr;
import app.data.GiftVoucherStore;
import app.data.ProductDao;
import app.data.StylistCommissionMgr;
import app.data.StylistMgr;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.admin.ServiceMenuIconSelectActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.checkout.PaymentActivity;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.activity.checkout.support.ShopData;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.StylistDayOff;
import au.com.alrirex.db.entity.StylistRate;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.TaxRateSpinner;
import net.tapnail.R;

import static au.com.alrirex.activity.admin.masterdata.GoodsMasterTest.confirmLatestDialog;
import static au.com.alrirex.activity.admin.masterdata.GoodsMasterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service menus with an icon, stylists with a day off and a commission tier, vouchers, payment methods, tax rates. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataScreensTest {

    /** Taps an admin menu entry and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openFromAdmin(int key, Class<T> expected) {
        // setup() takes the admin screen through create, start and resume, so its preference
        // fragment is attached before Fragments.find looks it up.
        AdminPreferenceActivity admin = Robolectric.buildActivity(AdminPreferenceActivity.class).setup().get();
        AdminPreferenceActivity.AdminPreferenceFragment prefs =
                Fragments.find(admin.getSupportFragmentManager(), AdminPreferenceActivity.AdminPreferenceFragment.class);
        // key is a string resource id, and the preference is found by the string it resolves to; a
        // wrong id gives a null preference and the click on the next line throws.
        Preference pref = prefs.findPreference(admin.getString(key));
        pref.performClick();
        // The click only records the intent in the shadow and launches nothing, so the expected
        // activity is built by hand from that same intent two lines below.
        Intent started = shadowOf(admin).getNextStartedActivity();
        // Fails at once when the menu entry opens a different screen than the caller asked for,
        // before any cast to T can go wrong.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, started).setup().get();
        // Draining the looper lets loads posted during setup finish, so callers find the form and
        // list already filled.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Clicks the form's own save button and then idles the main looper, so any toast, list refresh
     * or write that the save posted has run before the caller asserts.
     */
    private static void save(MasterDataEditFragment form) {
        form.getView().findViewById(R.id.button_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serviceMenuIsSavedWithThePickedIcon() {
        ServiceMenuMasterActivity activity = openFromAdmin(R.string.service_menu, ServiceMenuMasterActivity.class);
        MasterDataEditFragment form = activity.editFragment;
        type(form, R.id.menu, "Gel nails");
        type(form, R.id.price, "45");

        // without an icon the menu is refused
        save(form);
        // The refusal shows as a toast, and only its inclusion of the icon label is checked, not
        // the full message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.icon)));

        // The icon button starts the picker for a result; the shadow keeps that request so its
        // intent can be reused to answer the same request further down.
        form.getView().findViewById(R.id.button_icon_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ServiceMenuIconSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ServiceMenuIconSelectActivity picker = Robolectric.buildActivity(ServiceMenuIconSelectActivity.class, pick.intent).setup().get();
        ServiceMenuIconSelectActivity.IconGridFragment grid =
                Fragments.find(picker.getSupportFragmentManager(), ServiceMenuIconSelectActivity.IconGridFragment.class);
        // The grid fragment's root view must itself be the RecyclerView; the cast fails if that
        // layout changes.
        androidx.recyclerview.widget.RecyclerView icons = (androidx.recyclerview.widget.RecyclerView) grid.getView();
        // The grid fills asynchronously and Robolectric does not lay views out by itself, so each
        // pass sleeps 20 ms, drains the looper and forces a 1000×1000 measure and layout. The loop
        // stops once rows exist, or after 50 passes; in that case getChildAt(0) below is null.
        for (int i = 0; i < 50 && (icons.getAdapter() == null || icons.getChildCount() == 0); i++) {
            sleep();
            ShadowLooper.idleMainLooper();
            icons.measure(1000, 1000);
            icons.layout(0, 0, 1000, 1000);
        }
        // Tapping the first cell makes the picker finish at once, with the chosen icon name as its
        // result extra.
        icons.getChildAt(0).performClick();
        ShadowActivity pickerShadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        String iconName = pickerShadow.getResultIntent().getStringExtra(ServiceMenuIconSelectActivity.EXTRA_ICON_NAME);
        // Picked names carry the "sm_" prefix; the name itself is the failure message, so a wrong
        // pick shows what came back.
        assertTrue(iconName, iconName.startsWith("sm_"));
        // Feeds the picker's result to the menu screen as the system would, keyed by the original
        // request intent so the screen can match it to its request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, pickerShadow.getResultIntent());

        save(form);
        // The loop keeps the last match by name, so an earlier row with the same menu name cannot
        // stand in for the one just saved.
        ServiceMenuMaster saved = null;
        for (ServiceMenuMaster m : ProductDao.listActive()) {
            if ("Gel nails".equals(m.getMenu())) saved = m;
        }
        assertNotNull(saved);
        assertEquals(iconName, saved.getIcon());
        // The price typed as the text "45" is stored as the double 45.
        assertEquals(45d, saved.getPrice(), 0.001);
    }

    @Test
    public void stylistIsSavedWithADayOff() {
        StylistActivity activity = openFromAdmin(R.string.stylists, StylistActivity.class);
        MasterDataEditFragment form = activity.editFragment;
        type(form, R.id.name, "Dana");
        ((CheckBox) form.getView().findViewById(R.id.wed)).setChecked(false);
        // Builds tomorrow at midnight. The calendar selects whole days, and the stored off-date is
        // compared for exact equality below, so any leftover time of day would fail that check.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The day is added after the time is zeroed. Calendar rolls month ends over, for example
        // the 31st to the 1st of the next month, and the time stays at midnight.
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((MaterialCalendarView) form.getView().findViewById(R.id.calendar)).setDateSelected(day.getTime(), true);
        save(form);

        WeeklySchedule dana = null;
        for (WeeklySchedule s : StylistMgr.listActive()) {
            if ("Dana".equals(s.getName())) dana = s;
        }
        assertNotNull(dana);
        // Going by these two assertions, a flag is the inverse of its checkbox. The unticked
        // Wednesday box is stored as a true flag, and Monday, left ticked by the form, as false.
        assertTrue(dana.isWedFlg());    // Wednesday off
        assertFalse(dana.isMonFlg());
        // Exactly one day-off row is stored for the new stylist, and its date equals the midnight
        // value picked in the calendar.
        List<StylistDayOff> daysOff = DayOffMgr.listByStylist(dana.getId(), false);
        assertEquals(1, daysOff.size());
        assertEquals(day.getTime(), daysOff.get(0).getOffDate());
    }

    @Test
    public void commissionTierIsSavedAndAnOpenEndedDuplicateRefused() {
        // The stylist is registered straight through StylistMgr before the screen opens, so the
        // commission spinner already lists it, and register gives it the id used for selecting and
        // querying.
        WeeklySchedule eve = new WeeklySchedule();
        eve.setName("Eve");
        StylistMgr.register(eve);
        StylistCommissionActivity commissions = openFromAdmin(R.string.commission_rate, StylistCommissionActivity.class);
        MasterDataEditFragment tier = commissions.editFragment;
        au.com.alrirex.util.widget.StylistSpinner spinner = tier.getView().findViewById(R.id.stylist_spinner);
        spinner.selectById(eve.getId());
        // The tier reads 10 % up to a threshold of 1000, then 15 %. The third rate and the second
        // threshold stay empty, which leaves the second step without an upper bound.
        type(tier, R.id.rate1, "10");
        type(tier, R.id.threshold1, "1000");
        type(tier, R.id.rate2, "15");
        type(tier, R.id.rate3, "");
        type(tier, R.id.threshold2, "");
        save(tier);
        // One stored row holds the whole tier: both rates and the first threshold.
        List<StylistRate> rates = StylistCommissionMgr.queryCommissions(eve.getId(), false);
        assertEquals(1, rates.size());
        assertEquals(10d, rates.get(0).getPrimaryRate1(), 0.001);
        assertEquals(15d, rates.get(0).getPrimaryRate2(), 0.001);
        assertEquals(1000d, rates.get(0).getRateChangeThreshold1(), 0.001);

        // New clears the form for a second entry for the same stylist with only rate1 filled,
        // again an entry with no upper bound. The save is refused, so the count stays at one.
        tier.getView().findViewById(R.id.button_new).performClick();
        spinner.selectById(eve.getId());
        type(tier, R.id.rate1, "12");
        save(tier);
        assertEquals(1, StylistCommissionMgr.queryCommissions(eve.getId(), false).size());
    }

    @Test
    public void giftVoucherIsSavedAndADuplicateNameRefused() {
        GiftVoucherMasterActivity activity = openFromAdmin(R.string.gift_voucher, GiftVoucherMasterActivity.class);
        MasterDataEditFragment form = activity.editFragment;
        // The voucher count is taken before typing, so the test holds whatever vouchers the seeded
        // data already has.
        int before = GiftVoucherStore.getAll(true).size();
        type(form, R.id.voucher_name, "Spring 50");
        type(form, R.id.price, "45");
        type(form, R.id.value, "50");
        type(form, R.id.valid_days, "90");
        save(form);
        List<GiftVoucherEntity> vouchers = GiftVoucherStore.getAll(true);
        assertEquals(before + 1, vouchers.size());
        GiftVoucherEntity saved = null;
        for (GiftVoucherEntity v : vouchers) {
            if ("Spring 50".equals(v.getName())) saved = v;
        }
        // The stored value is 50 while the typed price is 45, so price and value are kept as
        // separate fields.
        assertEquals(50d, saved.getValue(), 0.001);
        // getValidDays returns an Integer, so the expected value is boxed too. Passing a plain 90
        // would make the assertEquals overloads ambiguous.
        assertEquals(Integer.valueOf(90), saved.getValidDays());
        // The list fragment's adapter is refreshed by the save and shows every voucher, including
        // the new one.
        assertEquals(before + 1, activity.listFragment.adapter.getCount());

        // A second voucher under the same name but with other figures is refused, so the stored
        // count stays at one more than the baseline.
        form.getView().findViewById(R.id.button_new).performClick();
        type(form, R.id.voucher_name, "Spring 50");
        type(form, R.id.price, "20");
        type(form, R.id.value, "25");
        type(form, R.id.valid_days, "30");
        save(form);
        assertEquals(before + 1, GiftVoucherStore.getAll(true).size());
    }

    @Test
    public void paymentMethodIsAddedRenamedAndDeleted() {
        PaymentMethodActivity activity = openFromAdmin(R.string.payment_method, PaymentMethodActivity.class);
        MasterDataEditFragment form = activity.editFragment;
        // Payment methods are stored and counted through CategoryDao; this active count is the
        // baseline for the add and delete checks.
        int before = CategoryDao.findActive().size();
        type(form, R.id.name, "Bank transfer");
        type(form, R.id.surcharge, "1.5");
        ((CheckBox) form.getView().findViewById(R.id.card_reader)).setChecked(true);
        save(form);
        assertEquals(before + 1, CategoryDao.findActive().size());
        assertEquals(before + 1, activity.listFragment.adapter.getCount());
        // The new method is expected at index before, which means it was appended after the
        // existing rows.
        PaymentMethod added = (PaymentMethod) activity.listFragment.adapter.getItem(before);
        assertEquals("Bank transfer", added.getName());
        assertEquals(1.5, added.getSurcharge(), 0.001);
        // checkout hands a card-reader method's share to the payment module
        assertEquals(PaymentActivity.PROCESS_TYPE_CARD_READER, added.getProcessTypeCode());

        // Clicking the row loads the method into the form, so the next save updates it instead of
        // inserting a new row; the check reads it back by id.
        activity.listFragment.listView.performItemClick(null, before, 0);
        type(form, R.id.name, "Direct debit");
        save(form);
        assertEquals("Direct debit", CategoryDao.findById(added.getId()).getName());

        // The form gets a freshly read copy before delete, so it deletes the stored row under its
        // current name.
        form.setItem(CategoryDao.findById(added.getId()));
        form.getView().findViewById(R.id.button_delete).performClick();
        // Delete asks for confirmation first; confirmLatestDialog presses the dialog's positive
        // button.
        confirmLatestDialog();
        // The active count is back at the baseline, so the deleted method no longer appears among
        // active methods.
        assertEquals(before, CategoryDao.findActive().size());
    }

    @Test
    public void taxRateAddedEditedAndDeletedIsWhatGoodsAndCheckoutUse() {
        // Seeds the shop data, including the booking whose service price menuPrice returns; the
        // checkout check later depends on it.
        ShopData shop = ShopData.create();
        au.com.alrirex.activity.admin.TaxRateActivity settings =
                openFromAdmin(R.string.tax_rate, au.com.alrirex.activity.admin.TaxRateActivity.class);
        // The admin tax page is a settings screen. Its rate-list button starts the masterdata
        // TaxRateActivity, which has the same simple name in another package and is built here
        // from the started intent.
        settings.findViewById(R.id.button_rate_list).performClick();
        TaxRateActivity activity = Robolectric.buildActivity(TaxRateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        MasterDataEditFragment form = activity.editFragment;
        type(form, R.id.name, "Reduced");
        type(form, R.id.rate, "8.5");
        ((CheckBox) form.getView().findViewById(R.id.service_default)).setChecked(true);
        ((CheckBox) form.getView().findViewById(R.id.goods_default)).setChecked(true);
        save(form);
        // The new rate is ticked as the goods default, so a new goods form preselects 8.5.
        assertEquals(8.5, goodsFormRate(), 0.001);

        // The new rate is the last row; clicking it loads it into the form so its rate can be
        // edited to 9.
        int last = activity.listFragment.adapter.getCount() - 1;
        activity.listFragment.listView.performItemClick(null, last, 0);
        type(form, R.id.rate, "9");
        save(form);
        // checkout taxes the booking's service at the default rate, on top in the US locale
        CheckOutActivity checkout = ShopData.openCheckout(shop.booking());
        // The service is taxed at the edited 9 % default. For example, a menu price of 40 expects
        // the text StringUtil gives for 3.6, the same formatting the screen uses.
        assertEquals(StringUtil.formatNumber(shop.menuPrice() * 0.09), ((TextView) checkout.findViewById(R.id.gst)).getText().toString());

        // Deletion targets the row at last, which is the edited rate.
        form.setItem((RateType) activity.listFragment.adapter.getItem(last));
        form.getView().findViewById(R.id.button_delete).performClick();
        confirmLatestDialog();
        // With the new rate gone, the goods form falls back to 10, the rate the seeded data
        // offers.
        assertEquals(10d, goodsFormRate(), 0.001);
    }

    @Test
    public void aNewGoodsIsPresetToTheRateTickedDefaultForGoods() {
        ShopData.create();
        au.com.alrirex.activity.admin.TaxRateActivity settings =
                openFromAdmin(R.string.tax_rate, au.com.alrirex.activity.admin.TaxRateActivity.class);
        settings.findViewById(R.id.button_rate_list).performClick();
        // The activity is built inline because only its edit fragment is needed.
        MasterDataEditFragment form = Robolectric.buildActivity(TaxRateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get().editFragment;
        type(form, R.id.name, "Luxury");
        type(form, R.id.rate, "15");
        ((CheckBox) form.getView().findViewById(R.id.goods_default)).setChecked(true);
        save(form);
        // GST 10 % stays the services' default; a new goods takes Luxury
        assertEquals(15d, goodsFormRate(), 0.001);
    }

    @Test
    public void aRatePickedAfterARotationIsOpened() {
        // Recreating the controller stands in for a rotation. The new activity gets new fragments,
        // and the click checks that listFragment and editFragment point to the live ones, since
        // the name field fills from row 0.
        org.robolectric.android.controller.ActivityController<TaxRateActivity> screen = Robolectric.buildActivity(TaxRateActivity.class).setup();
        TaxRateActivity activity = screen.recreate().get();
        activity.listFragment.listView.performItemClick(null, 0, 0);
        assertEquals(((RateType) activity.listFragment.adapter.getItem(0)).getName(),
                ((TextView) activity.editFragment.getView().findViewById(R.id.name)).getText().toString());
    }

    /** The rate the goods form offers first for new goods. */
    private static double goodsFormRate() {
        // Opens a fresh goods master screen through GoodsMasterTest and reads the spinner's first
        // selection, the rate a new goods is preset to; the items must be RateType for the cast.
        TaxRateSpinner spinner = GoodsMasterTest.openGoodsMaster().editFragment.getView().findViewById(R.id.tax_rate_spinner);
        return ((RateType) spinner.getSelectedItem()).getRate();
    }

    /**
     * A 20 ms pause used by the icon-grid wait loop. An interrupt is rethrown unchecked, so the
     * test fails instead of the interrupt being dropped.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
