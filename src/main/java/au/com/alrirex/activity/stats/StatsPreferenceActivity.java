/*
 * Shows the statistics menu as a preference screen. The activity places StatsPreferenceFragment in
 * its container, and the fragment loads the entries from XML and gives each one an icon.
 */
package au.com.alrirex.activity.stats;

import android.os.Bundle;

import androidx.preference.Preference;

import app.support.IconDrawable;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppFlavor;

import fragment.BasePreferenceFragment;

import net.tapnail.R;

public class StatsPreferenceActivity extends BaseActivity {

	@Override
	protected void setupContent() {
		setTitle(R.string.statistics);
		setContentView(R.layout.preference_main);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, new StatsPreferenceFragment())
			.commit();
	}

	public static class StatsPreferenceFragment extends BasePreferenceFragment {

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
			addPreferencesFromResource(R.xml.stats_preference);

			Preference item;
			item = findPreference(getString(R.string.sales_data_graph));
			item.setIcon(IconDrawable.create("fa-bar-chart-o", getActivity()));
			item = findPreference(getString(R.string.business_analysis));
			item.setIcon(IconDrawable.create("fa-list-ol", getActivity()));
			item = findPreference(getString(R.string.customer_analysis));
			// The customer analysis entry is looked up with a null check and hidden in the TapPos
			// flavor; its icon is set either way.
			if (item != null) {
				// hide the entry in this flavor
				if (AppFlavor.isTapPosAny()) item.setVisible(false);
				item.setIcon(IconDrawable.create("fa-address-card-o", getActivity()));
			}
		}
	}
}
