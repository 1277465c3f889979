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
			v(R.xml.account_preference);

			// set icon to preference
			c(getString(R.string.payment)).q0(IconDrawable.getIcon("fa-credit-card", getActivity()));
			c(getString(R.string.gift_voucher)).q0(IconDrawable.getIcon("fa-gift", getActivity()));
			c(getString(R.string.expense)).q0(IconDrawable.getIcon("fa-external-link",
					getActivity()));
			c(getString(R.string.profit)).q0(IconDrawable.getIcon("fa-usd", getActivity()));
			c(getString(R.string.invoice)).q0(IconDrawable.getIcon("fa-file-text-o",
					getActivity()));
			Preference preference = c(getString(R.string.commission));
			// On flavors where isTapPosAny is true, the commission entry goes to A().R0 and gets
			// no icon.
			if (AppFlavor.isTapPosAny()) {
				A().R0(preference);
			} else {
				preference.q0(IconDrawable.getIcon("fa-handshake-o",
						getActivity()));
			}
		}
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.accounting);
		setContentView(R.layout.preference_main);
		// fragment
		FragmentTransaction ft = getSupportFragmentManager().n();
		ft.s(R.id.fragment_container, new AccountPreferenceFragment());
		ft.j();
	}
}
