/*
 * Shows the marketing menu by putting a preference fragment, built from the marketing preference
 * XML, into the shared preference_main layout.
 */
package au.com.alrirex.activity.marketing;

import android.os.Bundle;

import au.com.alrirex.activity.BaseActivity;

import fragment.BasePreferenceFragment;

import net.tapnail.R;

/**
 * Menu screen of the marketing entries from the marketing preference XML (the reminders).
 */
public class MarketingPreferenceActivity extends BaseActivity {

	@Override
	protected void setupContent() {
		setTitle(R.string.marketing);
		setContentView(R.layout.preference_main);
		// replace rather than add, so the container holds only this one menu fragment.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, new MarketingPreferenceFragment())
			.commit();
	}

	public static class MarketingPreferenceFragment extends BasePreferenceFragment {

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
			addPreferencesFromResource(R.xml.marketing_preference);
		}
	}
}
