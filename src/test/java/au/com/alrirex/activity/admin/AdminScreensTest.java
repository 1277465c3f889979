/*
 * Robolectric tests that drive the admin menu and each settings screen through its views, then
 * read back what the screens stored through AppPreferences, TaxRateStore and GoodsMasterMgr. Each
 * test builds its activity with Robolectric.buildActivity(...).setup() and sets EditText, radio,
 * switch or picker values directly. It then clicks the screen's buttons or calls preference change
 * listeners, so each check covers the screen's handler and the store together. Work posted to the
 * main looper only runs when a test idles it. That is why clicks that open dialogs or start
 * background work are followed by ShadowLooper idling, or by waitForWorkers, which also waits out
 * worker threads.
 */
package au.com.alrirex.activity.admin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.data.GoodsMasterMgr;
import app.receipt.ReceiptTemplateFragment;
import app.support.AppConstants;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.admin.masterdata.GiftVoucherMasterActivity;
import au.com.alrirex.activity.admin.masterdata.PaymentMethodActivity;
import au.com.alrirex.activity.admin.masterdata.ServiceMenuMasterActivity;
import au.com.alrirex.activity.admin.masterdata.StylistActivity;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.data.entity.TaxRate;
import au.com.alrirex.data.store.TaxRateStore;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DeviceId;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The admin menu and the settings screens save and read back. */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {

    /**
     * The menu's preferences are looked up by the text of string resources, so callers pass keys
     * through getString on this activity.
     */
    private static AdminPreferenceActivity.AdminPreferenceFragment adminMenu(AdminPreferenceActivity admin) {
        return Fragments.find(admin.getSupportFragmentManager(), AdminPreferenceActivity.AdminPreferenceFragment.class);
    }

    /**
     * Sleeps 20 ms and then drains the main looper, 100 times, about two seconds in all. This lets
     * background threads finish and lets their posted results run on the main thread; a worker
     * slower than that leaves the following assertions reading old data.
     */
    private static void waitForWorkers() {
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Idles first so a dialog posted by the previous click is shown before getLatestDialog reads
     * it. The cast fails if the latest dialog is not an AppCompat AlertDialog. which is a
     * DialogInterface button constant such as BUTTON_POSITIVE, and the second idle runs whatever
     * the button's handler posted.
     */
    private static void clickLatestDialog(int which) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adminMenuEntriesOpenTheirScreens() {
        AdminPreferenceActivity admin = Robolectric.buildActivity(AdminPreferenceActivity.class).setup().get();
        AdminPreferenceActivity.AdminPreferenceFragment menu = adminMenu(admin);
        // Each row pairs a menu title resource with the activity class its preference must start.
        Object[][] entries = {
                {R.string.stylists, StylistActivity.class},
                {R.string.service_menu, ServiceMenuMasterActivity.class},
                {R.string.payment_method, PaymentMethodActivity.class},
                {R.string.gift_voucher, GiftVoucherMasterActivity.class},
                {R.string.tax_rate, TaxRateActivity.class},
                {R.string.schedule_booking, SchedulePreferenceActivity.class},
                {R.string.receipt_invoice, ReceiptActivity.class},
                {R.string.accounting, AccountingSettingActivity.class},
                {R.string.loyalty_program, LoyaltyProgramActivity.class},
                {R.string.display_option, RegionLanguageActivity.class},
                {R.string.security, SecurityActivity.class},
                {R.string.data_import, DataImportActivity.class},
                {R.string.about, AboutInfoActivity.class},
                {R.string.reset, ResetActivity.class},
        };
        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // activity started by its own click. A preference that starts nothing yields null and
        // fails at getComponent.
        for (Object[] entry : entries) {
            Preference pref = menu.findPreference(admin.getString((Integer) entry[0]));
            assertNotNull(admin.getString((Integer) entry[0]), pref);
            pref.performClick();
            Intent started = shadowOf(admin).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void taxRateIsAddedForItsType() {
        TaxRateActivity activity = Robolectric.buildActivity(TaxRateActivity.class).setup().get();
        // Counting the type "0" rates first keeps the check valid whatever rows the database
        // already holds.
        int before = TaxRateStore.findByType("0").size();
        ((EditText) activity.findViewById(R.id.tax_rate)).setText("8.5");
        ((EditText) activity.findViewById(R.id.end_date)).setText(au.com.alrirex.util.StringUtil.formatDate(new java.util.GregorianCalendar(2030, 5, 30).getTime()));
        // The add click must store one new rate: for example 3 rates before means 4 after, one of
        // them exactly 8.5.
        activity.findViewById(R.id.button_add).performClick();
        List<TaxRate> rates = TaxRateStore.findByType("0");
        assertEquals(before + 1, rates.size());
        boolean found = false;
        for (TaxRate rate : rates) {
            // Exact == on doubles holds here because 8.5 is exactly representable in binary, so
            // parsing "8.5" gives that value.
            found |= rate.getRate() == 8.5;
        }
        assertTrue(found);
    }

    @Test
    public void savingAPickedTaxRateKeepsAllItsDecimals() {
        TaxRateStore.updateLatest(10d, "0");   // the first row, the latest rate, is not picked from the list
        TaxRateActivity activity = Robolectric.buildActivity(TaxRateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tax_rate)).setText("8.1255");
        ((EditText) activity.findViewById(R.id.end_date)).setText(au.com.alrirex.util.StringUtil.formatDate(new java.util.GregorianCalendar(2031, 0, 31).getTime()));
        activity.findViewById(R.id.button_add).performClick();
        // Finds the list position of the 8.1255 row by scanning the stored rates; the loop has no
        // bound and throws IndexOutOfBoundsException if the add did not store it.
        int row = 0;
        while (TaxRateStore.findByType("0").get(row).getRate() != 8.1255) row++;
        // Runs work posted by the add click before the list view is clicked.
        ShadowLooper.idleMainLooper();
        shadowOf((android.widget.ListView) activity.findViewById(R.id.TaxRateListView)).performItemClick(row);
        activity.findViewById(R.id.button_save).performClick();
        // The 1e-9 tolerance fails any rounding on save: 8.13 or 8.126 would not pass, only 8.1255
        // itself.
        assertEquals(8.1255, TaxRateStore.findByType("0").get(row).getRate(), 1e-9);
    }

    @Test
    public void receiptHeaderIsSavedAndABlankNameRefused() {
        ReceiptActivity activity = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        ReceiptTemplateFragment template = Fragments.find(activity.getSupportFragmentManager(), ReceiptTemplateFragment.class);
        ((EditText) template.getView().findViewById(R.id.salon_name_1)).setText("");
        template.getView().findViewById(R.id.button_save).performClick();
        // A blank first salon name must be refused with a toast that names the salon name field.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.salon_name)));

        ((EditText) template.getView().findViewById(R.id.salon_name_1)).setText("Nail Bar");
        ((EditText) template.getView().findViewById(R.id.tel)).setText("02 1234 5678");
        template.getView().findViewById(R.id.button_save).performClick();
        assertEquals("Nail Bar", AppPreferences.getReceiptSalonName1());
        assertEquals("02 1234 5678", AppPreferences.getReceiptTelNo());

        // A fresh screen fills its fields from AppPreferences, not from the first screen's views,
        // so this proves the header was stored and loaded again.
        ReceiptActivity again = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        ReceiptTemplateFragment reread = Fragments.find(again.getSupportFragmentManager(), ReceiptTemplateFragment.class);
        assertEquals("Nail Bar", ((EditText) reread.getView().findViewById(R.id.salon_name_1)).getText().toString());
    }

    @Test
    public void leavingThePrinterSettingsStopsThePrinterSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gives the device a fixed ANDROID_ID before DeviceId.initialize reads it; the next
        // assertion requires that id to count as registered.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceId.initialize(RuntimeEnvironment.getApplication());
        assertTrue(DeviceId.isRegistered());
        ActivityController<ReceiptActivity> controller = Robolectric.buildActivity(ReceiptActivity.class).setup();
        Finder.getDeviceInfoList(0);   // the search runs while the screen shows
        controller.pause();
        try {
            // After pause, a second search call must throw EpsonIoException with status
            // ERR_ILLEGAL; if the call returns, the test fails.
            Finder.getDeviceInfoList(0);
            fail("the printer search still runs after leaving the screen");
        } catch (EpsonIoException e) {
            assertEquals(Finder.ERR_ILLEGAL, e.getStatus());
        } finally {
            // Runs whichever way the assertions end, so the screen is always stopped and
            // destroyed.
            controller.stop().destroy();
        }
    }

    @Test
    public void scheduleIntervalChangeResetsTheDefaultLength() {
        // Starts from a default booking length of 2 so the reset to 1 after the interval change is
        // visible.
        AppPreferences.setDefaultBookingLength(2);
        SchedulePreferenceActivity activity = Robolectric.buildActivity(SchedulePreferenceActivity.class).setup().get();
        activity.findViewById(R.id.schedule_time_interval).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker sits inside the dialog's own layout, so it is found by walking the decor view
        // tree.
        NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
        picker.setValue(4);   // 30 minutes
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's posted work before the stored interval and length are read.
        ShadowLooper.idleMainLooper();
        assertEquals(30, AppPreferences.getScheduleTimeInterval());
        assertEquals(1f, AppPreferences.getDefaultBookingLength(), 0.001);
    }

    /**
     * Depth-first search that returns the first NumberPicker met in pre-order, or null if the tree
     * has none, in which case setValue at the caller throws NullPointerException.
     */
    private static NumberPicker findPicker(android.view.View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                NumberPicker p = findPicker(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void accountingSettingsAreSaved() {
        AccountingSettingActivity activity = Robolectric.buildActivity(AccountingSettingActivity.class).setup().get();
        AccountingSettingActivity.AccountingPreferenceFragment prefs =
                Fragments.find(activity.getSupportFragmentManager(), AccountingSettingActivity.AccountingPreferenceFragment.class);
        // callChangeListener only invokes the preference's listener and returns its verdict
        // without persisting anything itself, so the stored symbol proves the listener saved it.
        Preference currency = prefs.findPreference("currency.symbol");
        assertTrue(currency.callChangeListener("EUR"));
        assertEquals("EUR", AppPreferences.getCurrencySymbol());

        ListPreference roundoff = prefs.findPreference("price.roundoff.code");
        // Round-off code "2" must be stored and must also set the summary to the third-decimal
        // label.
        roundoff.callChangeListener("2");
        assertEquals("2", AppPreferences.getPriceRoundoffCode());
        assertEquals(activity.getString(R.string.third_decimal), roundoff.getSummary());
    }

    @Test
    public void languageChangeIsSavedAndRestartsTheMenu() {
        // Starting from English makes checking the Japanese radio a real change.
        AppPreferences.setLanguageCode("en");
        RegionLanguageActivity activity = Robolectric.buildActivity(RegionLanguageActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.radio_button_japanese)).setChecked(true);
        // Checking the radio saves the language at once, with no save button.
        assertEquals("ja", AppPreferences.getLanguageCode());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        // The menu is restarted with FLAG_ACTIVITY_CLEAR_TOP rather than stacked on the settings
        // screen.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // the restarted menu, and the dates and numbers formatted after it, are in Japanese
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, started).setup().get();
        assertEquals("ja", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The process default Locale must change too, not only the menu's resource configuration.
        assertEquals("ja", java.util.Locale.getDefault().getLanguage());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        // Three saves follow: a wrong current password, then a mismatched confirmation, each
        // leaving this value unchanged, then a matching pair that replaces it with "1234".
        String current = AppPreferences.getAdminPassword();
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.current_password)).setText(current + "9");
        ((EditText) activity.findViewById(R.id.new_password)).setText("1234");
        ((EditText) activity.findViewById(R.id.new_password_confirm)).setText("1234");
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(current, AppPreferences.getAdminPassword());

        ((EditText) activity.findViewById(R.id.current_password)).setText(current);
        ((EditText) activity.findViewById(R.id.new_password_confirm)).setText("1235");
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(current, AppPreferences.getAdminPassword());

        ((EditText) activity.findViewById(R.id.new_password_confirm)).setText("1234");
        activity.findViewById(R.id.button_save).performClick();
        assertEquals("1234", AppPreferences.getAdminPassword());
    }

    @Test
    public void loyaltyProgramSwitchIsSaved() {
        // With the program off the cover view is visible, and turning the switch on must both save
        // the flag and hide the cover.
        AppPreferences.setUseLoyaltyProgram(false);
        LoyaltyProgramActivity activity = Robolectric.buildActivity(LoyaltyProgramActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.cover).getVisibility());
        ((SwitchCompat) activity.findViewById(R.id.use_loyalty_program_switch)).setChecked(true);
        assertTrue(AppPreferences.isUseLoyaltyProgram());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.cover).getVisibility());
    }

    @Test
    public void resetErasesTheDataAndAddsDemoData() {
        // An extra goods row not in the demo data tells erased data apart from demo data inserted
        // later. It takes the first tax rate's id, so it needs at least one rate stored.
        Goods extra = new Goods();
        extra.setName("Left over");
        extra.setPrice(1d);
        extra.setStock(1);
        extra.setTaxRateId(app.data.TaxRateMgr.findAll(true).get(0).getId());
        GoodsMasterMgr.insert(extra);

        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        activity.findViewById(R.id.erase_data).performClick();
        // The first positive button confirms the erase; the erase runs off the main thread, hence
        // the wait.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitForWorkers();
        assertTrue(GoodsMasterMgr.listAll().isEmpty());

        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);   // add demo data
        waitForWorkers();
        assertFalse(GoodsMasterMgr.listActive().isEmpty());
        // After the demo data is added, no row may carry the erased goods' name.
        for (Goods g : GoodsMasterMgr.listAll()) {
            assertFalse("Left over".equals(g.getName()));
        }
    }

    @Test
    public void debugCopyWritesTheDatabaseFile() {
        // Deleting any earlier copy first means exists() proves this run wrote it.
        File copy = new File(AppConstants.STORAGE_DIR + "/debug/alrirex.db");
        copy.delete();
        AdminDebugActivity activity = Robolectric.buildActivity(AdminDebugActivity.class).setup().get();
        assertTrue(copy.exists());
        // The copy must have the same length as the live database file.
        assertEquals(new File(AppConstants.DB_FILE_PATH).length(), copy.length());
        // The debug screen finishes itself once the copy is written.
        assertTrue(activity.isFinishing());
    }
}
