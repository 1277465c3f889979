/*
 * Pages through a list of bookings one service record at a time and rebuilds both fragments for
 * each booking shown. onCreate reads the id array and start position, and showRecord loads the
 * booking and swaps in fresh fragments. The Edit and Save buttons switch both fragments and the
 * button bar between read-only and edit mode. The position survives recreation, and the drawings
 * held in BaseApplication are cleared on every record shown except the first one after a
 * recreation.
 */
package au.com.alrirex.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.data.BookingMgr;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import net.tapnail.R;

/**
 * Service record of one booking: photos and drawings (ServiceRecordImageFragment) above the
 * service details (ServiceRecordInfoFragment). The "treatmentRecordList" extra holds booking ids
 * to page through, starting at "position". Saving marks the service complete; a completed record
 * opens read-only until Edit is pressed.
 */
public class ServiceRecordActivity extends BaseActivity {

    Booking booking;
    private int[] bookingIds;
    private int position;
    private ServiceRecordImageFragment imageFragment;
    private ServiceRecordInfoFragment infoFragment;
    /**
     * True only between a recreation and the next showRecord, so the drawings being edited survive
     * a configuration change instead of being cleared.
     */
    private boolean keepDrawings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_record);
        setTitle(R.string.service_record);
        bookingIds = getIntent().getIntArrayExtra("treatmentRecordList");
        position = getIntent().getIntExtra("position", 0);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", position);
            keepDrawings = true;
        }

        findViewById(R.id.button_prev).setOnClickListener(v -> showRecord(position - 1));
        findViewById(R.id.button_next).setOnClickListener(v -> showRecord(position + 1));
        findViewById(R.id.button_edit).setOnClickListener(v -> setEditMode(true));
        findViewById(R.id.button_save).setOnClickListener(v -> {
            // Validation runs first, so an invalid selection leaves images and details unsaved and
            // the record stays in edit mode.
            if (!infoFragment.validateSelection()) {
                return;
            }
            imageFragment.saveAllImages();
            infoFragment.save(true);
            setEditMode(false);
        });
        showRecord(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    private void showRecord(int newPosition) {
        // A missing id array or an out-of-range index leaves the current record as it is; the Prev
        // and Next buttons reach this with position minus or plus one.
        if (bookingIds == null || newPosition < 0 || newPosition >= bookingIds.length) {
            return;
        }
        Booking found = BookingMgr.findById(bookingIds[newPosition]);
        // An id with no booking also leaves position unchanged, so the counter and buttons keep
        // describing the record still shown.
        if (found == null) {
            return;
        }
        position = newPosition;
        booking = found;
        // the drawings of the previous record must not carry over
        if (!keepDrawings) {
            BaseApplication.drawingBitmap1 = null;
            BaseApplication.drawingBitmap2 = null;
        }
        keepDrawings = false;

        ((TextView) findViewById(R.id.record_position)).setText(String.format("%d / %d", position + 1, bookingIds.length));
        findViewById(R.id.button_prev).setEnabled(position > 0);
        findViewById(R.id.button_next).setEnabled(position < bookingIds.length - 1);

        imageFragment = new ServiceRecordImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("bookingObj", booking);
        imageFragment.setArguments(args);
        infoFragment = new ServiceRecordInfoFragment();
        // commitNow attaches both fragments before returning, so the Edit and Save handlers can
        // call into them at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.image_container, imageFragment)
                .replace(R.id.info_container, infoFragment)
                .commitNow();
        // An incomplete booking opens with Save shown, and a completed one opens with Edit shown.
        refreshButtons(!booking.isServiceCompleteFlg());
    }

    private void setEditMode(boolean edit) {
        imageFragment.updateVisibility(edit);
        infoFragment.setEditMode(edit);
        refreshButtons(edit);
    }

    private void refreshButtons(boolean edit) {
        findViewById(R.id.button_edit).setVisibility(edit ? View.GONE : View.VISIBLE);
        findViewById(R.id.button_save).setVisibility(edit ? View.VISIBLE : View.GONE);
    }
}
