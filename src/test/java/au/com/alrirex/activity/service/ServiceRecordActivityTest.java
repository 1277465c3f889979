/*
 * Opens the service record screen for one booking, as the booking screen's record button does, and
 * checks what Save writes back. A new colour row is stored through ServiceColorDao and the booking
 * is marked complete. A gallery photo passed through uCrop and a drawing from PainterActivity are
 * stored as files whose names the booking row holds. The service-list dialog is not restored after
 * the activity is recreated. openRecord inserts the booking field first, so each test reads the
 * saved state back by its id. Results of started activities are fed back with receiveResult in the
 * order the screen started them.
 */
package au.com.alrirex.activity.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import app.data.ServiceColorDao;
import app.support.AppConstants;
import au.com.alrirex.activity.schedule.support.ScheduleScreens;
import au.com.alrirex.activity.service.drawing.PainterActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceColor;
import au.com.alrirex.db.entity.WeeklySchedule;
import app.support.ServiceRepository;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service record's colours, photos and drawing are saved with the booking. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test has its own booking; openRecord
     * fills and inserts it, after which getId names the row to read back.
     */
    private final Booking booking = new Booking();

    @Test
    public void serviceRecordColoursAreSaved() {
        ServiceRecordActivity screen = openRecord();

        // Adding a colour appends a row, so the adapter's last position is the new one.
        screen.findViewById(R.id.button_add_color).performClick();
        ListView colorList = screen.findViewById(R.id.hair_color_list);
        int last = colorList.getAdapter().getCount() - 1;
        // A row view built with no convertView; the test needs text typed into it to reach the
        // data that Save writes.
        View row = colorList.getAdapter().getView(last, null, colorList);
        ((EditText) row.findViewById(R.id.color_name)).setText("7.1 ash blonde");
        ((EditText) row.findViewById(R.id.color_ratio)).setText("1:1");
        screen.findViewById(R.id.button_save).performClick();

        List<ServiceColor> colors = ServiceColorDao.findByBookingId(booking.getId());
        // Every row is expected to be saved, the new one last; if the list started empty, last is
        // 0 and one colour is expected.
        assertEquals(last + 1, colors.size());
        assertEquals("7.1 ash blonde", colors.get(last).getName());
        assertEquals("1:1", colors.get(last).getRatio());
        // Saving the record also sets the booking's service-complete flag.
        assertEquals(true, BookingMgr.findById(booking.getId()).isServiceCompleteFlg());
    }

    @Test
    public void photoAndDrawingAreKeptAsFilesNamedInTheRow() throws Exception {
        ServiceRecordActivity screen = openRecord();
        // a picture from the gallery, cropped
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((MaterialButtonToggleGroup) screen.findViewById(R.id.image_mode_segment)).check(R.id.mode_gallery);
        // In gallery mode the photo tap starts a picker for a result instead of the camera.
        screen.findViewById(R.id.photo1).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hair.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 30 by 40 PNG, so the crop screen has an image it can decode.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the picked image makes the screen start the crop activity, whose intent is the
        // next one started.
        Intent toCrop = shadowOf(screen).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
        // The crop screen's own result code and data are passed back unchanged, as Android would
        // after it finishes.
        shadowOf(screen).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // a drawing
        screen.findViewById(R.id.drawing1).performClick();
        Intent toPaint = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The painter's save button writes the drawing, and the result is then returned with no
        // data, so the record screen must find the drawing without result extras.
        Robolectric.buildActivity(PainterActivity.class, toPaint).setup().get().findViewById(R.id.button_save).performClick();
        shadowOf(screen).receiveResult(toPaint, Activity.RESULT_OK, null);
        screen.findViewById(R.id.button_add_color).performClick();
        ListView colors = screen.findViewById(R.id.hair_color_list);
        ((EditText) colors.getAdapter().getView(colors.getAdapter().getCount() - 1, null, colors).findViewById(R.id.color_name)).setText("7.1 ash blonde");

        screen.findViewById(R.id.button_save).performClick();

        Booking saved = BookingMgr.findById(booking.getId());
        // A non-empty file under each image folder, named by the saved row, shows the file was
        // written and the name stored.
        assertTrue(new File(AppConstants.CUSTOMER_IMAGE_DIR, saved.getPhoto1()).length() > 0);
        assertTrue(new File(AppConstants.DRAWING_IMAGE_DIR, saved.getDrawing1()).length() > 0);
    }

    @Test
    public void theServiceListOpenDuringARotationIsClosedAndOpensAgain() {
        // Built as a controller from the same intent so the activity can be recreated below.
        ActivityController<ServiceRecordActivity> screen = Robolectric.buildActivity(ServiceRecordActivity.class, openRecord().getIntent()).setup();
        screen.get().findViewById(R.id.select_service).performClick();
        // The dialog fragment is added asynchronously, so the looper is drained before looking it
        // up by tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("ServiceRecordInfoFragment"));

        // recreate destroys and rebuilds the activity as a configuration change would.
        ServiceRecordActivity rotated = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        // After recreation no fragment has the tag, so the dialog is not brought back with the new
        // activity.
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag("ServiceRecordInfoFragment"));
        rotated.findViewById(R.id.select_service).performClick();
        ShadowLooper.idleMainLooper();
        // A second tap must open the list again as a showing dialog.
        assertTrue(((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("ServiceRecordInfoFragment")).getDialog().isShowing());
    }

    private ServiceRecordActivity openRecord() {
        // Each call adds demo data, then books the first customer with the first stylist from
        // 10:00 to 11:00 on a fixed day.
        ScheduleScreens.addDemoData();
        Customer customer = CustomerMgr.search(null).get(0);
        WeeklySchedule stylist = ServiceRepository.getStylists().get(0);
        booking.setCustomer(customer);
        booking.setCustomerId(customer.getId());
        booking.setStylist(stylist);
        booking.setStylistId2(stylist.getId());
        booking.setStartDateTime(ScheduleScreens.at(2031, 3, 4, 10, 0));
        booking.setEndDateTime(ScheduleScreens.at(2031, 3, 4, 11, 0));
        booking.setServiceMenuList(new ArrayList<>());
        BookingMgr.insert(booking);
        // the booking screen's service record button
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceRecordActivity.class);
        // The screen takes an array of booking ids and a position into it; here one id at position
        // 0.
        intent.putExtra("treatmentRecordList", new int[]{booking.getId()});
        intent.putExtra("position", 0);
        return Robolectric.buildActivity(ServiceRecordActivity.class, intent).setup().get();
    }
}
