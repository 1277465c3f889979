package au.com.alrirex.activity.report;

import android.os.Bundle;

import au.com.alrirex.activity.BaseActivity;

import fragment.BasePreferenceFragment;

import net.tapnail.R;

/**
 * Menu screen that lists the report entries from the report preference XML: sales report, sales
 * projection and uncollected sales.
 */
public class ReportPreferenceActivity extends BaseActivity {

	@Override
	protected void setupContent() {
		setTitle(R.string.report);
		setContentView(R.layout.preference_main);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, new ReportPreferenceFragment())
			.commit();
	}

	public static class ReportPreferenceFragment extends BasePreferenceFragment {

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
			addPreferencesFromResource(R.xml.report_preference);
		}
	}
}
