package startup;

import android.content.Context;
import android.os.StrictMode;

/**
 * Start-up checks of the main thread: when enabled, StrictMode logs disk and network access on the
 * main thread; when disabled, the main thread runs with the lax policy.
 */
public class StartupConfig {

	private final Context context;
	private boolean enabled;

	private StartupConfig(Context context) {
		this.context = context;
	}

	public static StartupConfig with(Context context) {
		return new StartupConfig(context.getApplicationContext());
	}

	public StartupConfig setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public void apply() {
		StrictMode.setThreadPolicy(enabled
				? new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build()
				: StrictMode.ThreadPolicy.LAX);
	}
}
