package security;

import android.app.Activity;
import android.content.Intent;

import ui.ConfirmCallback;
import ui.ConfirmHelper;

/**
 * Starts a protected screen only after the security check (admin password or fingerprint) passes.
 */
public final class SecureLauncher {

	private SecureLauncher() {
	}

	public static void start(final Activity activity, final Intent intent) {
		ConfirmHelper.confirm(new ConfirmCallback() {
			@Override
			public void onConfirmed() {
				activity.startActivity(intent);
			}

			@Override
			public void onCancelled() {
			}
		}, activity);
	}
}
