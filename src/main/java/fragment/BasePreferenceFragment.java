package fragment;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the preference-list fragments of the menu screens.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
}
