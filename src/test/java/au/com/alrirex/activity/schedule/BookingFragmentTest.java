/*
 * Checks customer bookings made from a free slot of the schedule in AppointmentActivity: saving a
 * booking with two services picked in the service dialog, refusing a save with no customer,
 * without a subscription or with equal start and end times, and sending a confirmation with no
 * sender account, which leads to the mail settings. pickCustomer clicks identify and returns the
 * given intent as the search result. Each test then saves and reads the stylist's bookings for the
 * day, or the screens that were started.
 */
package au.com.alrirex.activity.schedule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import app.support.ServiceRepository;
import app.support.SubscriptionHelper;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.schedule.support.ScheduleScreens;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.support.PaidSubscription;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer booking made from a free slot of the schedule; its confirmation's send screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingFragmentTest {

    /**
     * A fixed day that every test taps and then reads back.
     */
    private final Date day = ScheduleScreens.at(2031, 3, 4, 0, 0);
    private WeeklySchedule stylist;
    private Customer customer;

    @Before
    public void setUp() {
        ScheduleScreens.addDemoData();
        PaidSubscription.set();
        // Tuesday is kept open, so a slot on that day can be tapped.
        AppPreferences.setTueClose(false);
        stylist = ServiceRepository.getStylists().get(0);
        // The first customer that search(null) returns.
        customer = CustomerMgr.search(null).get(0);
    }

    @Test
    public void newBookingWithTwoServicesWritesItsRows() {
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 0);
        pickCustomer(screen, new Intent().putExtra("customerEntity", customer));

        // The service picker is a DialogFragment tagged BookingFragment, reached through the
        // fragment manager.
        screen.findViewById(R.id.select_service).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("BookingFragment")).getDialog();
        ExpandableListView list = dialog.findViewById(R.id.serviceMenuListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<Integer> picked = new ArrayList<>();
        // Walks the groups and their children until two services have a plus click, and records
        // each child's id.
        for (int g = 0; g < adapter.getGroupCount() && picked.size() < 2; g++) {
            for (int c = 0; c < adapter.getChildrenCount(g) && picked.size() < 2; c++) {
                // A fresh row view is built for each child and its plus button is clicked.
                View row = adapter.getChildView(g, c, false, null, list);
                row.findViewById(R.id.qty_plus).performClick();
                picked.add((int) adapter.getChildId(g, c));
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.button_save).performClick();

        // Reads back the saved booking with findByStylistOn, which also returns its service rows.
        List<Booking> saved = BookingMgr.findByStylistOn(day, stylist);
        assertEquals(1, saved.size());
        assertEquals(customer.getId(), saved.get(0).getCustomerId());
        List<Integer> services = new ArrayList<>();
        for (BookingServiceMenu menu : saved.get(0).getServiceMenuList()) {
            services.add(menu.getServiceMenuMasterId());
        }
        assertEquals(2, picked.size());
        // The saved rows are exactly the two picked service ids.
        assertTrue(services.containsAll(picked) && services.size() == 2);
    }

    @Test
    public void emptyCustomerIsRefused() {
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 0);
        // the customer search came back without a customer
        pickCustomer(screen, new Intent());

        screen.findViewById(R.id.button_save).performClick();

        // Nothing is saved, and the screen stays open.
        assertTrue(BookingMgr.findForStylistOn(day, stylist).isEmpty());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void withoutASubscriptionNoBookingIsSavedAndTheLicenceIsOffered() {
        // Clears the subscription set in setUp.
        SubscriptionHelper.clearSubscriptionPrefs();
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 0);
        pickCustomer(screen, new Intent().putExtra("customerEntity", customer));

        screen.findViewById(R.id.button_save).performClick();

        assertTrue(BookingMgr.findForStylistOn(day, stylist).isEmpty());
        // The prompt's positive button opens LicenseActivity.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(au.com.alrirex.activity.admin.LicenseActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void equalStartAndEndTimesAreRefused() {
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 0);
        // The end time is then given the start time's text.
        pickCustomer(screen, new Intent().putExtra("customerEntity", customer));
        ((TextView) screen.findViewById(R.id.book_end_time)).setText(((TextView) screen.findViewById(R.id.book_start_time)).getText());

        screen.findViewById(R.id.button_save).performClick();

        // Nothing is saved, and the screen stays open.
        assertTrue(BookingMgr.findForStylistOn(day, stylist).isEmpty());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void confirmationMailWithoutSenderAccountOffersTheMailSettings() {
        // With confirmation on, saving starts the send screen for the new booking.
        AppPreferences.setSendConfirmationMessage(true);
        AppointmentActivity screen = ScheduleScreens.tapFreeSlot(ScheduleScreens.openSchedule(day), 0, 1, 0);
        pickCustomer(screen, new Intent().putExtra("customerEntity", customer));
        screen.findViewById(R.id.button_save).performClick();
        // The send screen is built from the intent that the save started.
        Intent toSend = shadowOf(screen).getNextStartedActivity();
        ConfirmationMessageSendActivity send = Robolectric.buildActivity(ConfirmationMessageSendActivity.class, toSend).setup().get();
        ((EditText) send.findViewById(R.id.email)).setText("client@example.com");

        // The send asks for confirmation first.
        send.findViewById(R.id.send_email).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // No sender account is set, so the confirmed send opens MailSettingActivity.
        assertEquals(MailSettingActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks identify, then returns the given intent as RESULT_OK for the search it started, and
     * idles so the screen can handle it.
     */
    private static void pickCustomer(AppointmentActivity screen, Intent result) {
        screen.findViewById(R.id.button_identify).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }
}
