/*
 * Fills the SMS and the other-channel confirmation templates with placeholder tags and builds a
 * booking with a customer, a stylist and a start time. It then checks that buildMessage swaps each
 * tag for the booking's value. The date and time format codes are set to "0" first; the expected
 * text shows them as year/month/day and 24-hour time.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;

/** The message templates: each placeholder the template editor stores is replaced by the booking's value. */
@RunWith(RobolectricTestRunner.class)
public class BookingMessagesTest {

	@Test
	public void smsAndOtherTemplatesAreFilledFromTheBooking() {
		Context context = RuntimeEnvironment.getApplication();
		AppPreferences.setDateFormatCode("0");
		AppPreferences.setTimeFormatCode("0");
		AppPreferences.setTemplateConfirmationSmsBody1("Hi " + BookingMessages.TAG_CLIENT + ", " + BookingMessages.TAG_DATE
				+ " " + BookingMessages.TAG_TIME + " with " + BookingMessages.TAG_STYLIST + ".");
		// The client tag appears twice, and the expected "Ann|Ann" shows that every occurrence is
		// replaced, not just the first.
		AppPreferences.setTemplateConfirmationOthersBody1(BookingMessages.TAG_CLIENT + "|" + BookingMessages.TAG_CLIENT);
		Customer customer = new Customer();
		customer.setName("Ann");
		WeeklySchedule stylist = new WeeklySchedule();
		stylist.setName("Kim");
		Booking booking = new Booking();
		booking.setCustomer(customer);
		booking.setStylist(stylist);
		// Calendar months count from zero, so the month argument 4 is printed as 05.
		booking.setStartDateTime(new GregorianCalendar(2026, 4, 9, 14, 5).getTime());

		assertEquals("Hi Ann, 2026/05/09 14:05 with Kim.", BookingMessages.buildMessage(booking, MessageType.SmsConfirmation, context));
		assertEquals("Ann|Ann", BookingMessages.buildMessage(booking, MessageType.OthersConfirmation, context));
	}
}
