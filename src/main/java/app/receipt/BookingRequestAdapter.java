/*
 * Shows online booking requests as swipeable list rows with customer details, booked and requested
 * times, memo and service menu icons. newView inflates a row and stores a ViewHolder in its tag,
 * and bindView reads that holder and fills it from the booking at the position. Tapping the row
 * surface opens customer search for a pending request or the schedule for an accepted one. The
 * revealed bottom area deletes the request from BookingRepository and from the in-memory list. The
 * list is replaced through setBookings, which does not notify, so the caller triggers the redraw.
 */
package app.receipt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.SwipeRowAdapter;
import app.data.BookingMgr;
import app.data.BookingRepository;
import app.support.DebugLog;
import app.support.ServiceRepository;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.OnlineBooking;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * provide list view for online bookings.
 *
 */
public class BookingRequestAdapter extends SwipeRowAdapter {

	private static final String TAG = "OnlineBookingListAdapter";
	
	/**
	 * Starts empty, so getCount is 0 until setBookings supplies data; the delete handler removes
	 * entries from this same list.
	 */
	private List<OnlineBooking> bookings;
	private LayoutInflater inflater;
	private Context context;

	public BookingRequestAdapter(Context context){
		inflater = ((LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		bookings = new ArrayList<>();
		this.context = context;
	}
	
	@Override
	public void bindView(int position, View v) {
		// Relies on v having come from newView, the only place the tag is set.
		ViewHolder h = (ViewHolder)v.getTag();
		final OnlineBooking booking = bookings.get(position);
		
		h.nameView.setText(booking.getName());
		h.emailView.setText(booking.getEmail());
		h.phoneView.setText(booking.getPhone());
		// Start is shown as full date and time but end as time only, giving text of the form
		// "<start date time> - <end time>".
		String date = StringUtil.formatLocalDateTime(booking.getStartTime());
		String time = StringUtil.formatTime(booking.getEndTime());
		h.dateTimeView.setText(String.format("%s - %s", date, time));
		h.stylistView.setText(booking.getStylistName());
		h.requestDateTimeView.setText(StringUtil.formatLocalDateTime(booking.getRequestTime()));
		// Line breaks become spaces so the memo reads as one line; a null memo clears the text.
		h.memoView.setText(booking.getMemo() == null ? null : booking.getMemo().replace("\n", " "));
		
		if(booking.getBookingId() != null){ // already accepted
			h.surfaceLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
		} else {
			h.surfaceLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		
		// service menu icons
		h.serviceMenuLayout.removeAllViews();
		// Icon size is in dp scaled to pixels: a tablet at density 2.0 gets 32 × 2.0 = 64 px, a
		// phone at 1.5 gets 24 × 1.5 = 36 px, and the cast drops any fraction.
		int imageSize = (int)((BaseApplication.isTablet ? 32 : 24) * BaseApplication.displayDensity);
		// Menu ids with no match in ServiceRepository are skipped, so a row can show fewer icons
		// than the booking has ids.
		for(Integer menuId : booking.getServiceMenuIds()){
			ServiceMenuMaster menu = ServiceRepository.findById(menuId);
			if(menu != null){
				ServiceMenuIconView menuIcon = new ServiceMenuIconView(context, menu);
				menuIcon.setIconSize(imageSize);
				menuIcon.setIconMargin();
				h.serviceMenuLayout.addView(menuIcon);
			}
		}
		
		h.bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position and booking are fixed when the row is bound; the stored record is
				// deleted first, then the same index is dropped from the shown list.
				DebugLog.logDebugFormatted(TAG, "delete %d", position);
				BookingRepository.delete(booking);
				
				bookings.remove(position);

				// animate removing view
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
				animation.setDuration(500);
				v.startAnimation(animation);

				// close swipe layout
				closeAllItems();
				
				// reload
				notifyDataSetChanged();
			}
		});
		
		// The choice rests on bookingId: null means the request has not yet been accepted.
		h.surfaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// if not accepted, go to customer search activity
				if(booking.getBookingId() == null){
					Intent intent = new Intent(context, CustomerSearchActivity.class);
					// CLEAR_TOP makes an already running CustomerSearchActivity come forward with
					// the activities above it finished, instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("fromOnlineBooking", true);
					// The booking travels as an intent extra, so OnlineBooking must stay Serializable
					// or Parcelable.
					intent.putExtra("onlineBooking", booking);
					DebugLog.logDebugFormatted(TAG, "navigate to cust search for online booking : %s", booking.getName());
					context.startActivity(intent);
				} else { // accepted, show schedule activity
					Intent intent = new Intent(context, ScheduleActivity.class);
					intent.putExtra("fromCustomerFlg", true);
					// The schedule receives the booking record looked up by id through BookingMgr,
					// not the online request itself.
					intent.putExtra("booking", BookingMgr.findById(booking.getBookingId()));
					context.startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public View newView(int position, ViewGroup parent) {
		// Inflated with no parent; the holder set as tag below is what bindView later reads.
		View newView = inflater.inflate(R.layout.online_booking_list_record, null);
		
		ViewHolder holder = new ViewHolder();
		holder.nameView = newView.findViewById(R.id.name);
		holder.emailView = newView.findViewById(R.id.email);
		holder.phoneView = newView.findViewById(R.id.phone);
		holder.dateTimeView = newView.findViewById(R.id.date_time);
		holder.stylistView = newView.findViewById(R.id.stylist);
		holder.serviceMenuLayout = newView.findViewById(R.id.service_menu_layout);

		holder.memoView = newView.findViewById(R.id.memo);
		holder.requestDateTimeView = newView.findViewById(R.id.request_datetime);
		holder.bottomLayout = newView.findViewById(R.id.bottom);
		holder.surfaceLayout = newView.findViewById(R.id.surface);
		
		newView.setTag(holder);

		return newView;
	}
	
	/**
	 * Replaces the list reference without notifying; callers must call notifyDataSetChanged
	 * afterwards, as the list fragment does.
	 */
	public void setBookings(List<OnlineBooking> bookings){
		this.bookings = bookings;
	}
	
	@Override
	public int getCount() {
		return bookings.size();
	}

	@Override
	public Object getItem(int position) {
		return bookings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the booking's own id, so item ids follow the data rather than row positions.
		return bookings.get(position).getId();
	}
	
	// view holder
	static class ViewHolder {
		TextView nameView;
		TextView emailView;
		TextView phoneView;
		TextView dateTimeView;
		TextView stylistView;
		TextView memoView;
		TextView requestDateTimeView;
		LinearLayout serviceMenuLayout;
		LinearLayout bottomLayout;
		LinearLayout surfaceLayout;
	}

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe_layout;
    }
}
