/*
 * Screen for syncing the local database with a copy held in Dropbox. It shows local and online
 * timestamps, app versions and the uploading device, and offers upload, download (sync), clear and
 * refresh. refreshStatus is the hub: it disables the action buttons and reads the local database
 * file's modification time. When linked, it fetches the online sync properties in the background
 * and re-enables only the buttons that apply. The refresh button, the clearing chain and finished
 * SyncTasks all call it. Upload and download run through SyncTask after one or two confirmation
 * dialogs that compare the timestamps and record counts stored by refreshStatus.
 */
package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DataSyncExecutor;
import au.com.alrirex.util.PhoneUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.SyncProperties;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.NetworkUtil;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

public class DataSyncActivity extends BaseActivity implements CloudSyncManager.DropboxLinkTask.DropboxLinkResultListener {

    /**
     * Checks the network first, then refuses while a sync or a backup is running, using the
     * application-wide flags. The confirmation text depends on how the local file time compares
     * with the online one. A null online timestamp (nothing fetched) is treated like older online
     * data.
     */
    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!NetworkUtil.hasActiveNetworkWithAlert(DataSyncActivity.this, true)) {
                return;
            }

            if (BaseApplication.syncRunning) {
                showMessage(R.string.msg_sync_proc_running);
                return;
            }
            if (BaseApplication.backupRunning) {
                showMessage(R.string.msg_backup_already_executing);
                return;
            }
            AlertDialogBuilder builder = new AlertDialogBuilder(DataSyncActivity.this);
            builder.setTitle(R.string.data_sync);
            // Example: local 2000 vs online 1000 gives the plain upload confirmation. Local 1000
            // vs online 2000 falls to the last branch, whose message says online data is newer.
            if ((onlineTimestamp == null) || (localTimestamp > onlineTimestamp)) {
                builder.setMessage(R.string.msg_confirm_upload_for_sync);
            } else if (localTimestamp == onlineTimestamp.longValue()) {
                builder.setMessage(R.string.msg_local_online_same_data_for_sync);
            } else {
                builder.setMessage(R.string.msg_online_data_newer_than_local_for_upload);
            }
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Asks again when online holds more than 20 extra customers or bookings.
                    // Example: online 130 customers vs local 100 gives 30 > 20. Online counts come
                    // from the last successful refreshStatus fetch; local counts are queried now.
                    if (((onlineCustomerCount - CustomerMgr.count2()) > 20)
                            || ((onlineBookingCount - BookingMgr.countAll()) > 20)) {
                        String msg = getString(R.string.msg_online_has_more_record_than_local) + buildDataCountSummary();
                        AlertDialogBuilder builder2 = new AlertDialogBuilder(DataSyncActivity.this);
                        builder2.setTitle(R.string.warning);
                        builder2.setMessage(msg);
                        builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel
                            }
                        });
                        builder2.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // execute() runs SyncTask on AsyncTask's default serial executor.
                                new SyncTask(DataSyncActivity.this, SyncTask.UPLOAD).execute();
                            }
                        });
                        builder2.show();

                    } else {
                        // upload
                        new SyncTask(DataSyncActivity.this, SyncTask.UPLOAD).execute();
                    }
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    };

    /**
     * Download path behind the sync button. It has the same guards as upload, but the running
     * flags are checked before the network. The button is enabled only in refreshStatus, after
     * onlineTimestamp has been assigned from fetched properties and the data was found importable.
     */
    View.OnClickListener syncClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (BaseApplication.syncRunning) {
                showMessage(R.string.msg_sync_proc_running);
                return;
            }

            if (BaseApplication.backupRunning) {
                showMessage(R.string.msg_backup_already_executing);
                return;
            }

            if (!NetworkUtil.hasActiveNetworkWithAlert(DataSyncActivity.this, true)) {
                return;
            }

            AlertDialogBuilder builder = new AlertDialogBuilder(DataSyncActivity.this);
            builder.setTitle(R.string.data_sync);
            // Here a newer local file is the warning case, e.g. local 2000 vs online 1000. A newer
            // online copy gets the plain download confirmation.
            if (localTimestamp > onlineTimestamp) {
                builder.setMessage(R.string.msg_local_data_newer_than_online_for_download);
            } else if (localTimestamp == onlineTimestamp.longValue()) {
                builder.setMessage(R.string.msg_local_online_same_data_for_sync);
            } else {
                builder.setMessage(R.string.msg_confirm_download_for_sync);
            }

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                // Example: local 130 customers vs online 100 gives 30 > 20 and asks again. If both
                // online counts are 0, the check is skipped and download starts directly.
                public void onClick(DialogInterface dialog, int id) {
                    // warn only when online counts are set and local has far more records
                    if (((onlineCustomerCount != 0) || (onlineBookingCount != 0))
                            && (((CustomerMgr.count2() - onlineCustomerCount) > 20)
                            || ((BookingMgr.countAll() - onlineBookingCount) > 20))) {
                        String msg = getString(R.string.msg_local_has_more_record_than_online) + buildDataCountSummary();
                        AlertDialogBuilder builder2 = new AlertDialogBuilder(DataSyncActivity.this);
                        builder2.setTitle(R.string.warning);
                        builder2.setMessage(msg);
                        builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel
                            }
                        });
                        builder2.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new SyncTask(DataSyncActivity.this, SyncTask.DOWNLOAD).execute();
                            }
                        });
                        builder2.show();

                    } else {
                        // download
                        new SyncTask(DataSyncActivity.this, SyncTask.DOWNLOAD).execute();
                    }
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    };
	
	/**
	 * The clearing chain keeps this activity and later calls its showErrorMessage and
	 * refreshStatus.
	 */
	View.OnClickListener clearClickListener = new ClearOnlineDataClickListener(this);

	Button refreshButton;
	Button uploadButton;
	Button syncButton;
	Button clearOnlineButton;
	Button appUpdateButton;
    TextView localAppVersionView;
    TextView onlineAppVersionView;
	TextView localTimestampView;
	TextView onlineTimestampView;
	TextView uploadedByView;
	TextView dbEmailView;
    Spinner uploadIntervalSpinner;
	
	EditText deviceNameEdit;
	/**
	 * Stays 0 if the package lookup in setupContent fails; it is used only for logging.
	 */
	int localAppVersionCode;
	/**
	 * Passed to DataSyncExecutor.isOnlineDataImportable, which decides whether sync or app update
	 * is enabled.
	 */
	int onlineAppVersionCode;
	/**
	 * Captured before any highlighting, so refreshStatus can restore the normal color after a red
	 * mark.
	 */
	int defaultTextColor;
	/**
	 * Modification time of the local database file in milliseconds. File.lastModified returns 0
	 * when the file is absent.
	 */
	Long localTimestamp;
	/**
	 * Reset to null at the start of every refreshStatus and set only when the background fetch
	 * succeeds.
	 */
	Long onlineTimestamp;
	/**
	 * Taken from isTstampInSeconds. When true, " (iOS)" is appended to the online version text,
	 * and the flag also feeds the import check.
	 */
	boolean onlineIsIos;
	/**
	 * Assigned only after a successful fetch; refreshStatus does not reset them, so they keep the
	 * last fetched values.
	 */
	int onlineCustomerCount;
	int onlineBookingCount;
	private CompoundButton dropboxLinkSwitch;
	private CompoundButton autoUploadSwitch;
	private CompoundButton dataSyncEnableSwitch;

	/**
	 * Finds views, wires listeners, and loads switch, spinner and device-name values from
	 * AppPreferences. Online state is filled in later by refreshStatus, not here.
	 */
	@Override
	protected void setupContent() {
		setTitle(R.string.data_sync);
		setContentView(R.layout.data_sync);
		
		deviceNameEdit = (EditText) findViewById(R.id.device_name);
		Button saveNameButton = (Button) findViewById(R.id.update_device_name);
		uploadButton = (Button) findViewById(R.id.upload_current_data);
		uploadButton.setOnClickListener(uploadClickListener);
		syncButton = (Button) findViewById(R.id.sync_with_online_data);
		syncButton.setOnClickListener(syncClickListener);
		clearOnlineButton = (Button) findViewById(R.id.clear_online_data);
		clearOnlineButton.setOnClickListener(clearClickListener);
		refreshButton = (Button) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshStatus();
            }
        });

        appUpdateButton = (Button) findViewById(R.id.app_update);
        appUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.openPlayStore(DataSyncActivity.this);
            }
        });
        localAppVersionView = (TextView) findViewById(R.id.local_app_version);
        try {
            // versionName is displayed here, and SyncTask later reads it back from this view to
            // send with uploads.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            localAppVersionCode = info.versionCode;
            localAppVersionView.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        onlineAppVersionView = (TextView) findViewById(R.id.online_app_version);

		localTimestampView = (TextView) findViewById(R.id.current_data_timestamp);
		onlineTimestampView = (TextView) findViewById(R.id.online_data_timestamp);
        defaultTextColor = localTimestampView.getTextColors().getDefaultColor();
		uploadedByView = (TextView) findViewById(R.id.uploaded_by);
		deviceNameEdit.setText(AppPreferences.getDeviceNameForSync());
		saveNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blank names get a mandatory-field alert. SyncTask reads this edit text directly,
                // so an unsaved name is still used for an upload.
                if (!StringUtil.isBlankInput(deviceNameEdit)) {
                    AppPreferences.setDeviceNameForSync(deviceNameEdit.getText().toString());
                    Toast.makeText(DataSyncActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                } else {
                    showAlert(getString(R.string.msg_mandate_common, getString(R.string.device_name)));
                }
            }
        });

		dropboxLinkSwitch = (CompoundButton) findViewById(R.id.switch_dropbox_link);

		// CloudSyncManager supplies the switch listener; this callback refreshes the status after
		// the link changes.
		dropboxLinkSwitch.setOnCheckedChangeListener(CloudSyncManager.createLinkSwitchListener(this, new CloudSyncManager.LinkChangeListener() {
            @Override
            public void onLinkChanged() {
                refreshStatus();
            }
        }));
		dbEmailView = (TextView) findViewById(R.id.db_email);

		// Made clickable so it consumes taps while visible. It is shown whenever multi-device sync
		// is off.
		final LinearLayout cover = (LinearLayout) findViewById(R.id.cover);
		cover.setClickable(true);
		if (AppPreferences.isUseMultiDeviceSync()) {
			cover.setVisibility(View.GONE);
		} else {
			cover.setVisibility(View.VISIBLE);
		}

		dataSyncEnableSwitch = (CompoundButton) findViewById(R.id.switch_data_sync_enable);

		// set initial value
		dataSyncEnableSwitch.setChecked(AppPreferences.isUseMultiDeviceSync());
		// The initial value is set before the listener is attached, so loading it does not write
		// preferences or trigger a refresh.
		dataSyncEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking auto upload here fires that switch's listener when its state changes,
				// which cancels the application's upload timer.
				if (!isChecked) {
					cover.setVisibility(View.VISIBLE);
					// turn off auto data upload
					autoUploadSwitch.setChecked(false);
				} else {
					cover.setVisibility(View.GONE);
				}
				AppPreferences.setUseMultiDeviceSync(isChecked);
				refreshStatus();
			}
		});

		autoUploadSwitch = (CompoundButton) findViewById(R.id.switch_auto_upload_enable);

		// set initial value
		autoUploadSwitch.setChecked(AppPreferences.isAutoDataUploadForSync());
		// Keeps the application's periodic upload timer in step with the switch: checked starts
		// it, unchecked cancels it.
		autoUploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setAutoDataUploadForSync(isChecked);
				DebugLog.logDebugFormatted(tag, "auto upload set to %b", AppPreferences.isAutoDataUploadForSync());
				if (isChecked) {
					((BaseApplication) getApplication()).startAutoDataUploadTimer();
				} else {
					((BaseApplication) getApplication()).cancelAutoDataUpload();
				}
			}
		});

        uploadIntervalSpinner = (Spinner) findViewById(R.id.spinner_upload_interval);
        // set upload interval value to spinner
        final String[] intervals = {"1", "5", "10", "15", "30", "60"};
        // Entries are minutes. The stored interval is matched by its string form, e.g. 15 selects
        // position 3.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_textview, intervals);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uploadIntervalSpinner.setAdapter(adapter);
        uploadIntervalSpinner.setSelection(adapter.getPosition(Integer.toString(AppPreferences.getAutoDataUploadIntervalMins())));
        uploadIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Cancelling and restarting the timer makes the new interval take effect. With
                // auto upload off, only the preference changes.
                AppPreferences.setAutoDataUploadIntervalMins(Integer.parseInt(intervals[i]));
                // turn off and on auto upload
                if (AppPreferences.isAutoDataUploadForSync()) {
                    ((BaseApplication) getApplication()).cancelAutoDataUpload();
                    ((BaseApplication) getApplication()).startAutoDataUploadTimer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        View helpButton = findViewById(R.id.data_sync_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openHelp(360000884333L);
            }
        });
	}

	@Override
	protected void refreshOnResume() {
		// Re-creates the Dropbox client and sets the link switch from the current link state
		// before refreshing.
		DropboxClientHolder.initClient();
		dropboxLinkSwitch.setChecked(CloudSyncManager.isLinked());
		refreshStatus();
	}

	/**
	* receives the linked account's e-mail, or null when linking failed
	*/
	@Override
	public void onDropboxLinkResult(String email) {
		// Callback of the DropboxLinkTask that refreshStatus starts with this activity as its
		// listener. A null e-mail also clears the client before refreshing.
		if (email == null) {
			DropboxClientHolder.clearClient();
            refreshStatus();
			showErrorMessage(R.string.msg_dropbox_exception_authentication_fail);
		} else {
			dbEmailView.setText(email);
		}
	}

	/**
	 * Touches views and starts AsyncTasks, so it must run on the UI thread. It first returns the
	 * screen to a "nothing known online" state, so a failed or skipped fetch leaves sync, clear
	 * and app update disabled.
	 */
	final void refreshStatus() {
		// clear
		onlineTimestamp = null;
		onlineIsIos = false;
        syncButton.setEnabled(false);
		uploadButton.setEnabled(false);
		clearOnlineButton.setEnabled(false);
		refreshButton.setEnabled(false);
        appUpdateButton.setEnabled(false);
		onlineTimestampView.setText(R.string.not_available);
		uploadedByView.setText(R.string.not_available);
        onlineAppVersionView.setText(R.string.not_available);

		// local file
		File dbFile = new File(AppConstants.DB_FILE_PATH);
		// Any write to the database file moves this time, which is what the timestamp comparisons
		// rely on.
		localTimestamp = dbFile.lastModified();
		localTimestampView.setText(StringUtil.formatDateTimeWithSeconds(new Date(localTimestamp)));
		localTimestampView.setTextColor(defaultTextColor);
		onlineTimestampView.setTextColor(defaultTextColor);
		dbEmailView.setText(null);
		// Upload and refresh need only a link. Sync, clear and app update wait for the fetched
		// properties.
		if (CloudSyncManager.isLinked()) {
			uploadButton.setEnabled(true);
			refreshButton.setEnabled(true);
			// link confirm
			new CloudSyncManager.DropboxLinkTask(this).execute();

			// Execute an AsyncTask to setup view
			new AsyncTask<Void, Void, Void>() {
				// Written in doInBackground and read in onPostExecute, which AsyncTask runs on the
				// UI thread after the background work finishes.
				SyncProperties syncProperties = null;

	            @Override
				protected Void doInBackground(Void... params) {
					syncProperties = DataSyncExecutor.fetchSyncProperties();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Null means nothing was fetched. The cleared state stays, and only the
					// progress is hidden.
					if (syncProperties != null) {
						try {
							onlineTimestamp = syncProperties.getDbTimestamp();
	                        onlineIsIos = syncProperties.isTstampInSeconds();
	                        String version = syncProperties.getAppVersion();
	                        onlineAppVersionCode = syncProperties.getAppVersionCode();
	                        // The label is added to the displayed text only; the flag itself also
	                        // goes into the import check below.
	                        if (onlineIsIos) {
	                            version += " (iOS)";
	                        }
	                        onlineAppVersionView.setText(version);

	                        DebugLog.logDebugFormatted(tag, "app ver online : %d local : %d", onlineAppVersionCode, localAppVersionCode);

							DebugLog.logDebugFormatted(tag, "online : %d  local : %d", onlineTimestamp, localTimestamp);
							// The newer side is shown in red, e.g. online 2000 vs local 1000 marks
							// the online time. Equal times leave both in the default color.
							if (onlineTimestamp.longValue() != localTimestamp.longValue()) {
								if (onlineTimestamp > localTimestamp) {
									onlineTimestampView.setTextColor(Color.RED);
								} else {
									localTimestampView.setTextColor(Color.RED);
								}
							}

	                        // After a fetch, exactly one of these two buttons is enabled. Data
	                        // this build cannot import enables app update (Play Store); otherwise
	                        // sync is enabled.
	                        if (!DataSyncExecutor.isOnlineDataImportable(DataSyncActivity.this, onlineIsIos, onlineAppVersionCode))	{
	                            onlineAppVersionView.setTextColor(Color.RED);
	                            appUpdateButton.setEnabled(true);
	                        } else {
	                            syncButton.setEnabled(true);
	                        }
							onlineCustomerCount = syncProperties.getCustomerCount();
							onlineBookingCount = syncProperties.getBookingCount();
							onlineTimestampView.setText(StringUtil.formatDateTimeWithSeconds(new Date(onlineTimestamp)));	
							uploadedByView.setText(syncProperties.getDeviceName());
							// Reached only if no NumberFormatException was thrown above. If one is
							// thrown, values set before it keep their new values and the rest stay
							// cleared.
							clearOnlineButton.setEnabled(true);
						} catch (NumberFormatException e) {
	                        if (BaseApplication.isDebuggable) {
	                            e.printStackTrace();
	                        }
						}
					}
					// Runs whether or not the fetch succeeded, pairing with showProgress in
					// onPreExecute.
					hideProgress();
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress(getString(R.string.msg_refresh_data_cont));
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // run in parallel
		}
	}

    /**
     * Builds two blocks separated by blank lines, local then online, each like "Customer : 100
     * Booking : 250". Local counts are queried at call time; online counts come from the fields.
     */
    private String buildDataCountSummary() {
        return String.format("\n\n%s\n %s : %d  %s : %d \n\n%s\n%s : %d  %s : %d",
                getString(R.string.local_data),
                getString(R.string.customer), CustomerMgr.count2(),
                getString(R.string.booking), BookingMgr.countAll(),
                getString(R.string.online_data),
                getString(R.string.customer), onlineCustomerCount,
                getString(R.string.booking), onlineBookingCount);
    }

	/**
	 * Performs one upload or download off the UI thread. doInBackground returns null on success,
	 * or a user-facing message for a caught failure, and onPostExecute passes it to
	 * showSyncResult. A mode other than UPLOAD or DOWNLOAD does nothing and reports success.
	 */
	public class SyncTask extends AsyncTask<Void, Integer, String> {

		public static final int UPLOAD = 1;
		public static final int DOWNLOAD = 2;
		ProgressDialog progressDialog;
		int mode;
		String deviceName;
		String appVersion;
		
		public SyncTask(Context context, int mode) {
			this.mode = mode;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Null here means success to showSyncResult.
			String msg = null;
			try {
				if (mode == DOWNLOAD) {
		        	DataSyncExecutor.downloadAndRestore();
		        } else if (mode == UPLOAD) {
		        	DataSyncExecutor.uploadData(deviceName, appVersion.toString());
		        }
			} catch (DbxException | IOException | SQLiteException e) {
                DebugLog.logDebug(tag, "error during upload/download");
				e.printStackTrace();
				//DB op. failed catch SQLiteException also
				if ((e.getCause() != null) && (e.getCause() instanceof SocketTimeoutException)) {
                    DebugLog.logDebug(tag, "TIMEOUT!!");
					msg = getString(R.string.msg_dropbox_timeout) + "\n\n" + e.getMessage();
				} else if ((e.getMessage() != null) && e.getMessage().contains("insufficient_space")) {
					msg = getString(R.string.msg_dropbox_exception_storage_shortage) + "\n\n" + e.getMessage();
				} else {
					msg = getString(R.string.msg_error_retry_later, e.getMessage());
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result and the refresh appear only if the activity is not finishing and the
			// progress dialog is still showing; otherwise neither happens.
			if ((!isFinishing()) && (progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
				showSyncResult(result);
				refreshStatus();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(DataSyncActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.msg_synchronize_cont));
			progressDialog.show();
            // Read here on the UI thread, before doInBackground uses them.
            deviceName = deviceNameEdit.getText().toString();
            appVersion = localAppVersionView.getText().toString();
		}
	}

	/**
	 * Success is a short toast. An error dialog cannot be cancelled and needs OK, and its neutral
	 * button opens the Dropbox website through an ACTION_VIEW intent.
	 */
	private void showSyncResult(String msg) {
		if (msg == null) {
			Toast.makeText(this, R.string.msg_success_to_synchronize_data, Toast.LENGTH_SHORT).show();
		} else {
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// no-op
				}
			});
			builder.setNeutralButton("Dropbox", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("http://www.dropbox.com/");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			});
			builder.show();
		}
	}

}
