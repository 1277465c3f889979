/*
 * ListPreference whose entry values are integer strings, stored as ints and turned back into
 * strings when read.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class IntListPreference extends ListPreference {
	public IntListPreference(Context context, AttributeSet set, int defStyle, int defStyleRes) {
		super(context, set, defStyle, defStyleRes);
	}

	public IntListPreference(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	public IntListPreference(Context context, AttributeSet set) {
		super(context, set);
	}

	public IntListPreference(Context context) {
		super(context);
	}

	@Override
	protected boolean persistString(String str) {
		// Entry values must parse as integers; any other value throws NumberFormatException here.
		return persistInt(Integer.parseInt(str));
	}

	@Override
	protected String getPersistedString(String defaultValue) {
		int ret;
		if (null != defaultValue) {
			ret = getPersistedInt(Integer.parseInt(defaultValue));
		} else {
			// without a default, the stored value is only trusted if two different defaults give the same result
			final int posDefault = 0;
			final int negDefault = 1;
			// With no stored value, the two reads return 0 and 1, so they differ and this throws.
			// With a stored 5, both return 5 and "5" is returned.
			if (getPersistedInt(posDefault) != getPersistedInt(negDefault)) {
				throw new IllegalArgumentException("Cannot get an int without a default return value");
			}
			ret = getPersistedInt(posDefault);
		}
		return Integer.toString(ret);
	}
}
