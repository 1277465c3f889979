/*
 * Builds the administration menu: the activity places AdminPreferenceFragment in its container,
 * and the fragment inflates admin_preference, looks up entries by their string-resource keys and
 * gives each an icon. Two entries get click handlers: goods management asks for confirmation
 * first, and commission rates may open through SecureLauncher. In TapPos flavors the fragment then
 * removes the stylist, service, goods, booking, online-booking and loyalty entries from their
 * categories, reusing the handles looked up earlier.
 */
package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.support.DebugLog;
import app.support.IconDrawable;

import ui.ConfirmCallback;
import ui.ConfirmHelper;
import security.SecureLauncher;

import fragment.BasePreferenceFragment;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.StylistCommissionActivity;

import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;

import net.tapnail.R;

/**
 * Shows AdminPreferenceFragment under the settings title in the shared preference_main layout.
 */
public class AdminPreferenceActivity extends BaseActivity {
    @Override
    protected void setupContent() {
        setTitle(R.string.setting);
        setContentView(R.layout.preference_main);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AdminPreferenceFragment()).commit();
    }


    /**
     * Has no fields; all setup happens once in onCreatePreferences.
     */
    public static class AdminPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Entries tested for null below may be absent from the XML; the others are
            // dereferenced directly, so the XML must hold them.
            addPreferencesFromResource(R.xml.admin_preference);

            // set icon
            Preference pref;
            // pref holds the stylists entry and is reused in the TapPos removal at the end.
            pref = findPreference(getString(R.string.stylists));
            if (pref != null)
                pref.setIcon(IconDrawable.create("fa-group", getActivity()));
            // The icon is picked by flavor in order: TapNail, then AlriRexBiz, then TapGroom, with
            // scissors for any other.
            Preference stylistCommission = findPreference(getString(R.string.service_menu));
            if (stylistCommission != null)
                stylistCommission.setIcon(IconDrawable.create(
                        AppFlavor.isTapNail() ? "fa-heart"
                                : AppFlavor.isAlriRexBiz() ? "fa-calendar-minus-o"
                                : AppFlavor.isTapGroom() ? "fa-paw"
                                : "fa-scissors",
                        getActivity()));
            // Also kept for the TapPos removal; its click handler is attached only when the entry
            // exists.
            final Preference goodsMaster = findPreference(getString(R.string.goods_management));
            if (goodsMaster != null) {
                goodsMaster.setIcon(IconDrawable.create("fa-shopping-cart", getActivity()));
                goodsMaster.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference item) {
                        final Intent intent = new Intent(getActivity(), GoodsMasterActivity.class);
                        // The goods screen starts only from onConfirmed; cancelling does nothing.
                        ConfirmHelper.confirm(new ConfirmCallback() {
                            @Override
                            public void onConfirmed() {
                                startActivity(intent);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        }, (BaseActivity) getActivity());
                        // Returning false reports the click as not handled.
                        return false;
                    }
                });
            }
            findPreference(getString(R.string.payment_method)).setIcon(IconDrawable.create("fa-money", getActivity()));
            findPreference(getString(R.string.gift_voucher)).setIcon(IconDrawable.create("fa-gift", getActivity()));
            final Preference stylistCommissionPref = findPreference(getString(R.string.commission_rate));
            if (stylistCommissionPref != null) {
                stylistCommissionPref.setIcon(IconDrawable.create("fa-child", getActivity()));
                stylistCommissionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference item) {
                        DebugLog.logDebug("AdminPreferenceFragment", "stylistCommission click");
                        final Intent intent = new Intent(getActivity(), StylistCommissionActivity.class);
                        // The secure launcher is used only when accounting protection is on and
                        // the admin password is not "0000"; otherwise the screen opens directly.
                        if (AppPreferences.isPasswordProtectAccounting() && !"0000".equals(AppPreferences.getAdminPassword()))
                            SecureLauncher.start(getActivity(), intent);
                        else
                            startActivity(intent);
                        return false;
                    }
                });
            }
            final Preference booking = findPreference(getString(R.string.schedule_booking));
            if (booking != null)
                booking.setIcon(IconDrawable.create("fa-clock-o", getActivity()));
            findPreference(getString(R.string.tax_rate)).setIcon(IconDrawable.create("fa-book", getActivity()));
            findPreference(getString(R.string.receipt_invoice)).setIcon(IconDrawable.create("fa-film", getActivity()));
            findPreference(getString(R.string.accounting)).setIcon(IconDrawable.create("fa-usd", getActivity()));
            findPreference(getString(R.string.email)).setIcon(IconDrawable.create("fa-envelope", getActivity()));
            findPreference(getString(R.string.security)).setIcon(IconDrawable.create("fa-medkit", getActivity()));
            // Kept in a variable because the TapPos branch may remove it.
            final Preference licPref = findPreference(getString(R.string.license));
            if (licPref != null)
                licPref.setIcon(IconDrawable.create("fa-ticket", getActivity()));
            findPreference(getString(R.string.display_option)).setIcon(IconDrawable.create("fa-picture-o", getActivity()));
            findPreference(getString(R.string.backup_restore)).setIcon(IconDrawable.create("fa-cloud-upload", getActivity()));
            findPreference(getString(R.string.data_sync)).setIcon(IconDrawable.create("fa-refresh", getActivity()));
            findPreference(getString(R.string.barcode_scanner)).setIcon(IconDrawable.create("fa-barcode", getActivity()));
            findPreference(getString(R.string.data_import)).setIcon(IconDrawable.create("fa-exchange", getActivity()));
            findPreference(getString(R.string.about)).setIcon(IconDrawable.create("fa-info-circle", getActivity()));
            findPreference(getString(R.string.reset)).setIcon(IconDrawable.create("fa-history", getActivity()));
            final Preference onlineBookingPref = findPreference(getString(R.string.online_booking));
            if (onlineBookingPref != null)
                onlineBookingPref.setIcon(IconDrawable.create("fa-paper-plane-o", getActivity()));
            final Preference loyaltyPref = findPreference(getString(R.string.loyalty_program));
            if (loyaltyPref != null)
                loyaltyPref.setIcon(IconDrawable.create("fa-star", getActivity()));
            // In every TapPos flavor, stylists, commission rates, service menu, goods management
            // and booking are removed from the master-data category, and booking, online booking
            // and loyalty from the preference category.
            if (AppFlavor.isTapPosAny()) {
                final PreferenceCategory cat = (PreferenceCategory) findPreference(getString(R.string.master_data));
                // Logs whether the category and the stylists entry were found before removal is
                // attempted.
                DebugLog.logDebugFormatted("AdminPreferenceFragment", "cat:%b stylist:%b", (cat == null), (pref == null));
                cat.removePreference(pref);
                cat.removePreference(stylistCommissionPref);
                cat.removePreference(stylistCommission);
                cat.removePreference(goodsMaster);
                cat.removePreference(booking);
                final PreferenceCategory catPref = (PreferenceCategory) findPreference(getString(R.string.preference));
                catPref.removePreference(booking);
                catPref.removePreference(onlineBookingPref);
                catPref.removePreference(loyaltyPref);
                // Only the plain TapPos flavor also drops the license entry from the
                // administration category.
                if (AppFlavor.isTapPos()) {
                    final PreferenceCategory catAdmin = (PreferenceCategory) findPreference(getString(R.string.administration));
                    catAdmin.removePreference(licPref);
                }
            }
        }

    }
}
