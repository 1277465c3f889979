/*
 * Runs the sync and backup screens against the Dropbox host that OutsideHosts starts before each
 * test. Most tests first link the account through linkFromSyncScreen. They then press buttons on
 * BackupRestoreActivity or DataSyncActivity, or call DataSyncExecutor directly. Checks cover files
 * on the host, the token and last-backup preferences, and customer counts before and after a
 * restore. Background work is awaited with waitFor, which polls a condition while draining the
 * main looper. Failure cases put a folder where the preferences XML file should be, and delete it
 * in finally so later tests find a normal path.
 */
package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Properties;

import app.data.CustomerMgr;
import app.support.AppConstants;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.BackupRestoreActivity;
import au.com.alrirex.activity.admin.DataSyncActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.support.OutsideHosts;
import cloud.CloudSyncManager;
import net.tapnail.R;
import net.tapnail.host.dropbox.DropboxSignIn;

/** Multi-device sync and online backup / restore against the Dropbox replacement. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncBackupTest {

	@Before
	public void setUp() throws Exception {
		// Started before every test, so each test has a host to link to and upload to.
		OutsideHosts.start();
	}

	private static Customer addCustomer(String name) {
		Customer customer = new Customer();
		customer.setName(name);
		// Returns the customer as registered, through CustomerMgr.
		return CustomerMgr.register(customer);
	}

	/** Links Dropbox the way the data sync screen does: its link switch and the sign-in. */
	private static void linkFromSyncScreen() {
		// Linking goes through the real screen and its switch, not by writing a token directly.
		ActivityController<DataSyncActivity> controller = Robolectric.buildActivity(DataSyncActivity.class).setup();
		CompoundButton link = controller.get().findViewById(R.id.switch_dropbox_link);
		// The switch is only clicked when off, since clicking it while checked would toggle it
		// off.
		if (!link.isChecked()) {
			link.performClick();
		}
		// The sign-in finishes on the main looper, so it is drained before checking the link.
		ShadowLooper.idleMainLooper();
		assertTrue(CloudSyncManager.isLinked());
		// The screen is taken through pause, stop and destroy so it does not stay alive into the
		// test body.
		controller.pause().stop().destroy();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// At most 200 checks 50 ms apart, about ten seconds; on timeout it just returns, so each
		// caller asserts afterwards.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void anExpiredTokenStopsAutoBackupAndUnlinks() throws Exception {
		linkFromSyncScreen();
		AppPreferences.setAutoBackupEnabled(true);
		// From here the host rejects the linked token; finally makes it accept the token again so
		// later tests can sign in.
		OutsideHosts.dropbox.expireToken(DropboxSignIn.TOKEN);
		try {
			ActivityController<BackupRestoreActivity> controller = Robolectric.buildActivity(BackupRestoreActivity.class).setup();
			BackupRestoreActivity activity = controller.get();
			activity.findViewById(R.id.button_online_backup).performClick();
			final TextView result = activity.findViewById(R.id.backup_result);
			waitFor(() -> result.getText().length() > 0);

			// The failure message must start with the authentication text, and the failure must
			// also turn off auto backup and clear the stored token.
			assertTrue(result.getText().toString(), result.getText().toString()
					.startsWith(activity.getString(R.string.msg_dropbox_exception_authentication_fail)));
			assertFalse(AppPreferences.isAutoBackupEnabled());
			assertNull(AppPreferences.getDropboxAccessToken());
		} finally {
			OutsideHosts.dropbox.acceptToken(DropboxSignIn.TOKEN);
		}
	}

	@Test
	public void anOnlineBackupWhoseArchiveFailsToWriteIsReportedFailed() throws Exception {
		linkFromSyncScreen();
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		// a folder where the preference file should be: reading it into the archive fails
		File prefXml = new File(AppConstants.prefsDir, "pref_alrirex.xml");
		// Deleted first so mkdirs can create a folder in its place; mkdirs returns false if the
		// path already exists.
		prefXml.delete();
		assertTrue(prefXml.mkdirs());
		try {
			activity.findViewById(R.id.button_online_backup).performClick();
			final TextView result = activity.findViewById(R.id.backup_result);
			waitFor(() -> result.getText().length() > 0);

			assertTrue(result.getText().toString(), result.getText().toString()
					.startsWith(activity.getString(R.string.msg_dropbox_exception_unexpected)));
			// A failed backup must leave no last-backup time.
			assertNull(AppPreferences.getAutoBackupDropboxLastBackupDateTime());
		} finally {
			prefXml.delete();
		}
	}

	@Test
	public void aLocalBackupWhoseArchiveFailsToWriteIsNotReportedCreated() {
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		File prefXml = new File(AppConstants.prefsDir, "pref_alrirex.xml");
		prefXml.delete();
		assertTrue(prefXml.mkdirs());
		try {
			// The result is read straight after the click with no wait, so a local backup must
			// report its result within the click.
			activity.findViewById(R.id.button_local_backup).performClick();

			assertEquals(activity.getString(R.string.error),
					((TextView) activity.findViewById(R.id.backup_result)).getText().toString());
		} finally {
			prefXml.delete();
		}
	}

	@Test
	public void withoutANetworkTheOnlineBackupOnlyAlerts() throws Exception {
		linkFromSyncScreen();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the backup should stop at the connectivity check.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();

		activity.findViewById(R.id.button_online_backup).performClick();
		ShadowLooper.idleMainLooper();

		TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.msg_no_network_connection_found), alert.getText().toString());
		// The running flag stays false, showing no backup started.
		assertFalse(BaseApplication.backupRunning);
		assertNull(AppPreferences.getAutoBackupDropboxLastBackupDateTime());
	}

	@Test
	public void clearOnlineDataRemovesTheSyncFolder() throws Exception {
		linkFromSyncScreen();
		// Uploads with a device name and version, creating the sync folder on the host.
		DataSyncExecutor.uploadData("front desk", "1.0");
		assertTrue(OutsideHosts.dropbox.fileAt("/sync_v2").isDirectory());

		ActivityController<DataSyncActivity> controller = Robolectric.buildActivity(DataSyncActivity.class).setup();
		// Enabled directly so the click reaches its handler whatever state the screen set.
		controller.get().findViewById(R.id.clear_online_data).setEnabled(true);
		controller.get().findViewById(R.id.clear_online_data).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both effects of clearing: the folder gone and the last upload time reset to 0.
		waitFor(() -> !OutsideHosts.dropbox.fileAt("/sync_v2").exists() && AppPreferences.getAutoDataUploadLastUploadTime() == 0L);

		assertFalse(OutsideHosts.dropbox.fileAt("/sync_v2").exists());
		assertEquals(0L, AppPreferences.getAutoDataUploadLastUploadTime());
	}

	@Test
	public void onlineBackupFromTheBackupScreenIsRestoredWithTheCustomerAddedAfterGone() throws Exception {
		linkFromSyncScreen();
		addCustomer("Before Backup");
		// Customer count with the first customer in, the figure the restore must bring back.
		int backedUp = CustomerMgr.count2();

		ActivityController<BackupRestoreActivity> controller = Robolectric.buildActivity(BackupRestoreActivity.class).setup();
		final BackupRestoreActivity activity = controller.get();
		activity.findViewById(R.id.button_online_backup).performClick();
		final TextView result = activity.findViewById(R.id.backup_result);
		waitFor(() -> result.getText().length() > 0);
		String message = result.getText().toString();
		// Formatting the message with an empty argument gives its fixed prefix, which the result
		// must start with.
		assertTrue(message, message.startsWith(activity.getString(R.string.msg_online_backup_succeeded, "")));
		assertNotNull(AppPreferences.getAutoBackupDropboxLastBackupDateTime());

		addCustomer("After Backup");
		assertEquals(backedUp + 1, CustomerMgr.count2());

		activity.findViewById(R.id.button_restore).performClick();
		// The backup list is fetched off the main thread, so the test waits until its dialog is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only the backup made above is listed.
		assertEquals(1, list.getListView().getAdapter().getCount());
		list.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// Picking the backup opens a confirmation dialog, which is now the latest dialog.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.getString(R.string.msg_restore_completed).contentEquals(result.getText()));

		assertEquals(activity.getString(R.string.msg_restore_completed), result.getText().toString());
		// The restore replaces the database, so the customer added after the backup is gone.
		assertEquals(backedUp, CustomerMgr.count2());
	}

	@Test
	public void uploadThenDownloadBringsBackTheUploadedData() throws Exception {
		linkFromSyncScreen();
		addCustomer("Uploaded Customer");
		int uploaded = CustomerMgr.count2();
		// A preference set before upload, to check that preferences are carried with the data.
		AppPreferences.setReceiptSalonName1("Uploaded Salon");

		DataSyncExecutor.uploadData("front desk", "1.0");

		File syncFolder = OutsideHosts.dropbox.fileAt("/sync_v2");
		String[] names = syncFolder.list();
		assertNotNull(names);
		boolean archive = false;
		for (String name : names) {
			// At least one uploaded file name ends in a.zip.
			archive |= name.endsWith("a.zip");
		}
		assertTrue(archive);
		Properties properties = new Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(new File(syncFolder, "sync.properties"))) {
			properties.load(in);
		}
		// The sync properties on the host mention the uploading device's name.
		assertTrue(properties.toString().contains("front desk"));
		assertNotNull(DataSyncExecutor.fetchSyncProperties());

		addCustomer("Added After Upload");
		AppPreferences.setReceiptSalonName1("Renamed Salon");
		assertEquals(uploaded + 1, CustomerMgr.count2());

		// Restores both the database and the preferences from the upload, undoing the customer and
		// name changed after it.
		DataSyncExecutor.downloadAndRestore();

		assertEquals(uploaded, CustomerMgr.count2());
		assertEquals("Uploaded Salon", AppPreferences.getReceiptSalonName1());
	}

	@Test
	public void thisDevicesUploadIsOfferedForDownloadAndRestored() throws Exception {
		linkFromSyncScreen();
		addCustomer("Uploaded Customer");
		int uploaded = CustomerMgr.count2();
		DataSyncActivity screen = Robolectric.buildActivity(DataSyncActivity.class).setup().get();
		screen.findViewById(R.id.upload_current_data).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final View download = screen.findViewById(R.id.sync_with_online_data);
		// The download button is enabled once this device's upload shows as available online.
		waitFor(() -> download.isEnabled());
		assertTrue(download.isEnabled());

		addCustomer("Added After Upload");
		download.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the database is reopened during the restore: read it once the sync's progress is closed
		ShadowLooper.idleMainLooper();
		final android.app.Dialog syncing = ShadowDialog.getLatestDialog();
		// The restore shows a progress dialog while it runs.
		assertTrue(syncing instanceof android.app.ProgressDialog);
		waitFor(() -> !syncing.isShowing());
		assertEquals(uploaded, CustomerMgr.count2());
	}
}
