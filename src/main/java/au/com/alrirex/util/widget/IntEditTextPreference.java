/*
 * EditTextPreference whose value is stored as an int rather than a string, converting on write and
 * read.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class IntEditTextPreference extends EditTextPreference {
	public IntEditTextPreference(Context context) {
		super(context);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean persistString(String str) {
		// Stored as an int; empty or non-numeric text is not stored.
		try {
			return persistInt(Integer.valueOf(str));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected String getPersistedString(String v) {
		// The default passed in is ignored, so a key with nothing stored reads back and displays
		// as "-1".
		return String.valueOf(getPersistedInt(-1));
	}

}
