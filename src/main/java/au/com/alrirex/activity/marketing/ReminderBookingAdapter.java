/*
 * Backs the reminder list with one row per booking, showing the time, the customer, the e-mail
 * address or phone (depending on the send method) and when the reminder was sent. For e-mail,
 * per-row check states live in the checked array; checkAll, uncheckAll and the row check boxes
 * write it, and getCheckedPositions reads it back for the batch send. For SMS and messaging, the
 * row's send button calls sendOne, which hands off the reminder, stamps the booking's sent time,
 * stores it and redraws the list.
 */
package au.com.alrirex.activity.marketing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.data.BookingMgr;

import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.activity.messaging.MessageType;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

/**
 * The bookings of the reminder screen. By e-mail the rows are checked and sent together; by SMS or
 * messaging each row has its own button, which opens the app with the reminder and marks the
 * booking as reminded.
 */
public class ReminderBookingAdapter extends BaseAdapter {

	/**
	 * Chooses both the contact shown in a row and whether the row has a check box (EMAIL) or a
	 * send button (SMS, MESSAGING).
	 */
	public enum SendMethod {
		SMS, EMAIL, MESSAGING
	}

	private final Activity activity;
	private final List<Booking> bookings;
	private final SendMethod sendMethod;
	/**
	 * One flag per booking, by position; it is sized once in the constructor, so the booking list
	 * must keep its size for as long as this adapter is used.
	 */
	private final boolean[] checked;

	public ReminderBookingAdapter(Activity activity, List<Booking> bookings, SendMethod sendMethod) {
		this.activity = activity;
		this.bookings = bookings;
		this.sendMethod = sendMethod;
		checked = new boolean[bookings.size()];
	}

	public void checkAll() {
		for (int i = 0; i < checked.length; i++) {
			checked[i] = true;
		}
		notifyDataSetChanged();
	}

	public void uncheckAll() {
		for (int i = 0; i < checked.length; i++) {
			checked[i] = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * Positions are returned in ascending order, matching the bookings list.
	 */
	public List<Integer> getCheckedPositions() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				positions.add(i);
			}
		}
		return positions;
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
		// The position is the id, since the rows are only addressed by position.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row keeps its old views, so every field below is set again, including to
		// null.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.reminder_booking_list_record, parent, false);
		}
		final Booking booking = bookings.get(position);
		Customer customer = booking.getCustomer();
		((TextView) view.findViewById(R.id.time)).setText(StringUtil.formatTime(booking.getStartDateTime()));
		((TextView) view.findViewById(R.id.name)).setText(customer == null ? null : customer.getName());
		// E-mail mode shows the address; SMS and messaging both show the main phone number.
		String contact = customer == null ? null : sendMethod == SendMethod.EMAIL ? customer.getEmail() : customer.getPhoneNumber();
		((TextView) view.findViewById(R.id.contact)).setText(contact);
		((TextView) view.findViewById(R.id.sent)).setText(booking.getReminderSentDateTime() == null ? null
				: StringUtil.formatDateTime(booking.getReminderSentDateTime()));

		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		// The recycled check box still has the listener of its previous row; removing it first
		// stops setChecked from writing this row's state into that row's position.
		check.setOnCheckedChangeListener(null);
		check.setChecked(checked[position]);
		check.setVisibility(sendMethod == SendMethod.EMAIL ? View.VISIBLE : View.GONE);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked[position] = isChecked;
			}
		});

		Button send = (Button) view.findViewById(R.id.send);
		// Also hidden when the booking has no customer, because sendOne reads the customer's phone
		// and flags without a null check.
		send.setVisibility(sendMethod == SendMethod.EMAIL || customer == null ? View.GONE : View.VISIBLE);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOne(booking);
			}
		});
		return view;
	}

	private void sendOne(Booking booking) {
		Customer customer = booking.getCustomer();
		if (sendMethod == SendMethod.SMS) {
			DeviceId.sendText(activity, customer.getPhoneNumber(),
					BookingMessages.buildMessage(booking, MessageType.SmsReminder, activity), false);
		} else {
			// WhatsApp wins when both flags are set; with neither flag set the target is null.
			DeviceId.ShareTarget target = customer.isWhatsappFlg() ? DeviceId.ShareTarget.WHATSAPP
					: customer.isLineFlg() ? DeviceId.ShareTarget.LINE : null;
			DeviceId.shareMessage(activity, BookingMessages.buildMessage(booking, MessageType.OthersReminder, activity), target);
		}
		// The sent time is stamped as soon as the message is handed to the other app, whether or
		// not it is actually sent there.
		booking.setReminderSentDateTime(new Date());
		BookingMgr.update(booking);
		// Redraws the rows so the new sent time shows.
		notifyDataSetChanged();
	}
}
