/*
 * Feeds an expandable to-do list with fixed groups: service bookings at position 0, general
 * appointments at 1 and, only when kennels are enabled, kennel bookings at 2. Group headers show a
 * count, or for kennels an in/stay/out tally of pets. Child rows show times, stylist, name or
 * memo, service icons and pet names. Rows that are past, or that span several days and have
 * already begun, are shaded; the time used for that test is captured at construction and refreshed
 * on each notifyDataSetChanged.
 */
package app.appointment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.support.AvailabilityChecker;
import app.support.PetHelper;
import app.support.ServiceRepository;
import ui.ConfirmHelper;

import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class TodoListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * The three lists are stored as given and read on every call, so callers change them and then
	 * call notifyDataSetChanged.
	 */
	List<Booking> bookings;
	List<Booking> generalAppointments;
	List<Booking> kennelBookings;
	
	Context context;
	LayoutInflater inflater;
	
	/**
	 * Reference time for row shading; it stays fixed between refreshes.
	 */
	Date now;
	/**
	 * Day the list is showing; the kennel tally and the date colouring compare against it.
	 */
	Date selectedDate;
	
	public TodoListAdapter(Context context, Date selectedDate, List<Booking> bookings, List<Booking> generalAppointments, List<Booking> kennelBookings) {
		this.bookings = bookings;
		this.generalAppointments = generalAppointments;
		this.kennelBookings = kennelBookings;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		now = new Date();
		this.selectedDate = selectedDate;
	}

	@Override
	public int getGroupCount() {
		// bookings and general appointments, plus kennels when kennels are used
		return AppPreferences.isUseKennel() ? 3 : 2;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Any position above 1 is treated as the kennel group, which exists only while the group
		// count is 3.
		if (groupPosition == 0) { // booking
			return bookings.size();
		} else if(groupPosition == 1)  {// general appointment
			return generalAppointments.size();
		} else { // kennel
			return kennelBookings.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Headers are built from the position alone in getGroupView, so no group object is needed.
		return null;
	}
	
	@Override
	public Booking getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) { // bookings
			return bookings.get(childPosition);
		}
		else if(groupPosition == 1)  {// general appointments
			return generalAppointments.get(childPosition);
		}
		else { // kennel
			return kennelBookings.get(childPosition);
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within a group only, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Header views are reused across groups, so every branch below sets the sub text and the
		// title is set afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.to_do_list_list_header, null);
		}
		
		TextView headerMain = (TextView) convertView.findViewById(R.id.header_main);
		TextView headerSub = (TextView) convertView.findViewById(R.id.header_sub);
		
		String title = null;
		
		if(groupPosition == 0) { // booking
			title = context.getString(R.string.booking);
			headerSub.setText(String.format("(%d)", bookings.size()));
		}
		else if(groupPosition == 1) { // general appointment
			title = context.getString(R.string.general_appointment);
			headerSub.setText(String.format("(%d)", generalAppointments.size()));
		}
		else { // kennel
			title = context.getString(R.string.kennel);
			int inCount = 0; // in today
			int outCount = 0; // out today
			int stayCount = 0; // not out today
			// Counts pets, not bookings. A booking starting on the selected day adds to in; one
			// ending that day adds to out, otherwise to stay. So a booking that starts and ends
			// that day counts as in and out, and one that starts that day and ends later counts as
			// in and stay.
			for (Booking booking : kennelBookings) {
				int count = PetHelper.loadPetsForBill(booking).size();
				if (AvailabilityChecker.isSameDay(booking.getStartDateTime(), selectedDate)) { // in today
					inCount += count;
				}
				if (AvailabilityChecker.isSameDay(booking.getEndDateTime(), selectedDate)) { // out today
					outCount += count;
				}
				else {
					stayCount += count;
				}
				
			}
			String formatted = String.format("(i:%d o:%d s:%d)", inCount, outCount, stayCount);
			String sIn = Integer.toString(inCount);
			String sStay = Integer.toString(stayCount);
			String sOut = Integer.toString(outCount);
			// The three icon glyphs sit at index 2, at 8 plus the length of the in count, and at
			// 14 plus the lengths of the in and stay counts; with in 3 and stay 10 they fall at 2,
			// 9 and 17. Each span covers one character, so changing the literal's spacing breaks
			// the offsets.
			SpannableStringBuilder ssb = new SpannableStringBuilder("( \uf090 : " + sIn + "  \uf236 : " + sStay + "  \uf08b : " + sOut + " )");
			ssb.setSpan(new StringUtil.IconTypefaceSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // "in"
			ssb.setSpan(new StringUtil.IconTypefaceSpan(), 8 + sIn.length(), 9 + sIn.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // "stay"
			ssb.setSpan(new StringUtil.IconTypefaceSpan(), 14 + sIn.length() + sStay.length(), 15 + sIn.length() + sStay.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // "out"
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // "in"
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), 8 + sIn.length(), 9 + sIn.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // "stay"
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), 14 + sIn.length() + sStay.length(), 15 + sIn.length() + sStay.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // "out"
			
			headerSub.setText(ssb);
		}
		
		headerMain.setText(title);

		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A newly inflated row gets the confirm style once; recycled rows already carry it.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.to_do_list_list_record, null);
			ConfirmHelper.applyStyle(convertView);
		}
		
		// Shading applies when the booking ended before now, or when it starts on the selected
		// day, ends on a later day and has already begun; a same-day booking under way is not
		// shaded. Both branches set background and alpha because recycled rows keep the previous
		// row's look.
		Booking booking = getChild(groupPosition, childPosition);

		// highlight current booking and past booking in cyan
		if(now.after(booking.getEndDateTime()) || 
			(AvailabilityChecker.isSameDay(selectedDate, booking.getStartDateTime()) && 
			!AvailabilityChecker.isSameDay(booking.getStartDateTime(), booking.getEndDateTime()) && now.after(booking.getStartDateTime()))) { // current booking highlight
			convertView.setBackgroundColor(context.getResources().getColor(R.color.cyan_50));
			convertView.setAlpha((float)0.8);
		}
		else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));	
			convertView.setAlpha(1);
		}
		
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		TextView timeView = (TextView) convertView.findViewById(R.id.time);
		TextView time2View = (TextView) convertView.findViewById(R.id.time2);
		// Unassigned bookings show full start and end date-times on two lines; assigned ones show
		// a single time range.
		time2View.setVisibility(booking.isUnassigned() ? View.VISIBLE : View.GONE);
		
		if (!booking.isUnassigned()) {
			timeView.setText(String.format(
					"%s - %s",
					StringUtil.formatTime(booking.getStartDateTime()),
					StringUtil.formatTime(booking.getEndDateTime())));
			timeView.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
			TextView stylistView = (TextView) convertView.findViewById(R.id.stylist);	
			// if no stylist show "non-named" instead
			if(booking.getStylistId2() == null) {
				stylistView.setText(context.getString(R.string.non_named));
			}
			else {
				stylistView.setText(booking.getStylist().getName());
				}
			
			// for appointment without customer show memo as name
			if(booking.getCustomer() == null) {
				String memo = booking.getMemo();
				boolean truncate = false;
				// For rows without a customer, newlines in the memo become spaces and the trimmed
				// text is cut at 26 characters on tablets or 18 otherwise, so a 20-character memo
				// on a phone shows its first 18 characters plus "...".
				int max = BaseApplication.isTablet ? 26 : 18;
				if(!StringUtil.isEmpty(memo)) {
					memo = memo.replace("\n", " ");
					memo = memo.trim();
					truncate = (memo.length() > max);
					memo = truncate ? memo.substring(0, max) + "..." : memo;
				}
				else {
					memo = "";
				}
				nameView.setText(memo);
			}
		}
		else {
			timeView.setText(StringUtil.formatDateTime(booking.getStartDateTime()));
			time2View.setText(StringUtil.formatDateTime(booking.getEndDateTime()));
			// Cleared here; when there is a customer, the name set below replaces it.
			nameView.setText("");
			// color to cyan if date is on selected date
			if(AvailabilityChecker.isSameDay(selectedDate, booking.getStartDateTime())) {
				timeView.setTextColor(context.getResources().getColor(R.color.cyan_600));
			}
			else {
				timeView.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
			}
			if(AvailabilityChecker.isSameDay(selectedDate, booking.getEndDateTime())) {
				time2View.setTextColor(context.getResources().getColor(R.color.cyan_600));
			}
			else {
				time2View.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
			}
		}
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.service_icon_layout);
		// Icons are cleared first because a recycled row would otherwise keep the icons of the row
		// it showed before.
		layout.removeAllViews();
		if(booking.getCustomer() != null) { //for booking for customer
			nameView.setText(booking.getCustomer().getName());
			// Icon size is 32 or 24 units scaled by screen density, for example 24 × 2.0 = 48
			// pixels on a phone.
			int iconSize = (int)((BaseApplication.isTablet ? 32 : 24) * BaseApplication.displayDensity);
			
			for(BookingServiceMenu item : booking.getServiceMenuList()) {
				ServiceMenuMaster menu = ServiceRepository.findById(item.getServiceMenuMasterId());
				ServiceMenuIconView view = new ServiceMenuIconView(context, menu);
				view.setIconSize(iconSize);
				view.setIconMargin();
				layout.addView(view);
			}			
		}
		
		TextView petNameView = (TextView) convertView.findViewById(R.id.pet);
		// Hidden by default so a recycled row never shows another row's pets; shown only when
		// AppFlavor's flavour check is true and the booking has pets.
		petNameView.setVisibility(View.GONE);
		if (AppFlavor.isTapGroom() && PetHelper.loadPetsForBill(booking).size() > 0) { 
			petNameView.setVisibility(View.VISIBLE);
			String joinedPets = PetHelper.joinPetNames(PetHelper.loadPetsForBill(booking));
			petNameView.setText(joinedPets);
		}
		

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Refreshing the time before redrawing keeps the past and current shading accurate after
		// each data change.
		now = new Date();
		super.notifyDataSetChanged();
	}

}
