package ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.support.AppConstants;
import app.support.ServiceRepository;

import dialog.AlertDialogBuilder;

import java.io.File;
import java.util.List;

import net.tapnail.R;

/**
 * The security check in front of protected screens, and small input and view helpers the screens
 * share.
 */
public class ConfirmHelper {

	/**
	 * A value edited through setupDurationInput, in hours.
	 */
	public interface ValueListener {
		void setValue(float value);

		float getValue();
	}

	/**
	 * Asks for the admin password, or the fingerprint when that is the chosen method, and reports
	 * the outcome to the callback. With no security method set the callback is confirmed at once.
	 */
	public static void confirm(final ConfirmCallback callback, final Activity activity) {
		int method = AppPreferences.getSecurityAuthMethod();
		if (method == AppConstants.SECURITY_METHOD_NONE) {
			callback.onConfirmed();
		} else if (method == AppConstants.SECURITY_METHOD_FINGERPRINT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			confirmFingerprint(callback, activity);
		} else {
			confirmPassword(callback, activity);
		}
	}

	private static void confirmPassword(final ConfirmCallback callback, final Activity activity) {
		final EditText passwordInput = new EditText(activity);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialogBuilder(activity).setTitle(R.string.password).setView(passwordInput).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AppPreferences.getAdminPassword().equals(passwordInput.getText().toString())) {
							callback.onConfirmed();
						} else {
							Toast.makeText(activity, R.string.msg_password_wrong, Toast.LENGTH_SHORT).show();
							callback.onCancelled();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelled();
					}
				}).show();
	}

	private static void confirmFingerprint(final ConfirmCallback callback, final Activity activity) {
		BiometricPrompt prompt = new BiometricPrompt.Builder(activity).setTitle(activity.getString(R.string.password))
				.setNegativeButton(activity.getString(R.string.cancel), activity.getMainExecutor(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelled();
					}
				}).build();
		prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				callback.onConfirmed();
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				callback.onCancelled();
			}
		});
	}

	/**
	 * Fills the contact-info dialog's version line.
	 */
	public static void bindContactInfo(View view) {
		Context context = view.getContext();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			((TextView) view.findViewById(R.id.contact_version)).setText(context.getString(R.string.app_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A number field that takes decimals with either separator ("12.5" or "12,5").
	 */
	public static void setupNumberInput(EditText input) {
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
	}

	/**
	 * A duration field: a tap opens an hours and minutes picker, the value goes to the listener in
	 * hours and the field shows it as a duration. With allowNone the picker can also clear it.
	 */
	public static void setupDurationInput(final TextView view, final boolean allowNone, final String title, final ValueListener listener) {
		view.setInputType(InputType.TYPE_NULL);
		view.setFocusable(false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context context = view.getContext();
				int minutes = Math.round(listener.getValue() * 60);
				final NumberPicker hourPicker = new NumberPicker(context);
				hourPicker.setMinValue(0);
				hourPicker.setMaxValue(23);
				hourPicker.setValue(Math.min(minutes / 60, 23));
				final NumberPicker minutePicker = new NumberPicker(context);
				final String[] minuteLabels = new String[12];
				for (int i = 0; i < minuteLabels.length; i++) minuteLabels[i] = StringUtil.padInteger(i * 5, 2);
				minutePicker.setMinValue(0);
				minutePicker.setMaxValue(minuteLabels.length - 1);
				minutePicker.setDisplayedValues(minuteLabels);
				minutePicker.setValue((minutes % 60) / 5);
				LinearLayout layout = new LinearLayout(context);
				layout.setGravity(Gravity.CENTER);
				layout.addView(hourPicker);
				layout.addView(minutePicker);
				AlertDialogBuilder builder = new AlertDialogBuilder(context);
				builder.setTitle(title).setView(layout)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int total = hourPicker.getValue() * 60 + minutePicker.getValue() * 5;
								listener.setValue(total / 60f);
								view.setText(StringUtil.formatMinutesDuration(total, context.getResources().getConfiguration().locale));
							}
						})
						.setNegativeButton(R.string.cancel, null);
				if (allowNone) {
					builder.setNeutralButton(R.string.not_available, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.setValue(0);
							view.setText(R.string.not_available);
						}
					});
				}
				builder.show();
			}
		});
	}

	/**
	 * Gives a view inflated outside its screen's layout (a pager page, a dialog body, a list row)
	 * the screen background.
	 */
	public static void applyStyle(View view) {
		view.setBackgroundColor(view.getResources().getColor(R.color.white));
	}

	/**
	 * Shows the selected service menus as icon and name rows; the select button shows only while
	 * nothing is selected.
	 */
	public static void updateServiceLayout(FragmentActivity activity, LinearLayout layout, Button selectButton, List<Integer> menuIds) {
		layout.removeAllViews();
		int iconSize = (int) (24 * BaseApplication.displayDensity);
		for (Integer menuId : menuIds) {
			ServiceMenuMaster menu = ServiceRepository.findById(menuId);
			if (menu == null) continue;
			LinearLayout row = new LinearLayout(activity);
			row.setGravity(Gravity.CENTER_VERTICAL);
			ServiceMenuIconView icon = new ServiceMenuIconView(activity, menu);
			row.addView(icon);
			icon.setIconSize(iconSize);
			icon.setIconMargin();
			TextView name = new TextView(activity);
			name.setText(menu.getMenu());
			row.addView(name);
			layout.addView(row);
		}
		layout.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		selectButton.setVisibility(layout.getChildCount() > 0 ? View.GONE : View.VISIBLE);
	}

	public static void callPhone(FragmentActivity activity, String phoneNo) {
		if (StringUtil.isEmpty(phoneNo)) return;
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo)));
	}

	/**
	 * Where the camera writes a photo: TEMP_DIR/camera.jpg, shared through the app's
	 * FileProvider. Every call gives the same URI, so a result handler can read it back.
	 */
	public static Uri getCameraOutputUri() {
		Context context = BaseApplication.getAppContext();
		File dir = new File(AppConstants.TEMP_DIR);
		dir.mkdirs();
		return FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", new File(dir, "camera.jpg"));
	}

	/**
	 * Opens an exported file in an app that can view it.
	 */
	public static void openFile(Activity activity, File file) {
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".file.provider", file);
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type != null ? type : "text/plain");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.msg_data_exported, file.getName(), file.getParent()), Toast.LENGTH_LONG).show();
		}
	}
}
