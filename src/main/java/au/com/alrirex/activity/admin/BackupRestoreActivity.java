/*
 * setupContent wires the backup screen's switches and buttons. refreshStatus ties the enabled
 * state of the online controls to whether Dropbox is linked; it runs on resume, after a link
 * change and after each online backup or restore. An online backup starts through BackupUtil
 * behind a progress indicator that onOnlineBackupSucceeded or onOnlineBackupFailed hides. A
 * restore runs in stages: ListBackupsTask fetches and filters archive names, the user picks one,
 * confirmRestore asks, and RestoreTask downloads, restores and deletes the downloaded copy.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.BackupUtil;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.StringUtil;

import app.support.NetworkUtil;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

/**
 * Backup and restore: a local backup archive, an online backup to Dropbox, restoring an online
 * backup, and the automatic online backup switch. BackupUtil reports online backups back here.
 */
public class BackupRestoreActivity extends BaseActivity {

	private CompoundButton dropboxLinkSwitch;
	private CompoundButton autoBackupSwitch;
	private TextView lastBackupView;
	private TextView resultView;

	@Override
	protected void setupContent() {
		setTitle(R.string.backup_restore);
		setContentView(R.layout.backup_restore);
		lastBackupView = findViewById(R.id.last_backup);
		resultView = findViewById(R.id.backup_result);

		dropboxLinkSwitch = findViewById(R.id.switch_dropbox_link);
		// The listener receives refreshStatus as its callback, so the buttons follow the new link
		// state.
		dropboxLinkSwitch.setOnCheckedChangeListener(CloudSyncManager.createLinkSwitchListener(this, this::refreshStatus));

		autoBackupSwitch = findViewById(R.id.switch_auto_backup);
		// The stored value is applied before the listener is attached, so loading it does not
		// write it back.
		autoBackupSwitch.setChecked(AppPreferences.isAutoBackupEnabled());
		autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setAutoBackupEnabled(isChecked);
			}
		});

		findViewById(R.id.button_local_backup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on the main thread, and success is judged only by whether the archive file
				// exists afterwards.
				File archive = BackupUtil.backupToDefaultDir();
				resultView.setText(archive.exists() ? getString(R.string.msg_backup_created, archive.getPath()) : getString(R.string.error));
			}
		});
		findViewById(R.id.button_online_backup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an active network the click ends here, before the running check or any
				// progress display.
				if (!NetworkUtil.hasActiveNetworkWithAlert(BackupRestoreActivity.this, true)) {
					return;
				}
				// These application-wide flags refuse a second online backup, or one started
				// during a sync.
				if (BaseApplication.backupRunning || BaseApplication.syncRunning) {
					showMessage(getString(R.string.msg_backup_already_executing));
					return;
				}
				// This progress display stays up until BackupUtil calls onOnlineBackupSucceeded or
				// onOnlineBackupFailed.
				showProgress(getString(R.string.msg_backup_running));
				BackupUtil.startOnlineBackup(BackupRestoreActivity.this, false);
			}
		});
		findViewById(R.id.button_restore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.hasActiveNetworkWithAlert(BackupRestoreActivity.this, true)) {
					new ListBackupsTask().execute();
				}
			}
		});
	}

	@Override
	protected void refreshOnResume() {
		// The client is initialised before refreshStatus reads the link state.
		DropboxClientHolder.initClient();
		refreshStatus();
	}

	void refreshStatus() {
		boolean linked = CloudSyncManager.isLinked();
		dropboxLinkSwitch.setChecked(linked);
		// While Dropbox is unlinked, the auto backup switch and both online buttons are disabled;
		// the local backup button is left as it is.
		autoBackupSwitch.setEnabled(linked);
		findViewById(R.id.button_online_backup).setEnabled(linked);
		findViewById(R.id.button_restore).setEnabled(linked);
		// Shows a not-available text when no automatic online backup time is stored.
		lastBackupView.setText(AppPreferences.getAutoBackupDropboxLastBackupDateTime() == null ? getString(R.string.not_available)
				: StringUtil.formatDateTime(AppPreferences.getAutoBackupDropboxLastBackupDateTime()));
	}

	public void onOnlineBackupSucceeded(String fileName) {
		hideProgress();
		resultView.setText(getString(R.string.msg_online_backup_succeeded, fileName));
		refreshStatus();
	}

	public void onOnlineBackupFailed(String message) {
		hideProgress();
		resultView.setText(message);
		refreshStatus();
	}

	void confirmRestore(final String fileName) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(R.string.restore);
		builder.setMessage(getString(R.string.msg_confirm_restore, fileName));
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The restore runs only after OK; cancel closes the dialog with no change.
				new RestoreTask().execute(fileName);
			}
		});
		builder.show();
	}

	/** Lists the backup archives ("bu_...a.zip" / "i.zip") in the Dropbox app folder, newest first. */
	private class ListBackupsTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			try {
				List<String> names = new ArrayList<>();
				for (FileMetadata metadata : CloudSyncManager.listFiles("", DropboxClientHolder.getClient())) {
					String name = metadata.getName();
					// Keeps names that start with bu_ and end with a.zip or i.zip; a name like
					// bu_x.zip is dropped.
					if (name.startsWith("bu_") && (name.endsWith("a.zip") || name.endsWith("i.zip"))) {
						names.add(name);
					}
				}
				// Reverse string order: a name that sorts later, such as bu_2_a.zip, comes before
				// bu_1_a.zip.
				Collections.sort(names, Collections.<String>reverseOrder());
				return names;
			} catch (Exception e) {
				// Any failure becomes null, which onPostExecute reports as an unexpected Dropbox
				// error, apart from an empty list.
				return null;
			}
		}

		@Override
		protected void onPostExecute(final List<String> names) {
			hideProgress();
			if (names == null) {
				showMessage(getString(R.string.msg_dropbox_exception_unexpected));
			} else if (names.isEmpty()) {
				showMessage(getString(R.string.msg_no_backup_found));
			} else {
				AlertDialogBuilder builder = new AlertDialogBuilder(BackupRestoreActivity.this);
				builder.setTitle(R.string.restore);
				builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// names is final, so the listener can map the tapped index back to its
						// file name.
						confirmRestore(names.get(which));
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		}
	}

	/** Downloads the chosen archive and restores it; the result is a message id. */
	private class RestoreTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String fileName = params[0];
			File dir = FileUtil.getPrimaryDir();
			try {
				// The archive is downloaded into the primary dir under its own name, where the
				// next line reads it.
				CloudSyncManager.downloadFile("/" + fileName, dir, DropboxClientHolder.getClient());
				// The second argument is true for names ending a.zip and false for those ending
				// i.zip.
				boolean restored = BackupUtil.restoreFromBackup(new File(dir, fileName), fileName.endsWith("a.zip"));
				// A false result from the restore maps to the backup-newer-than-app message.
				return restored ? R.string.msg_restore_completed : R.string.msg_backup_newer_than_app;
			} catch (Exception e) {
				return R.string.msg_dropbox_exception_unexpected;
			} finally {
				// Deleting in finally removes the downloaded copy after success and failure alike.
				new File(dir, fileName).delete();
			}
		}

		@Override
		protected void onPostExecute(Integer messageId) {
			hideProgress();
			// The same message id goes to a toast and to resultView, so the result stays visible
			// after the toast fades.
			Toast.makeText(BackupRestoreActivity.this, messageId, Toast.LENGTH_LONG).show();
			resultView.setText(messageId);
			refreshStatus();
		}
	}
}
