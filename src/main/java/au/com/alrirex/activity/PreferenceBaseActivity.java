package au.com.alrirex.activity;

import android.preference.PreferenceActivity;

/**
 * Base of the screens built from a framework preference XML.
 */
public class PreferenceBaseActivity extends PreferenceActivity {
}
