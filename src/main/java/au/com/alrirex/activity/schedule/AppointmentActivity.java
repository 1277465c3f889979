package au.com.alrirex.activity.schedule;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.appointment.BookingFragment;
import app.appointment.GeneralAppointmentFragment;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import net.tapnail.R;

/**
 * Hosts the booking screen for the "booking" extra: a booking with no customer at all (neither
 * customer nor customer id) is a general appointment; any other one, walk-ins included, is a
 * customer booking.
 */
public class AppointmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_activity);
        Booking booking = (Booking) getIntent().getSerializableExtra("booking");
        boolean general = booking.getCustomer() == null && booking.getCustomerId() == null;
        setTitle(general ? R.string.general_appointment : R.string.booking);
        if (savedInstanceState == null) {
            Fragment fragment = general ? new GeneralAppointmentFragment() : new BookingFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
