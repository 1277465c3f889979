/*
 * Drives the hairstyle catalog screens. The list screen's add button and photo tap both start the
 * detail screen, whose first photo slot starts either PhotoSelectActivity or the system gallery.
 * Saving there writes a HairStyle row and a file under the catalog image directory. Tests write
 * real JPEG files into the AppConstants directories and read rows back through
 * CatalogPhotoMgr.search. A null probe lists every photo, and a HairStyle with a flag set narrows
 * the search.
 */
package au.com.alrirex.activity.catalog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.data.CatalogPhotoMgr;
import app.db.InitialSetup;
import app.support.AppConstants;
import au.com.alrirex.db.entity.HairStyle;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Catalog: a new photo is saved with its memo and tags and listed in the grid. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Before
    public void setUp() {
        // Demo data is loaded before each test, yet the first test expects one catalog photo after
        // a single save, so the catalog starts with no photos.
        new InitialSetup().addDemoData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewCatalogPhotoIsSavedWithItsTags() throws Exception {
        CatalogPhotoListActivity list = Robolectric.buildActivity(CatalogPhotoListActivity.class).setup().get();
        list.findViewById(R.id.button_add).performClick();
        // The add button records its intent without launching anything, and the detail screen is
        // built from that intent.
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        CatalogPhotoDetailActivity detail = Robolectric.buildActivity(CatalogPhotoDetailActivity.class, add).setup().get();

        // photo 1 is picked from the customers' booking photos
        File customerPhoto = new File(AppConstants.CUSTOMER_IMAGE_DIR, "booking1.jpg");
        // mkdirs is needed because the image directory may not exist yet in the test sandbox.
        customerPhoto.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(customerPhoto)) {
            // A 30×40 bitmap compressed to JPEG gives a real, decodable file for the screens to
            // load.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        detail.findViewById(R.id.photo1).performClick();
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivity();
        // Tapping the slot starts the photo picker; its result is answered below with an
        // "imageFilePath" extra pointing at the file just written.
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("imageFilePath", customerPhoto.getPath()));
        // The slot's trash button becomes visible once a photo is set, which shows the picker
        // result was taken in.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trash_photo1).getVisibility());
        ((EditText) detail.findViewById(R.id.memo)).setText("layered bob");
        ((CheckBox) detail.findViewById(R.id.flg_ladies)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.flg_short)).setChecked(true);
        detail.findViewById(R.id.button_save).performClick();
        // A successful save finishes the detail screen.
        assertTrue(detail.isFinishing());

        List<HairStyle> saved = CatalogPhotoMgr.search(null);
        assertEquals(1, saved.size());
        HairStyle photo = saved.get(0);
        assertEquals("layered bob", photo.getMemo());
        assertTrue(photo.isLadiesFlg());
        assertTrue(photo.isShortFlg());
        assertFalse(photo.isMensFlg());
        // photo1 holds a file name relative to the catalog directory, and the file exists there,
        // even though the picked image lay in the customer directory.
        assertTrue(new File(AppConstants.CATALOG_IMAGE_DIR, photo.getPhoto1()).exists());

        // The probe sets only the ladies flag, and the saved photo is found with it.
        HairStyle ladiesShort = new HairStyle();
        ladiesShort.setLadiesFlg(true);
        assertEquals(1, CatalogPhotoMgr.search(ladiesShort).size());
    }
    @Test
    public void aSavedPhotoOpensInTheDetailScreen() throws Exception {
        // This photo is placed in the catalog directory and registered directly, without going
        // through the detail screen.
        File saved = new File(AppConstants.CATALOG_IMAGE_DIR, "saved1.jpg");
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        HairStyle style = new HairStyle();
        style.setPhoto1(saved.getName());
        CatalogPhotoMgr.register(style);
        CatalogPhotoListActivity list = Robolectric.buildActivity(CatalogPhotoListActivity.class).setup().get();
        // what the grid's cell calls when it is tapped
        list.onPhotoChosen(CatalogPhotoMgr.search(null).get(0));
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();

        CatalogPhotoDetailActivity detail = Robolectric.buildActivity(CatalogPhotoDetailActivity.class, open).setup().get();
        // The detail screen decodes photo1 from the catalog directory into the ImageView as a
        // BitmapDrawable.
        assertTrue(((ImageView) detail.findViewById(R.id.photo1)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theGalleryOpensWithoutTheStoragePermissionFromSdk33() {
        // Built with no extras, the way it opens for a new photo.
        CatalogPhotoDetailActivity detail = Robolectric.buildActivity(CatalogPhotoDetailActivity.class).setup().get();
        // The toggle switches the photo slot's source to the device gallery. No permission request
        // comes between the tap and the start: the next started activity is already the
        // ACTION_GET_CONTENT request.
        detail.findViewById(R.id.toggle_photo).performClick();
        detail.findViewById(R.id.photo1).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, Shadows.shadowOf(detail).getNextStartedActivity().getAction());
    }
}
