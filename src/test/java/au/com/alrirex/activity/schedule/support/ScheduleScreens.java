package au.com.alrirex.activity.schedule.support;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import app.db.InitialSetup;
import app.support.ServiceRepository;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleGridView;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.AppPreferences;
import net.tapnail.R;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the schedule tests: demo data, and the schedule's own way to a new booking. */
public final class ScheduleScreens {

    private ScheduleScreens() {
    }

    /** The demo data the admin's reset screen adds. */
    public static void addDemoData() {
        new InitialSetup().addDemoData(RuntimeEnvironment.getApplication());
        ServiceRepository.refresh();
    }

    /** The schedule opened on the day of the given time (the extra the online-booking list uses). */
    public static ScheduleActivity openSchedule(Date day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class);
        Booking shown = new Booking();
        shown.setStartDateTime(day);
        intent.putExtra("booking", shown);
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    /**
     * Taps the slot of the given stylist column the given number of hours after the grid's
     * opening, picks "booking" (0) or "general appointment" (1) and starts the booking screen the
     * schedule asked for.
     */
    public static AppointmentActivity tapFreeSlot(ScheduleActivity schedule, int column, int hoursAfterOpening, int choice) {
        ScheduleGridView grid = (ScheduleGridView) ((FrameLayout) schedule.findViewById(R.id.grid_base)).getChildAt(0);
        int slotsPerHour = 60 / AppPreferences.getScheduleTimeInterval();
        float x = grid.getLeftMargin() + grid.getCellWidth() * column + grid.getCellWidth() / 2f;
        float y = grid.getTopMargin() + hoursAfterOpening * slotsPerHour * grid.getCellHeight() + 2;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(schedule).getNextStartedActivity();
        return Robolectric.buildActivity(AppointmentActivity.class, started).setup().get();
    }

    public static Date at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTime();
    }
}
