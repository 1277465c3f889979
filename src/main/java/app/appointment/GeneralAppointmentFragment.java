/*
 * Shows the appointment editor for a booking with no service details. It reuses the layout,
 * widgets and booking set up by the parent fragment, hides the service, break, named and kennel
 * parts, and fills the remaining fields from the booking. Save copies the widget values back into
 * the booking, inserts or updates it through BookingMgr and, when calendar sync is enabled,
 * mirrors the change through calendarSync. Delete asks for confirmation and removes either this
 * booking or every booking sharing its master booking id, then closes the activity.
 */
package app.appointment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.data.BookingMgr;
import app.support.DebugLog;
import dialog.AlertDialogBuilder;
import ui.ViewHelper;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Nonnull;

import net.tapnail.R;

public class GeneralAppointmentFragment extends AppointmentFragment {
	
	@Override
	public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent call must run first, because it creates rootView and the views and booking
		// that every following line reads.
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView.findViewById(R.id.layout_for_booking).setVisibility(View.GONE); // hide service specific fields
		serviceRecordButton.setVisibility(View.GONE);
		
		// hide not used fields, named, kennels 
		rootView.findViewById(R.id.break_parent).setVisibility(View.GONE);
		rootView.findViewById(R.id.cb_named).setVisibility(View.GONE);
		kennelTimeLayout.setVisibility(View.GONE);
		
		// set up date view
		ViewHelper.setupDatePicker(bookDateView, null, false, false, true);
		
		// display booking  data
		startTimeView.setText(StringUtil.formatTime(booking.getStartDateTime()));
		endTimeView.setText(StringUtil.formatTime(booking.getEndDateTime()));
		bookDateView.setText(StringUtil.formatDateWeekday(booking.getStartDateTime()));
		stylistSpinner.selectStylist(booking.getStylist());
		DebugLog.logDebug("GeneralAppointmentFragment", "customer id :" + booking.getCustomerId());
		memoView.setText(booking.getMemo());
		
		// for new appointment
		if(booking.getId() == null) {
			deleteButton.setVisibility(View.GONE);  // hide delete button for new appointment
		}
		
		// set up save button
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The save stops here when the permission check for code 1 fails, leaving the
				// booking untouched.
				if(!activity.checkPermission(1)) {
					return;
				}

				// check if start and end time is same
				Calendar[] startEndCal = getStartEndCalendars();
				// Index 0 holds the start and index 1 the end; equal instants would give a
				// zero-length appointment, so the save stops with a message instead.
				if (startEndCal[0].equals(startEndCal[1])) {
					showMessage(R.string.msg_start_end_same); 
					return;
				}
				
				// set up booking
				booking.setStartDateTime(startEndCal[0].getTime());
				booking.setEndDateTime(startEndCal[1].getTime());
				WeeklySchedule selectedStylist = stylistSpinner.getSelectedItem();
				booking.setStylist(selectedStylist);
				// Both the stylist object and its id are written so that code reading only the id,
				// such as the to-do list's non-named check, matches the spinner choice.
				booking.setStylistId2(selectedStylist.getId());
				booking.setMemo(memoView.getText().toString());
				
				// new entry
				if (booking.getId() == null) {
					BookingMgr.insert(booking);
					// Calendar mirroring happens only after the local write and only when the sync
					// preference is on; its result is not checked, so a stylist without a matching
					// calendar still lets the save finish.
					if(AppPreferences.isSyncGoogleCalendar()) {
						calendarSync.insertEvent(booking);
					}
				}
				else {
					BookingMgr.update(booking);
					if(AppPreferences.isSyncGoogleCalendar()) {
						calendarSync.updateEvent(booking);
					}
				}
				// create repeating bookings if set 
				if (repeatCheckBox.isChecked()) {
					// Runs after the main booking has been stored with the values just copied into
					// it.
					createRepeatBookings();
				}
				Toast.makeText(activity, R.string.msg_saved, Toast.LENGTH_SHORT).show();
				// The activity is finished after every completed save, new or edited.
				activity.finish();
			}
		});
				
		// set up delete button for editing appointment
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugLog.logDebug("GeneralAppointmentFragment", "delete : master id " + booking.getMasterBookingId());
				// A null master booking id marks a one-off booking, which gets a plain OK/Cancel
				// confirmation; otherwise the user chooses between this booking alone and the
				// whole series.
				if(booking.getMasterBookingId() == null) { //not repeat booking
					AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
					dialog.setTitle(R.string.confirmation);
					dialog.setMessage(getString(R.string.msg_confirm_delete));
					dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// delete 
							deleteBooking();
						}
					});
					dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// no action
						}
					});
					dialog.show();
				}
				else { // repeat booking
					DebugLog.logDebug("GeneralAppointmentFragment", "deleting repeat booking : master id " + booking.getMasterBookingId());
					AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
					dialog.setTitle(R.string.confirmation);
					dialog.setMessage(R.string.msg_delete_repeat_booking);
					dialog.setNegativeButton(R.string.only_this_booking, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// delete one entry
							deleteBooking();
						}
					});
					dialog.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// delete all repeat bookings
							List<Booking> list = BookingMgr.findByMasterBookingId(booking.getMasterBookingId());
							for(Booking item : list) {
								BookingMgr.delete2(item);
								if(AppPreferences.isSyncGoogleCalendar()) {
									calendarSync.deleteEvent(item);
								}
							}
							Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
							// The fragment may no longer be attached when the dialog button fires,
							// so finish is called only when an activity is still present.
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
					dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// no action
						}
					});
					dialog.create().show();
				}
			}
		});
		
		return rootView;
	}


}
