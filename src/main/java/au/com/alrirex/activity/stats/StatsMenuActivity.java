/*
 * Statistics menu built from a preference XML; its two entries, sales data graph and analytics,
 * are looked up by string key and given icon-font icons.
 */
package au.com.alrirex.activity.stats;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import au.com.alrirex.activity.PreferenceBaseActivity;
import app.support.IconDrawable;

import net.tapnail.R;

public class StatsMenuActivity extends PreferenceBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.statistics);

		addPreferencesFromResource(R.xml.stats_menu);

		// findPreference returns null when no key matches, so the XML keys must equal these string
		// resources.
		PreferenceScreen salesGraph = (PreferenceScreen)findPreference(getString(R.string.sales_data_graph));
		salesGraph.setIcon(IconDrawable.create("fa-bar-chart-o", this));
		PreferenceScreen analytics = (PreferenceScreen)findPreference(getString(R.string.analytics));
		analytics.setIcon(IconDrawable.create("fa-list-ol", this));
	}

}
