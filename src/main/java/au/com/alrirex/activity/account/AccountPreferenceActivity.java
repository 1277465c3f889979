/*
 * Accounting menu screen that shows a preference list from XML inside a fragment. It gives each
 * entry an icon by looking it up through its string key. The commission entry either gets removed
 * or gets an icon, depending on the app flavor.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppFlavor;

import app.support.IconDrawable;

import fragment.BasePreferenceFragment;

import net.tapnail.R;

public class AccountPreferenceActivity extends BaseActivity {

	public static class AccountPreferenceFragment extends BasePreferenceFragment {

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Must load first, since every findPreference below looks up a key defined in this
			// XML.
			addPreferencesFromResource(R.xml.account_preference);

			// set icon to preference
			findPreference(getString(R.string.payment)).setIcon(IconDrawable.create("fa-credit-card", getActivity()));
			findPreference(getString(R.string.gift_voucher)).setIcon(IconDrawable.create("fa-gift", getActivity()));
			findPreference(getString(R.string.expense)).setIcon(IconDrawable.create("fa-external-link",
					getActivity()));
			findPreference(getString(R.string.profit)).setIcon(IconDrawable.create("fa-usd", getActivity()));
			findPreference(getString(R.string.invoice)).setIcon(IconDrawable.create("fa-file-text-o",
					getActivity()));
			Preference preference = findPreference(getString(R.string.commission));
			// On flavors where isTapPosAny is true, the commission entry is removed from the screen and gets
			// no icon.
			if (AppFlavor.isTapPosAny()) {
				getPreferenceScreen().removePreference(preference);
			} else {
				preference.setIcon(IconDrawable.create("fa-handshake-o",
						getActivity()));
			}
		}
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.accounting);
		setContentView(R.layout.preference_main);
		// fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace puts this fragment in place of whatever the container holds.
		ft.replace(R.id.fragment_container, new AccountPreferenceFragment());
		ft.commit();
	}
}
