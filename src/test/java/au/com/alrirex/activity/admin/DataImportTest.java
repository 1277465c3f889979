/*
 * Robolectric tests of the data import screen: CSV files placed at Dropbox paths are imported as
 * customers or goods, goods are exported, and a contact-list dialog is checked across a rotation.
 * setUp starts OutsideHosts, resets the cloud session, opens the screen and turns its Dropbox link
 * on, so each test begins linked with the import buttons enabled. put writes a file, and
 * importFile presses an import button, picks the file in the list dialog and confirms the loaded
 * rows. It then returns the final toast. Tests compare CustomerMgr and GoodsMasterMgr contents
 * before and after.
 */
package au.com.alrirex.activity.admin;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.data.CategoryRepository;
import app.data.CustomerMgr;
import app.data.GoodsMasterMgr;
import app.db.InitialSetup;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.support.OutsideHosts;
import cloud.CloudSyncManager;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers and goods imported from CSV files in the linked Dropbox folder; goods exported. */
@RunWith(RobolectricTestRunner.class)
public class DataImportTest {

    /**
     * Built and linked in setUp, then used by importFile and the tests.
     */
    private DataImportActivity activity;

    @Before
    public void setUp() throws Exception {
        OutsideHosts.start();
        // the Dropbox client is static and outlives each test's application: build it from this one's token
        CloudSyncManager.resetSession();
        activity = Robolectric.buildActivity(DataImportActivity.class).setup().get();
        CompoundButton link = activity.findViewById(R.id.switch_dropbox_link);
        // performClick toggles the switch, so it is clicked only when off; clicking a linked
        // switch would unlink it.
        if (!link.isChecked()) {
            link.performClick();
        }
        // Runs the link's posted work; the link must leave the session linked and the customer
        // import button enabled.
        ShadowLooper.idleMainLooper();
        assertTrue(CloudSyncManager.isLinked());
        assertTrue(activity.findViewById(R.id.button_customer_data_import).isEnabled());
    }

    /**
     * Creates the parent folders first because Files.write fails when they are missing; content is
     * written as UTF-8.
     */
    private static void put(String name, String content) throws Exception {
        File file = OutsideHosts.dropbox.fileAt("/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sleeps 25 ms and idles the main looper, 60 times, about 1.5 seconds, so import workers
     * finish and post their results.
     */
    private static void waitForWorkers() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the latest dialog is a shown list or message dialog (not the progress one). */
    private static AlertDialog waitForDialog(android.app.Dialog previous) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about ten seconds. latest != previous compares identity,
        // so the dialog that was already showing before the click is skipped even while it still
        // shows.
        for (int i = 0; i < 400; i++) {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest != previous && latest.isShowing()) {
                return (AlertDialog) latest;
            }
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no dialog shown");
    }

    /** Presses an import button, picks the file in the list dialog and confirms the loaded rows. */
    private String importFile(int button, String fileName) throws Exception {
        // Remembers the current dialog so waitForDialog returns only one opened by this click.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(button).performClick();
        AlertDialog choose = waitForDialog(before);
        ListView files = choose.getListView();
        // The last item equal to fileName wins; no match leaves -1 and fails the assertion below.
        int index = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (fileName.equals(files.getAdapter().getItem(i))) index = i;
        }
        assertTrue(index >= 0);
        // Selects the file by position, passing the position as the item id as well.
        files.performItemClick(null, index, index);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Waits for the dialog that follows the chooser, the one reporting loaded rows, and
        // confirms it.
        AlertDialog loaded = waitForDialog(choose);
        loaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitForWorkers();
        // The toast text is read after the workers are given time, so it is the import's result
        // message, or null if no toast was shown.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void customersAndGoodsAreImportedFromCsv() throws Exception {
        // Three rows: a full one with a quoted address containing a comma, one with an empty name,
        // and a short one; only the first and third are registered, so the count rises by 2.
        put("customers.csv", "Carol Cole, CC, F, carol@example.com, 0400 555 666, 15-02, 2000, \"1 Main St, Town\", likes tea\n"
                + ", no name, M\n"
                + "Dave Dunn, , M, , 0400 777 888\n");
        // The second goods row has the price "abc" and only four columns.
        put("goods.csv", "Hand cream, 4900000000011, 12.50, 5, 2, 10.0, 5.0, sample, Skin care\n"
                + "Nail file, 4900000000028, abc, 7\n");
        int customersBefore = CustomerMgr.count2();
        int goodsBefore = GoodsMasterMgr.listActive().size();

        String message = importFile(R.id.button_customer_data_import, "customers.csv");
        // the row without a name is skipped; the short row keeps the columns it has
        assertEquals(activity.getString(R.string.msg_x_data_registered, 2), message);
        assertEquals(customersBefore + 2, CustomerMgr.count2());

        importFile(R.id.button_goods_data_import, "goods.csv");
        assertEquals(goodsBefore + 2, GoodsMasterMgr.listActive().size());
        Goods cream = null;
        Goods file = null;
        for (Goods g : GoodsMasterMgr.listActive()) {
            if ("Hand cream".equals(g.getName())) cream = g;
            if ("Nail file".equals(g.getName())) file = g;
        }
        assertNotNull(cream);
        assertEquals(12.5, cream.getPrice(), 0.001);
        assertEquals(Integer.valueOf(5), cream.getStock());
        // The last column of the first goods row names a category; afterwards a category of that
        // name exists and the hand cream points at its id.
        Category skinCare = CategoryRepository.findByName("Skin care", 1);
        assertNotNull(skinCare);
        assertEquals(skinCare.getId(), cream.getCategoryId());
        // the malformed price falls back to zero
        assertNotNull(file);
        assertEquals(0d, file.getPrice(), 0.001);
        assertEquals(Integer.valueOf(7), file.getStock());
    }

    @Test
    public void theHeaderRowOfExportedGoodsIsNotImported() throws Exception {
        // Mimics an export: a quoted header built from the same name, barcode and price labels,
        // then one data row, so only one goods row may be added.
        put("goods_data_exp.csv", "\"" + activity.getString(R.string.name) + "\",\"" + activity.getString(R.string.barcode)
                + "\",\"" + activity.getString(R.string.price) + "\"\n\"Hand cream\",\"4900000000011\",\"12.5\"\n");
        int goodsBefore = GoodsMasterMgr.listActive().size();
        importFile(R.id.button_goods_data_import, "goods_data_exp.csv");
        assertEquals(goodsBefore + 1, GoodsMasterMgr.listActive().size());
    }

    @Test
    public void importedBirthdaysKeepTheirYear() throws Exception {
        put("birthdays.csv", "Erin Eve, , F, , , 1985/11/20\nFay Fox, , F, , , 20/11/1985\n");
        // The two rows get consecutive ids starting here, first and first + 1.
        int first = CustomerMgr.nextId();
        importFile(R.id.button_customer_data_import, "birthdays.csv");
        // Both the year-first and the day-first birthday must parse to 20 November 1985 at
        // midnight in the default time zone.
        java.util.Date birthday = new java.util.GregorianCalendar(1985, java.util.Calendar.NOVEMBER, 20).getTime();
        assertEquals(birthday, CustomerMgr.findById(first).getBirthday());
        assertEquals(birthday, CustomerMgr.findById(first + 1).getBirthday());
    }

    @Test
    public void theContactListOpenDuringARotationIsClosed() throws Exception {
        // Registers OneContact as the provider behind the contacts authority so the screen has one
        // contact to list.
        Robolectric.setupContentProvider(OneContact.class, ContactsContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A second screen, separate from setUp's, so this test can recreate it.
        ActivityController<DataImportActivity> screen = Robolectric.buildActivity(DataImportActivity.class).setup();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        screen.get().findViewById(R.id.button_import_from_contact_list).performClick();
        AlertDialog contacts = waitForDialog(before);
        // The contact list is the dialog of the fragment tagged "test".
        assertEquals(contacts, ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("test")).getDialog());

        // recreate destroys and rebuilds the activity as a configuration change does; afterwards
        // no fragment with that tag may remain.
        DataImportActivity rotated = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag("test"));
    }

    /** The device's contact list: one contact, with no details. */
    public static class OneContact extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same columns come back for every URI; only the contacts URI gets a row, so any
            // other query sees an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "data1", "data4", "data7", "data8", "data9"});
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) cursor.addRow(new Object[] {"1", "Zoe Zane", null, null, null, null, null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void goodsAreExportedToTheAppFolderAndOpened() throws Exception {
        // Demo data is added first so there are goods to export.
        new InitialSetup().addDemoData(activity);
        // FileProvider keeps the roots it read first (this test's app folders) in a static cache: none before, none after
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField reaches a non-public field, so access must be enabled before get can
        // read it.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        activity.findViewById(R.id.goods_data_export).performClick();
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The export ends by starting a VIEW intent whose data URI ends with the exported file's
        // name inside FileUtil.getSecondaryDir().
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        File exported = new File(FileUtil.getSecondaryDir(), open.getData().getLastPathSegment());
        // a header row, then one row per item
        assertEquals(GoodsMasterMgr.listAll().size() + 1, Files.readAllLines(exported.toPath()).size());
    }
}
