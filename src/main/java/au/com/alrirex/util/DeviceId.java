package au.com.alrirex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

/**
 * The device's id (the Android id, which the online booking server knows the device by) and the
 * device's messaging: SMS, sharing to LINE / WhatsApp, calendar access and web views.
 */
public class DeviceId {

	/** Request code of the SMS and share screens started for a result. */
	public static final int shareRequestCode = 889;

	public enum ShareTarget {
		WHATSAPP("com.whatsapp"),
		LINE("jp.naver.line.android");

		final String packageName;

		ShareTarget(String packageName) {
			this.packageName = packageName;
		}
	}

	private static String deviceId;

	/** Reads the id once per process. */
	@SuppressLint("HardwareIds")
	public static synchronized void initialize(Context context) {
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	/** True once the id has been read. */
	public static synchronized boolean isRegistered() {
		return deviceId != null;
	}

	public static synchronized String get(Context context) {
		initialize(context);
		return deviceId;
	}

	public static boolean hasCalendarAccess(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
	}

	/** Opens the SMS app with the number and text; with forResult the caller hears back on {@link #shareRequestCode}. */
	public static void sendText(Activity activity, String tel, String message, boolean forResult) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (tel == null ? "" : tel)));
		intent.putExtra("sms_body", message);
		if (forResult) {
			activity.startActivityForResult(intent, shareRequestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	/** Shares the text to the messaging app, or through the chooser when target is null or the app is missing. */
	public static void shareMessage(Activity activity, String message, ShareTarget target) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		if (target != null) {
			intent.setPackage(target.packageName);
			try {
				activity.startActivityForResult(intent, shareRequestCode);
				return;
			} catch (ActivityNotFoundException e) {
				intent.setPackage(null);
			}
		}
		activity.startActivityForResult(Intent.createChooser(intent, null), shareRequestCode);
	}

	/** A web view that runs the page scripts (the graphs and reports) and fits the page to its width. */
	public static void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
	}
}
