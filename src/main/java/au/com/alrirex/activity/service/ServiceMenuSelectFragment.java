/*
 * Shows a dialog for picking services from the service menu, in one of two modes: multiple
 * selection, which edits a caller-supplied list of service ids, or single selection, which reports
 * one tapped service. onCreateDialog builds the view, attaches a ServiceMenuSelectListAdapter to
 * the expandable list, and wires the type toggle group and the search box to that adapter's two
 * filters. Results go back only through the ServiceSelectListener given to a constructor. A static
 * flag set in show and cleared in onDismiss stops a second instance from opening while one is on
 * screen.
 */
package au.com.alrirex.activity.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.List;

import net.tapnail.R;

import app.support.DebugLog;

public class ServiceMenuSelectFragment extends DialogFragment {

	enum SelectionMode {
		multiple, single
	}

	public interface ServiceSelectListener {
		// call back for multiple selection mode
		void onConfirmSelection();

		// call back for single selection mode
		void onServiceSelected(ServiceMenuMaster service);

		// call back to clear selection
		void onClearSelection();
	}

	Customer customer;
	List<Integer> selectedIds;
	boolean editable;
	SelectionMode mode;
	/**
	 * Stays -1 in multiple mode; in single mode it marks the current service, which gets a
	 * highlighted row and is ignored when tapped again.
	 */
	int serviceId = -1;
	ServiceSelectListener listener;

	//prevent duplicate dialog
	private static boolean shown = false;

	// multiple selection
	public ServiceMenuSelectFragment(Customer customer, boolean editable, List<Integer> selectedIds, ServiceSelectListener listener) {
		this.customer = customer;
		this.selectedIds = selectedIds;
		this.editable = editable;
		this.listener = listener;
		this.mode = SelectionMode.multiple;
	}

	// single selection
	public ServiceMenuSelectFragment(int serviceId, ServiceSelectListener listener) {
		this.serviceId = serviceId;
		this.listener = listener;
		this.mode = SelectionMode.single;
	}

	/**
	 * Leaves listener null, which is how onCreate recognises an instance rebuilt without a caller.
	 */
	public ServiceMenuSelectFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system (rotation, process restore) without the caller's listener: close at once.
		if (listener == null) dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater li = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View v = li.inflate(R.layout.service_menu_select, null);

		androidx.appcompat.widget.Toolbar toolBar = v.findViewById(R.id.toolbar);
		toolBar.inflateMenu(R.menu.search_menu); // inflate menu

		SearchView searchView = (SearchView) toolBar.getMenu().findItem(R.id.action_search).getActionView();

		View heading = v.findViewById(R.id.header_gender);
		heading.setVisibility(AppFlavor.isTapGroom() ? View.GONE : View.VISIBLE);

		MaterialButtonToggleGroup tagGroup = v.findViewById(R.id.type_segment);
		final ExpandableListView list = v.findViewById(R.id.serviceMenuListView);
		// A read-only multiple-selection dialog hides the type buttons, since the adapter then
		// lists only the already selected services whatever filter is chosen.
		if (!editable && mode == SelectionMode.multiple) {
			tagGroup.setVisibility(View.GONE);
		}

		// The listener is added before the programmatic checks further down so that they run the
		// first filter, which fills the adapter's initially empty groups. It reads the adapter
		// from the list, so list.setAdapter must run before any of those checks.
		tagGroup.addOnButtonCheckedListener((materialButtonToggleGroup, checkedId, isChecked) -> {
			// Each check change also reports the button being unchecked; only the newly checked
			// one should refilter.
			if (!isChecked) return;

			DebugLog.logDebug("ServiceMenuSelectFragment","service type changed");
			//close search
			searchView.setQuery(null, false);

			final ServiceMenuSelectListAdapter adapter = (ServiceMenuSelectListAdapter) list.getExpandableListAdapter();

			// A null gender means no gender filter. The ladies button maps to "11" and the mens
			// button to "12". The favourite preference is saved only when favourite or any is
			// chosen, so a gender choice keeps the previous default.
			String genderCode = null;
			if (checkedId == R.id.ladies) {
				genderCode = "11";
			} else if (checkedId == R.id.mens) {
				genderCode = "12";
			} else { //favorite and any
				//save favorite as default
				AppPreferences.setServiceDefaultFavorite(checkedId == R.id.favorite);
			}
			adapter.applyFilter(genderCode, checkedId == R.id.favorite);
			// Refiltering rebuilds the groups, so they are expanded again to keep every category
			// open.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				list.expandGroup(i);
			}
		});

		final ServiceMenuSelectListAdapter filterAdapter;
		if (mode == SelectionMode.multiple) {
			filterAdapter = new ServiceMenuSelectListAdapter(getActivity(), selectedIds, editable);
		} else {
			filterAdapter = new ServiceMenuSelectListAdapter(getActivity(), serviceId);
		}
		list.setAdapter(filterAdapter);

		Button mens = v.findViewById(R.id.mens);
		Button ladies = v.findViewById(R.id.ladies);

		// A customer's gender code preselects the matching button; the TapGroom flavour hides both
		// gender buttons instead.
		if (AppFlavor.isTapGroom()) {
			mens.setVisibility(View.GONE);
			ladies.setVisibility(View.GONE);
		} else if (customer != null && "12".equals(customer.getGenderCode())) { //if customer exists
			tagGroup.check(R.id.mens);
		} else if (customer != null && "11".equals(customer.getGenderCode())) {
			tagGroup.check(R.id.ladies);
		}

		// With no gender chosen, the saved preference picks between favourite and any.
		if (tagGroup.getCheckedButtonId() != R.id.mens && tagGroup.getCheckedButtonId() != R.id.ladies) { // neither men nor ladies selected
			tagGroup.check(AppPreferences.isServiceDefaultFavorite() ? R.id.favorite : R.id.any);
		}

		//init: expand all groups
		for (int i = 0; i < filterAdapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override public boolean onQueryTextChange(String newText) {
				DebugLog.logDebugFormatted("ServiceMenuSelectFragment","filter newText enter : %s", newText);
				// The text search narrows whatever set the type buttons last produced, not the
				// full service list.
				filterAdapter.getFilter().filter(newText);
				DebugLog.logDebugFormatted("ServiceMenuSelectFragment","filter expand list # %d ", newText.length());
				return true;
			}
			@Override public boolean onQueryTextSubmit(String newText) {
				// Returning false leaves submit handling to the SearchView, because filtering
				// already happens on every keystroke.
				return false;
			}
		});


		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom);
		builder.setView(v).setCancelable(true);

		// The adapter's plus and minus buttons write straight into the shared selectedIds list, so
		// OK only has to notify the caller.
		if (mode == SelectionMode.multiple) {
			builder.setPositiveButton(R.string.ok, (dialog, which) -> {
				listener.onConfirmSelection();
			});
		} else if (mode == SelectionMode.single) {
			// Single mode has no OK button; tapping a row is the selection.
			list.setOnChildClickListener((parent, child, groupPos, childPos, id) -> {
				ServiceMenuMaster service = (ServiceMenuMaster) parent.getExpandableListAdapter().getChild(groupPos, childPos);
				DebugLog.logDebugFormatted("ServiceMenuSelectFragment", "selected : %d %s", service.getId(), service.getMenu());
				// Tapping the service that is already selected sends no callback, but the dialog
				// still closes.
				if (service.getId() != serviceId) {
					listener.onServiceSelected(service);
				} else {
					DebugLog.logDebug("ServiceMenuSelectFragment", "same service selected, do nothing");
				}
				dismiss();
				return false;
			});
			builder.setNeutralButton(R.string.clear, (dialog, id) -> {
				listener.onClearSelection();
				dialog.dismiss();
			});
		}
		// The keyboard is hidden before dismissing, using the search field's window token, so it
		// does not stay open over the screen underneath.
		builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
			//hide keypad
			InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			dialog.dismiss();
		});
		return builder.create();
	}

	@Override
	public void show(@NonNull FragmentManager manager, String tag) {
		// The flag is static, so it blocks a show from any instance while another is open.
		if (shown) return;
		super.show(manager, tag);
		shown = true;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		// Cleared before the superclass call so that a show triggered during dismissal is not
		// blocked.
		shown = false;
		super.onDismiss(dialog);
	}
}
