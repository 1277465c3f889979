/*
 * Shows the schedule cell colors stored in AppPreferences and lets the user change each one, and
 * choose up to six service menu items that each get their own color. onCreateDialog inflates the
 * layout, finds every color FrameLayout and service text cell, fills the cells from the stored
 * service ids and paints all samples. Tapping a sample saves its parent layout id in
 * selectedLayoutId and opens a ColorPickerView dialog. The picker calls onColorChanged, which
 * writes the matching preference, repaints that one layout and closes the picker. Tapping a
 * service cell saves it in selectedText and opens ServiceMenuSelectFragment, whose callbacks store
 * the chosen id in that cell's slot.
 */
package app.receipt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.fragment.app.DialogFragment;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.service.ServiceMenuSelectFragment;
import au.com.alrirex.activity.service.drawing.ColorPickerView;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.ServiceRepository;
import dialog.AlertDialogBuilder;
import net.tapnail.R;

/**
 * Acts as the listener for both the color picker and the service selector, so their results come
 * back to methods on this same instance.
 */
public class ScheduleCellColorDialogFragment extends DialogFragment implements ColorPickerView.OnColorSelectedListener, ServiceMenuSelectFragment.ServiceSelectListener {
	//members to hold color layout
	FrameLayout bookingLayout;
	FrameLayout bookingOverlap1Layout;
	FrameLayout bookingOverlap2Layout;
	FrameLayout bookingOverlap3Layout;
	FrameLayout bookingOverlap4Layout;
	FrameLayout appointmentLayout;
	FrameLayout googleEventLayout;
	FrameLayout walkInLayout;
	FrameLayout kennelCheckInLayout;
	FrameLayout kennelCheckOutLayout;
	FrameLayout serviceMenu1Layout;
	FrameLayout serviceMenu2Layout;
	FrameLayout serviceMenu3Layout;
	FrameLayout serviceMenu4Layout;
	FrameLayout serviceMenu5Layout;
	FrameLayout serviceMenu6Layout;
	EditText serviceMenu1Text;
	EditText serviceMenu2Text;
	EditText serviceMenu3Text;
	EditText serviceMenu4Text;
	EditText serviceMenu5Text;
	EditText serviceMenu6Text;
	View dialogView;
	/**
	 * Holds the open picker dialog so that onColorChanged can dismiss it once a color is chosen.
	 */
	Dialog colorDialog;
	/**
	 * Set by colorCellClickListener before the picker opens, then read by onColorChanged to decide
	 * which preference to write and which layout to repaint.
	 */
	int selectedLayoutId;
	/**
	 * Set when a service cell is tapped; onServiceSelected and onClearSelection write into
	 * whatever cell this points to.
	 */
	EditText selectedText;
	/**
	 * paintColorLayout attaches this listener to the top child view of each color layout, which is
	 * why the clicked view's parent is the layout itself.
	 */
	View.OnClickListener colorCellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//get color of selected layout and pass as initial color
			selectedLayoutId = ((FrameLayout) v.getParent()).getId(); //the color layout is the parent of the clicked sample view
			// The parent's background holds the stored color at full opacity, while the child
			// holds the alpha-blended version, so the picker starts from the stored value; the
			// cast holds because paintColorLayout sets it with setBackgroundColor.
			int selectedColor = ((ColorDrawable) dialogView.findViewById(selectedLayoutId).getBackground()).getColor();
			//open select color dialog
			AlertDialogBuilder colorDialogBuilder = new AlertDialogBuilder(getActivity());
			//add color picker
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pickerDialogView = layoutInflater.inflate(R.layout.color_picker_dialog, null);
			pickerDialogView.setBackgroundColor(getResources().getColor(R.color.schedule_grid_background));
			// Passing this fragment as the listener routes the user's pick to onColorChanged.
			ColorPickerView colorPickerView = new ColorPickerView(getActivity(), ScheduleCellColorDialogFragment.this, selectedColor, BaseApplication.displayDensity);
			//add color picker to dialog
			LinearLayout colorPickerLayout = (LinearLayout) pickerDialogView.findViewById(R.id.colorPicker);
			colorPickerLayout.addView(colorPickerView);
			colorDialogBuilder.setView(pickerDialogView);
			colorDialogBuilder.setTitle(getString(R.string.select_common, getString(R.string.color)));
			// Cancel has no listener, so it closes the picker without writing any preference.
			colorDialogBuilder.setNegativeButton(R.string.cancel, null);
			colorDialog = colorDialogBuilder.create();
			colorDialog.show();
		}
	};

	/**
	 * Repaints all sixteen samples, ten event types and six service slots, from the current
	 * preferences; it runs at creation and again after a reset.
	 */
	private void refreshColorLayouts() {
		paintColorLayout(bookingLayout, AppPreferences.getScheduleColorBooking());
		paintColorLayout(bookingOverlap1Layout, AppPreferences.getScheduleColorBookingOverlap1());
		paintColorLayout(bookingOverlap2Layout, AppPreferences.getScheduleColorBookingOverlap2());
		paintColorLayout(bookingOverlap3Layout, AppPreferences.getScheduleColorBookingOverlap3());
		paintColorLayout(bookingOverlap4Layout, AppPreferences.getScheduleColorBookingOverlap4());
		paintColorLayout(appointmentLayout, AppPreferences.getScheduleColorGeneralAppointment());
		paintColorLayout(googleEventLayout, AppPreferences.getScheduleColorGoogleCalendar());
		paintColorLayout(walkInLayout, AppPreferences.getScheduleColorWalkIn());
		paintColorLayout(kennelCheckInLayout, AppPreferences.getScheduleColorKennelCheckIn());
		paintColorLayout(kennelCheckOutLayout, AppPreferences.getScheduleColorKennelCheckOut());
		paintColorLayout(serviceMenu1Layout, AppPreferences.getScheduleCellSmColor1());
		paintColorLayout(serviceMenu2Layout, AppPreferences.getScheduleCellSmColor2());
		paintColorLayout(serviceMenu3Layout, AppPreferences.getScheduleCellSmColor3());
		paintColorLayout(serviceMenu4Layout, AppPreferences.getScheduleCellSmColor4());
		paintColorLayout(serviceMenu5Layout, AppPreferences.getScheduleCellSmColor5());
		paintColorLayout(serviceMenu6Layout, AppPreferences.getScheduleCellSmColor6());
	}

	/**
	 * Builds the label for a service cell, or the not-selected text for null. Gender code "11"
	 * adds the ladies label only outside the TapNail flavor, while "12" adds the mens label in
	 * every flavor. A category name is added in brackets when the category id is set. For example,
	 * name "Cut", code "12" and category "Hair" give "Cut(" + mens string + ")[Hair]".
	 */
	private String describeServiceItem(ServiceMenuMaster item) {
		if (item == null) {
			return getString(R.string.not_selected);
		}
		StringBuilder sb = new StringBuilder(item.getName());
		if (!AppFlavor.isTapNail() && "11".equals(item.getGenderCode())) {
			sb.append("(").append(getString(R.string.ladies)).append(")");
		} else if ("12".equals(item.getGenderCode())) {
			sb.append("(").append(getString(R.string.mens)).append(")");
		}
		if (item.getCategoryId() != null) {
			sb.append("[").append(item.getCategory().getName()).append("]");
		}
		return sb.toString();
	}

	/**
	 * True when the id already sits in any of the six service slots; onServiceSelected uses this
	 * to reject duplicates.
	 */
	private boolean isServiceMenuColor(int id) {
		return AppPreferences.getScheduleCellSmId1() == id
				|| AppPreferences.getScheduleCellSmId2() == id
				|| AppPreferences.getScheduleCellSmId3() == id
				|| AppPreferences.getScheduleCellSmId4() == id
				|| AppPreferences.getScheduleCellSmId5() == id
				|| AppPreferences.getScheduleCellSmId6() == id;
	}

	/**
	 * Chooses the preference slot from the cell's view id; any other id writes nothing. An id of
	 * -1 is what onClearSelection stores for an empty slot.
	 */
	private void saveServiceMenuColor(EditText editText, int id) {
		int cellId = editText.getId();
		if (cellId == R.id.cell_service_menu_1) {
			AppPreferences.setScheduleCellSmId1(id);
		} else if (cellId == R.id.cell_service_menu_2) {
			AppPreferences.setScheduleCellSmId2(id);
		} else if (cellId == R.id.cell_service_menu_3) {
			AppPreferences.setScheduleCellSmId3(id);
		} else if (cellId == R.id.cell_service_menu_4) {
			AppPreferences.setScheduleCellSmId4(id);
		} else if (cellId == R.id.cell_service_menu_5) {
			AppPreferences.setScheduleCellSmId5(id);
		} else if (cellId == R.id.cell_service_menu_6) {
			AppPreferences.setScheduleCellSmId6(id);
		}
	}

	private void bindServiceMenuCell(EditText editText, final int id) {
		// TYPE_NULL keeps the soft keyboard from opening, so the cell behaves as a button that
		// opens the selector.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setGravity(Gravity.CENTER);
		// The stored id is looked up in the repository; a null result shows the not-selected text
		// through describeServiceItem.
		editText.setText(describeServiceItem(ServiceRepository.findById(id)));
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedText = (EditText) view;
				// The id captured when the cell was bound is passed to the selector along with
				// this fragment as the listener.
				new ServiceMenuSelectFragment(id, ScheduleCellColorDialogFragment.this)
						.show(requireActivity().getSupportFragmentManager(), "ScheduleCellColorDialogFragment");
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder adb = new AlertDialogBuilder(getActivity());
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.schedule_cell_color, null);
		dialogView.setBackgroundColor(Color.WHITE);
		adb.setTitle(R.string.schedule_cell_colors);
		adb.setView(dialogView);
		// add buttons
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Each change is saved to preferences as soon as it is made, so OK only needs to
				// close the dialog.
				dismiss();
			}
		});
		//initiate
		bookingLayout = (FrameLayout) dialogView.findViewById(R.id.color_booking);
		bookingOverlap1Layout = (FrameLayout) dialogView.findViewById(R.id.color_booking_overlap1);
		bookingOverlap2Layout = (FrameLayout) dialogView.findViewById(R.id.color_booking_overlap2);
		bookingOverlap3Layout = (FrameLayout) dialogView.findViewById(R.id.color_booking_overlap3);
		bookingOverlap4Layout = (FrameLayout) dialogView.findViewById(R.id.color_booking_overlap4);
		appointmentLayout = (FrameLayout) dialogView.findViewById(R.id.color_general_appointment);
		googleEventLayout = (FrameLayout) dialogView.findViewById(R.id.color_google_calendar_event);
		walkInLayout = (FrameLayout) dialogView.findViewById(R.id.color_walk_in);
		kennelCheckInLayout = (FrameLayout) dialogView.findViewById(R.id.color_kennel_check_in);
		kennelCheckOutLayout = (FrameLayout) dialogView.findViewById(R.id.color_kennel_check_out);
		serviceMenu1Layout = (FrameLayout) dialogView.findViewById(R.id.color_service_menu_1);
		serviceMenu2Layout = (FrameLayout) dialogView.findViewById(R.id.color_service_menu_2);
		serviceMenu3Layout = (FrameLayout) dialogView.findViewById(R.id.color_service_menu_3);
		serviceMenu4Layout = (FrameLayout) dialogView.findViewById(R.id.color_service_menu_4);
		serviceMenu5Layout = (FrameLayout) dialogView.findViewById(R.id.color_service_menu_5);
		serviceMenu6Layout = (FrameLayout) dialogView.findViewById(R.id.color_service_menu_6);
		serviceMenu1Text = (EditText) dialogView.findViewById(R.id.cell_service_menu_1);
		serviceMenu2Text = (EditText) dialogView.findViewById(R.id.cell_service_menu_2);
		serviceMenu3Text = (EditText) dialogView.findViewById(R.id.cell_service_menu_3);
		serviceMenu4Text = (EditText) dialogView.findViewById(R.id.cell_service_menu_4);
		serviceMenu5Text = (EditText) dialogView.findViewById(R.id.cell_service_menu_5);
		serviceMenu6Text = (EditText) dialogView.findViewById(R.id.cell_service_menu_6);
		bindServiceMenuCell(serviceMenu1Text, AppPreferences.getScheduleCellSmId1());
		bindServiceMenuCell(serviceMenu2Text, AppPreferences.getScheduleCellSmId2());
		bindServiceMenuCell(serviceMenu3Text, AppPreferences.getScheduleCellSmId3());
		bindServiceMenuCell(serviceMenu4Text, AppPreferences.getScheduleCellSmId4());
		bindServiceMenuCell(serviceMenu5Text, AppPreferences.getScheduleCellSmId5());
		bindServiceMenuCell(serviceMenu6Text, AppPreferences.getScheduleCellSmId6());
        // paint color
        refreshColorLayouts();
		//reset
		dialogView.findViewById(R.id.button_schedule_color_reset_to_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored schedule colors, then repaints the samples from whatever the
				// getters now return.
				AppPreferences.clearScheduleColors();
				refreshColorLayouts();
			}
		});
		return adb.create();
	}

	/**
	 * Builds a sample from two stacked children: an opaque grid-background view, then a view
	 * filled with the color at scheduleCellAlpha, so the sample matches how a cell looks over the
	 * grid. removeAllViews stops repeated repaints from piling up children.
	 */
	void paintColorLayout(FrameLayout layout, int color) {
		//add alpha
		int alphaColor = Color.argb(AppConstants.scheduleCellAlpha, Color.red(color), Color.green(color), Color.blue(color));
		DebugLog.logDebugFormatted("ScheduleCellColorDialogFragment", "alpha set color %d", alphaColor);
		layout.removeAllViews();
		// The padding, in pixels, leaves a 5-pixel edge of the layout's opaque background showing
		// around the children.
		layout.setPadding(5, 5, 5, 5);
		layout.setBackgroundColor(color); //the padding shows the selected color as a border
		//add background to view
		View view = new View(getActivity()); //background
		view.setBackgroundColor(getResources().getColor(R.color.schedule_grid_background));
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(view);
		view = new View(getActivity()); //alpha color
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(alphaColor); //this paint show real color ( alpha + selected color )
		layout.addView(view);
		// Only the top view gets the listener, so taps land there and v.getParent() in the
		// listener is this layout.
		view.setOnClickListener(colorCellClickListener);
		DebugLog.logDebugFormatted("ScheduleCellColorDialogFragment", "painting sample color %d alpha %d", ((ColorDrawable) view.getBackground()).getColor(), ((ColorDrawable) view.getBackground()).getAlpha());
	}

	@Override
	public void onServiceSelected(ServiceMenuMaster item) {
		// An item already in any slot, including the one being edited, is refused with a message,
		// and the cell and preference stay as they were.
		if (isServiceMenuColor(item.getId())) {
			((BaseActivity) requireActivity()).showMessage(getString(R.string.msg_item_duplicated, getString(R.string.service_menu)));
			return;
		}
		DebugLog.logDebugFormatted("ScheduleCellColorDialogFragment", "selected : %d %s", item.getId(), item.getName());
		selectedText.setText(describeServiceItem(item));
		// The new label is shown, then saved under the slot that matches selectedText's view id.
		saveServiceMenuColor(selectedText, item.getId());
	}

	@Override
	public void onClearSelection() {
		selectedText.setText(getString(R.string.not_selected));
		// -1 marks the slot as empty in preferences.
		saveServiceMenuColor(selectedText, -1);
	}

	@Override
	public void onConfirmSelection() {
	}

	@Override
	public void onColorChanged(int color) {
		DebugLog.logDebugFormatted("ScheduleCellColorDialogFragment", "color changed %d", color);
		// store to preference
		if (selectedLayoutId == R.id.color_booking) {
            AppPreferences.setScheduleColorBooking(color);
        } else if (selectedLayoutId == R.id.color_booking_overlap1) {
            AppPreferences.setScheduleColorBookingOverlap1(color);
        } else if (selectedLayoutId == R.id.color_booking_overlap2) {
            AppPreferences.setScheduleColorBookingOverlap2(color);
        } else if (selectedLayoutId == R.id.color_booking_overlap3) {
            AppPreferences.setScheduleColorBookingOverlap3(color);
        } else if (selectedLayoutId == R.id.color_booking_overlap4) {
            AppPreferences.setScheduleColorBookingOverlap4(color);
        } else if (selectedLayoutId == R.id.color_general_appointment) {
            AppPreferences.setScheduleColorGeneralAppointment(color);
        } else if (selectedLayoutId == R.id.color_google_calendar_event) {
            AppPreferences.setScheduleColorGoogleCalendar(color);
        } else if (selectedLayoutId == R.id.color_walk_in) {
            AppPreferences.setScheduleColorWalkIn(color);
        } else if (selectedLayoutId == R.id.color_kennel_check_in) {
            AppPreferences.setScheduleColorKennelCheckIn(color);
        } else if (selectedLayoutId == R.id.color_kennel_check_out) {
            AppPreferences.setScheduleColorKennelCheckOut(color);
        } else if (selectedLayoutId == R.id.color_service_menu_1) {
            AppPreferences.setScheduleCellSmColor1(color);
        } else if (selectedLayoutId == R.id.color_service_menu_2) {
            AppPreferences.setScheduleCellSmColor2(color);
        } else if (selectedLayoutId == R.id.color_service_menu_3) {
            AppPreferences.setScheduleCellSmColor3(color);
        } else if (selectedLayoutId == R.id.color_service_menu_4) {
            AppPreferences.setScheduleCellSmColor4(color);
        } else if (selectedLayoutId == R.id.color_service_menu_5) {
            AppPreferences.setScheduleCellSmColor5(color);
        } else if (selectedLayoutId == R.id.color_service_menu_6) {
            AppPreferences.setScheduleCellSmColor6(color);
        } else {
            return;
        }
        //re-paint the selected layout
		paintColorLayout((FrameLayout) dialogView.findViewById(selectedLayoutId), color);
		// close
		colorDialog.dismiss();
	}
}
