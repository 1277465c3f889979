/*
 * Shows a list of bookings as rows, each with a name and start and end labels. Rows are taken from
 * the given list by position.
 */
package app.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.StringUtil;

import java.util.List;

import net.tapnail.R;

public class BookingListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Booking> bookings;

    public BookingListAdapter(Context context, List<Booking> bookings) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bookings = bookings;
    }


    /**
     * A null list counts as empty, so the list view shows no rows instead of failing.
     */
    public int getCount() {
        if (bookings == null) {
            return 0;
        }
        return bookings.size();
    }

    public Object getItem(int position) {
        return bookings.get(position);
    }

    /**
     * The row position serves as the id, so ids are not stable if the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, and convertView is never reused.
        View view = inflater.inflate(R.layout.booking_list_record, null);
        TextView customerName = (TextView) view.findViewById(R.id.name);
        TextView startTime = (TextView) view.findViewById(R.id.start_time);
        TextView endTime = (TextView) view.findViewById(R.id.end_time);

        Booking booking = bookings.get(position);
        // Google Calendar events and bookings with no customer show their memo in place of a
        // customer name.
        if (booking.isGoogleCalendarEvent() || booking.getCustomer() == null) {
            customerName.setText(booking.getMemo());
        } else {
            customerName.setText((booking.getCustomer().getName()));
        }
        // Unassigned bookings may span several days, so they show full date and time. Others show
        // the time only.
        if (!booking.isUnassigned()) {
            startTime.setText(StringUtil.formatTime(booking.getStartDateTime()));
            endTime.setText(StringUtil.formatTime(booking.getEndDateTime()));
        } else {
            startTime.setText(StringUtil.formatDateTime(booking.getStartDateTime()));
            endTime.setText(StringUtil.formatDateTime(booking.getEndDateTime()));
        }
        return view;
    }

}
