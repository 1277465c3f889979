package au.com.alrirex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Country calling codes for SMS numbers, and the store page of an app.
 */
public class PhoneUtil {

	private static String[] countryCodes;

	/** The region codes (ISO 3166, e.g. "AU") in alphabetical order. */
	public static synchronized String[] getCountryCodes() {
		if (countryCodes == null) {
			List<String> regions = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
			Collections.sort(regions);
			countryCodes = regions.toArray(new String[0]);
		}
		return countryCodes;
	}

	/** Position of the region in {@link #getCountryCodes()}; 0 when it is not there. */
	public static int indexOfCountryCode(String countryCode) {
		String[] codes = getCountryCodes();
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equalsIgnoreCase(countryCode)) return i;
		}
		return 0;
	}

	public static String getCountryCodeAt(int position) {
		return getCountryCodes()[position];
	}

	/** The calling code of a region with its plus sign: "AU" gives "+61"; "" for an unknown region. */
	public static String getCountryDialingCode(String countryCode) {
		int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode == null ? null : countryCode.toUpperCase());
		return code == 0 ? "" : "+" + code;
	}

	/** Opens this app's page in the store. */
	public static void openPlayStore(Activity activity) {
		showAppInPlayStore(activity, activity.getPackageName());
	}

	/** Opens an app's page in the store app, or on the web when there is no store app. */
	public static void showAppInPlayStore(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
