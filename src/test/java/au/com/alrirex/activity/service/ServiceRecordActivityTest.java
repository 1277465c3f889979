package au.com.alrirex.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import app.data.ServiceColorDao;
import au.com.alrirex.activity.schedule.support.ScheduleScreens;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceColor;
import au.com.alrirex.db.entity.WeeklySchedule;
import app.support.ServiceRepository;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;

/** J08: the service record's colours are saved with the booking. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordActivityTest {

    @Test
    public void serviceRecordColoursAreSaved() {
        ScheduleScreens.addDemoData();
        Customer customer = CustomerMgr.search(null).get(0);
        WeeklySchedule stylist = ServiceRepository.getStylists().get(0);
        Booking booking = new Booking();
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
        intent.putExtra("treatmentRecordList", new int[]{booking.getId()});
        intent.putExtra("position", 0);
        ServiceRecordActivity screen = Robolectric.buildActivity(ServiceRecordActivity.class, intent).setup().get();

        screen.findViewById(R.id.button_add_color).performClick();
        ListView colorList = screen.findViewById(R.id.hair_color_list);
        int last = colorList.getAdapter().getCount() - 1;
        View row = colorList.getAdapter().getView(last, null, colorList);
        ((EditText) row.findViewById(R.id.color_name)).setText("7.1 ash blonde");
        ((EditText) row.findViewById(R.id.color_ratio)).setText("1:1");
        screen.findViewById(R.id.button_save).performClick();

        List<ServiceColor> colors = ServiceColorDao.findByBookingId(booking.getId());
        assertEquals(last + 1, colors.size());
        assertEquals("7.1 ash blonde", colors.get(last).getName());
        assertEquals("1:1", colors.get(last).getRatio());
        assertEquals(true, BookingMgr.findById(booking.getId()).isServiceCompleteFlg());
    }
}
