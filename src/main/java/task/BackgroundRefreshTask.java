package task;

import android.content.Context;
import android.os.AsyncTask;

import app.support.DebugLog;

import au.com.alrirex.util.ImageSyncUtil;

/**
 * Brings down, in the background, the photos other synced devices uploaded since the last time.
 */
public class BackgroundRefreshTask extends AsyncTask<Void, Void, Void> {

	private final Context context;

	public BackgroundRefreshTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		DebugLog.logDebug("BackgroundRefreshTask", "refreshing synced photos for " + context.getPackageName());
		ImageSyncUtil.syncDownloadInBackground();
		return null;
	}
}
