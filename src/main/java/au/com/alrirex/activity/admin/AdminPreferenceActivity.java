package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.support.DebugLog;
import app.support.IconDrawable;

import security.ConfirmCallback;
import security.ConfirmHelper;
import security.SecureLauncher;

import settings.BasePreferenceFragment;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.StylistCommissionActivity;

import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;

import net.tapnail.R;

public class AdminPreferenceActivity extends BaseActivity {
    @Override
    protected void onCreateContent() {
        setTitle(R.string.setting);
        setContentView(R.layout.preference_main);

        // Display the fragment as the main content.
        getSupportFragmentManager().n().s(R.id.fragment_container, new AdminPreferenceFragment()).j();
    }


    /**
     * Sets icons on the admin entries. For POS flavors it also passes some entries to their
     * categories.
     */
    public static class AdminPreferenceFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            v(R.xml.admin_preference);

            // set icon
            Preference pref;
            // Only the entries checked for null may be absent. The rest are dereferenced directly,
            // so if one is missing this throws.
            pref = c(getString(R.string.stylists));
            if (pref != null)
                pref.q0(IconDrawable.create("fa-group", getActivity()));
            Preference stylistCommission = c(getString(R.string.service_menu));
            // The service menu icon follows the flavor: a heart for nail, a calendar for biz, a
            // paw for groom, and scissors otherwise.
            if (stylistCommission != null)
                stylistCommission.q0(IconDrawable.create(
                        AppFlavor.isTapNail() ? "fa-heart"
                                : AppFlavor.isAlriRexBiz() ? "fa-calendar-minus-o"
                                : AppFlavor.isTapGroom() ? "fa-paw"
                                : "fa-scissors",
                        getActivity()));
            final Preference goodsMaster = c(getString(R.string.goods_management));
            if (goodsMaster != null) {
                goodsMaster.q0(IconDrawable.create("fa-shopping-cart", getActivity()));
                goodsMaster.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference item) {
                        final Intent intent = new Intent(getActivity(), GoodsMasterActivity.class);
                        // The goods screen opens only after the check succeeds. On failure nothing
                        // happens.
                        ConfirmHelper.check(new ConfirmCallback() {
                            @Override
                            public void onSuccess() {
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure() {
                            }
                        }, (BaseActivity) getActivity());
                        return false;
                    }
                });
            }
            c(getString(R.string.payment_method)).q0(IconDrawable.create("fa-money", getActivity()));
            c(getString(R.string.gift_voucher)).q0(IconDrawable.create("fa-gift", getActivity()));
            final Preference stylistCommissionPref = c(getString(R.string.commission_rate));
            if (stylistCommissionPref != null) {
                stylistCommissionPref.q0(IconDrawable.create("fa-child", getActivity()));
                stylistCommissionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference item) {
                        DebugLog.logDebug("AdminPreferenceFragment", "stylistCommission click");
                        final Intent intent = new Intent(getActivity(), StylistCommissionActivity.class);
                        // Secure launch applies only when accounting is password protected and the
                        // admin password is not "0000". With "0000" the screen opens directly.
                        if (AppPreferences.isPasswordProtectAccounting() && !"0000".equals(AppPreferences.getAdminPassword()))
                            SecureLauncher.start(getActivity(), intent);
                        else
                            startActivity(intent);
                        return false;
                    }
                });
            }
            final Preference booking = c(getString(R.string.schedule_booking));
            if (booking != null)
                booking.q0(IconDrawable.create("fa-clock-o", getActivity()));
            c(getString(R.string.tax_rate)).q0(IconDrawable.create("fa-book", getActivity()));
            c(getString(R.string.receipt_invoice)).q0(IconDrawable.create("fa-film", getActivity()));
            c(getString(R.string.accounting)).q0(IconDrawable.create("fa-usd", getActivity()));
            c(getString(R.string.email)).q0(IconDrawable.create("fa-envelope", getActivity()));
            c(getString(R.string.security)).q0(IconDrawable.create("fa-medkit", getActivity()));
            final Preference licPref = c(getString(R.string.license));
            if (licPref != null)
                licPref.q0(IconDrawable.create("fa-ticket", getActivity()));
            c(getString(R.string.display_option)).q0(IconDrawable.create("fa-picture-o", getActivity()));
            c(getString(R.string.backup_restore)).q0(IconDrawable.create("fa-cloud-upload", getActivity()));
            c(getString(R.string.data_sync)).q0(IconDrawable.create("fa-refresh", getActivity()));
            c(getString(R.string.barcode_scanner)).q0(IconDrawable.create("fa-barcode", getActivity()));
            c(getString(R.string.data_import)).q0(IconDrawable.create("fa-exchange", getActivity()));
            c(getString(R.string.about)).q0(IconDrawable.create("fa-info-circle", getActivity()));
            c(getString(R.string.reset)).q0(IconDrawable.create("fa-history", getActivity()));
            final Preference onlineBookingPref = c(getString(R.string.online_booking));
            if (onlineBookingPref != null)
                onlineBookingPref.q0(IconDrawable.create("fa-paper-plane-o", getActivity()));
            final Preference loyaltyPref = c(getString(R.string.loyalty_program));
            if (loyaltyPref != null)
                loyaltyPref.q0(IconDrawable.create("fa-star", getActivity()));
            // For any POS flavor, the master-data and preference categories are used without null
            // checks, so both must exist. Booking is passed to both categories, and the license
            // entry is handled only for TapPos.
            if (AppFlavor.isTapPosAny()) {
                final PreferenceCategory cat = (PreferenceCategory) c(getString(R.string.master_data));
                // Logs whether the category and the stylists entry are null before they are used.
                DebugLog.logDebugFormatted("AdminPreferenceFragment", "cat:%b stylist:%b", (cat == null), (pref == null));
                cat.R0(pref);
                cat.R0(stylistCommissionPref);
                cat.R0(stylistCommission);
                cat.R0(goodsMaster);
                cat.R0(booking);
                final PreferenceCategory catPref = (PreferenceCategory) c(getString(R.string.preference));
                catPref.R0(booking);
                catPref.R0(onlineBookingPref);
                catPref.R0(loyaltyPref);
                if (AppFlavor.isTapPos()) {
                    final PreferenceCategory catAdmin = (PreferenceCategory) c(getString(R.string.administration));
                    catAdmin.R0(licPref);
                }
            }
        }

    }
}
