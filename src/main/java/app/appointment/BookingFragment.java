/*
 * Drives the booking editor screen. onCreateView wires the views, starts two background customer
 * queries for the name and phone autocomplete, and attaches the click handlers. onResume then
 * calls populateViews to copy the stored booking into the form, unless a customer screen has just
 * returned. Saving, adding a walk-in and the service-length prompt read the form back through
 * saveFormToBooking or getStartEndCalendars into the shared booking object. The customer,
 * selectedServiceIds, selectedPets and breakLength fields carry the form's working state between
 * these paths. Child screens for customer search, customer info and confirmation messages report
 * back through onActivityResult.
 */
package app.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.customer.CustomerInfoActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.ConfirmationMessageSendActivity;
import au.com.alrirex.activity.service.ServiceMenuSelectFragment;
import au.com.alrirex.activity.service.ServiceRecordActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.OnlineBooking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import app.support.AvailabilityChecker;
import app.support.DebugLog;
import app.support.PetHelper;
import app.support.ServiceRepository;

import app.data.BookingMgr;
import app.data.BookingRepository;
import app.data.CustomerMgr;
import app.data.PetDao;
import app.data.ServicedPetManager;

import app.codec.DateListCodec;

import dialog.AlertDialogBuilder;
import ui.ConfirmHelper;
import dialog.ContactSelectDialog;
import ui.ViewHelper;

import net.tapnail.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements three listener interfaces so the pet picker, the service menu dialog and the date
 * pickers can call back into the fragment through the callbacks defined near the end. The booking,
 * baseBooking, rootView, activity, stylistSpinner, time, memo and button views and calendarSync it
 * uses are inherited from AppointmentFragment.
 */
public class BookingFragment extends AppointmentFragment implements ViewHelper.BookingChangeListener, ServiceMenuSelectFragment.ServiceSelectListener, ContactSelectDialog.DialogListener {

    private static final String TAG = "BookingFragment";
    /**
     * Request codes for startActivityForResult. REQUEST_CUSTOMER is shared by the customer search,
     * customer info and new customer screens, and onActivityResult handles all three the same way.
     */
    private static final int REQUEST_CUSTOMER = 0;
    private static final int REQUEST_MESSAGE = 2;

    /**
     * Customer the form is editing. It is null until populateViews sets the stored customer or a
     * dummy with id -10, or onCustomerSelected replaces it. The save handler refuses to save while
     * it is null.
     */
    private Customer customer;
    /**
     * Filled on worker threads in onCreateView and then handed to the autocomplete adapters on the
     * UI thread. The phone list comes from listWithContacts and the name list from search with a
     * null argument.
     */
    private List<Customer> nameSearchCustomers, phoneSearchCustomers;

    // field
    private boolean fromCheckout = false;
    /**
     * namedCheckBox is saved inverted into the booking's non-named flag, and it is hidden while
     * the selected stylist has no id.
     */
    private CheckBox newCustomerCheckBox, namedCheckBox;
    private Button phoneButton, viewCustomerButton;
    private MaterialAutoCompleteTextView nameInput, phoneInput;
    private LinearLayout serviceLayout, breakContent;
    private Button selectServiceButton;

    // dog grooming
    private List<Pet> pets, selectedPets = new ArrayList<>();
    /**
     * Looked up only when the TapGroom flavor is active, so it stays null in other flavors.
     */
    private EditText petInput;

    // break
    private CheckBox breakCheckBox;
    private TextView breakStartView, breakLengthView;
    /**
     * Break duration shared by the duration input's ValueListener, populateViews and
     * saveFormToBooking. populateViews shows it as minutes by multiplying by 60. saveFormToBooking
     * trims it before it is stored on the booking.
     */
    private double breakLength;

    // kennel (unassigned) check-in/out
    private TextView kennelCheckInDateView, kennelCheckInTimeView, kennelCheckOutDateView, kennelCheckOutTimeView;

    // service selection
    private boolean refreshOnResume = true;
    /**
     * Service master ids chosen for the booking. They are refilled from the booking in
     * populateViews, handed to ServiceMenuSelectFragment, turned into BookingServiceMenu rows by
     * saveFormToBooking and summed into a duration by onConfirmSelection. The refreshOnResume flag
     * declared just above lets onResume skip populateViews once after a customer screen returns,
     * so the chosen customer is not replaced by the stored one.
     */
    private List<Integer> selectedServiceIds = new ArrayList<>();

    /**
     * Wires the views and handlers on top of the superclass layout. The form values are filled
     * later by populateViews from onResume, except for rebookings and online bookings, whose
     * customer is applied at the end of this method through onCustomerSelected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A blank-customer booking carries its own customer object, which is taken over here. For
        // other bookings the field is left for populateViews to fill.
        if (booking.isBlankCustomer() ) customer = booking.getCustomer();
        DebugLog.logDebug(TAG, "stylist id " + booking.getStylist().getId());
        // The fromCheckoutFlg extra switches the screen into checkout mode. In that mode
        // populateViews hides the repeat, delete and record controls, and saving returns the
        // booking to the caller instead of opening the confirmation message screen.
        fromCheckout = activity.getIntent().getBooleanExtra("fromCheckoutFlg", false);

        // init view
        breakStartView = rootView.findViewById(R.id.break_start_time);
        breakLengthView = rootView.findViewById(R.id.break_length);

        kennelCheckInDateView = rootView.findViewById(R.id.kennel_check_in_date);
        kennelCheckInTimeView = rootView.findViewById(R.id.kennel_check_in_time);

        kennelCheckOutDateView = rootView.findViewById(R.id.kennel_check_out_date);
        kennelCheckOutTimeView = rootView.findViewById(R.id.kennel_check_out_time);

        breakContent = rootView.findViewById(R.id.break_content);
        breakCheckBox = rootView.findViewById(R.id.break_cb);
        // INVISIBLE rather than GONE keeps the break fields' space in the layout when the box is
        // unticked.
        breakCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    breakContent.setVisibility(View.VISIBLE);
                } else {
                    breakContent.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The dropdown is 90 percent of the screen width, capped at 300 density-independent
        // pixels. Example: width 1080 and density 3 give min(972, 900), which is 900 pixels.
        final int dropdownWidth = (int) Math.min((0.9 * BaseApplication.screenWidth), (300 * BaseApplication.displayDensity));
        // auto complete
        phoneInput = rootView.findViewById(R.id.phone);
        // The Handler is created here on the UI thread, so the Runnable the worker posts to it
        // runs on the UI thread after the query finishes.
        final Handler phoneHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.logDebug(TAG, "query all phone for quick search");
                // The query runs off the UI thread. The adapter is built only in the posted
                // Runnable below.
                phoneSearchCustomers = CustomerMgr.listWithContacts();
                // put customers in adapter on UI thread
                phoneHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // this code is in UI thread
                        // set adapter
                        DebugLog.logDebug(TAG, "create arrayAdapter for phoneSearch");
                        // The fragment may already be detached when the query finishes. In that
                        // case no adapter is set and the event is only logged.
                        if (getActivity() != null) {
                            ArrayAdapter customerAdapter = new ArrayAdapter<Customer>(getActivity(), android.R.layout.simple_dropdown_item_1line, phoneSearchCustomers);
                            // set adapter to auto complete
                            if (phoneInput != null) {
                                phoneInput.setAdapter(customerAdapter);
                                // A threshold of 1 shows suggestions after the first typed
                                // character.
                                phoneInput.setThreshold(1);
                                phoneInput.setDropDownWidth(dropdownWidth);
                                DebugLog.logDebug(TAG, "autocomp adapter size " + customerAdapter.getCount());
                                // item selected event
                                phoneInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        // save selected customer
                                        DebugLog.logDebug(TAG, "item selected " + position + " count : " + adapterView.getCount());
                                        // The adapter holds Customer objects, so the clicked item
                                        // is the Customer itself and goes straight to
                                        // onCustomerSelected.
                                        onCustomerSelected(((Customer) adapterView.getItemAtPosition(position)));
                                    }
                                });
                            }
                        } else {
                            DebugLog.logToCrashlytics(TAG, "getActivity null for autocompletetextview");
                        }
                    }
                });
            }
        }).start();

        nameInput = rootView.findViewById(R.id.name);
        final Handler nameHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.logDebug(TAG, "query all names for quick search");
                // This is the same pattern as the phone list, with its own Handler and thread, so
                // the two queries run independently and either may finish first.
                nameSearchCustomers = CustomerMgr.search(null);
                // put customers in adapter on UI thread
                nameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // this code is in UI thread
                        // set adapter
                        DebugLog.logDebug(TAG, "create arrayAdapter for allCustomer");
                        if (getActivity() != null) {
                            ArrayAdapter customerAdapter = new ArrayAdapter<Customer>(getActivity(), android.R.layout.simple_dropdown_item_1line, nameSearchCustomers);
                            // set adapter to auto complete
                            if (nameInput != null) {
                                nameInput.setAdapter(customerAdapter);
                                nameInput.setThreshold(1);
                                nameInput.setDropDownWidth(dropdownWidth);
                                DebugLog.logDebug(TAG, "autocomp adapter size " + customerAdapter.getCount());
                                // item selected event
                                nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        // save selected customer
                                        DebugLog.logDebug(TAG, "item selected " + position + " count : " + adapterView.getCount());
                                        onCustomerSelected(((Customer) adapterView.getItemAtPosition(position)));
                                    }
                                });
                            }
                        } else {
                            DebugLog.logToCrashlytics(TAG, "getActivity null for autocompletetextview");
                        }
                    }
                });
            }
        }).start();
        // Keeps the name field showing either the walk-in label or the current customer's name
        // whenever it is not being edited.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                DebugLog.logDebugFormatted(TAG, "focus changed %b %s", isFocused, nameInput.getText());
                // Entering the field while it shows the walk-in label clears it so typing starts
                // empty. Leaving the field with a customer set puts that customer's name back,
                // dropping any typed text that did not pick a customer.
                if (isFocused && getString(R.string.walk_in).equals(nameInput.getText().toString())) {

                    nameInput.setText("");
                } else if (!isFocused && customer != null) {
                    nameInput.setText(customer.getName());
                }
            }
        });

        newCustomerCheckBox = rootView.findViewById(R.id.cb_new_customer);
        namedCheckBox = rootView.findViewById(R.id.cb_named);
        Button identifyButton = rootView.findViewById(R.id.button_identify);
        viewCustomerButton = rootView.findViewById(R.id.button_view_customer);
        Button registButton = rootView.findViewById(R.id.button_regist_new_customer);
        serviceLayout = rootView.findViewById(R.id.service_layout);
        // spinner
        if (!booking.isServiceCompleteFlg()) stylistSpinner.loadStylists();
        stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // hide named checkbox if the stylist has no id
                namedCheckBox.setVisibility(((WeeklySchedule) stylistSpinner.getItemAtPosition(position)).getId() == null ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // listener
        ViewHelper.setupDatePicker(bookDateView, this, false, false, true);
        ViewHelper.setupDatePicker(kennelCheckInDateView, this, false, false, true);
        ViewHelper.setupDatePicker(kennelCheckOutDateView, this, false, false, true);
        kennelCheckInTimeView.setOnClickListener(timeClickListener);
        kennelCheckOutTimeView.setOnClickListener(timeClickListener);
        breakStartView.setOnClickListener(timeClickListener);
        // The duration input reads and writes breakLength through this listener, so the text view
        // and the saved value come from one field.
        ConfirmHelper.setupDurationInput(breakLengthView, false, getString(R.string.str_break), new ConfirmHelper.ValueListener() {
            @Override
            public void setValue(float value) {
                breakLength = value;
            }

            @Override
            public float getValue() {
                return (float) breakLength;
            }
        });

        selectServiceButton = rootView.findViewById(R.id.select_service); // button

        // click event
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to customer search screen
                Intent intent = new Intent(getActivity(), CustomerSearchActivity.class);
                intent.putExtra("fromBookingFlg", true);
                startActivityForResult(intent, REQUEST_CUSTOMER);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.logDebug(TAG, "saveButton clicked");
                // Without an attached activity or the permission, the click does nothing.
                if (getActivity() == null || !((BaseActivity) getActivity()).checkPermission(1)) return; // check permission

                // check input
                if (customer == null) {
                    showAlert(getString(R.string.msg_common_select, getString(R.string.customer))); // customer is null
                    return;
                }
                // saveFormToBooking must run first so the start time, stylist, customer and
                // services read below come from the form. Equal start and end times save nothing.
                if (!saveFormToBooking()) return;
                // Start times in milliseconds for the confirmation message. This booking's start
                // comes first, followed by any dates added by createRepeatBookings.
                ArrayList<Long> bookingDates = new ArrayList<>();
                bookingDates.add(booking.getStartDateTime().getTime());

                // A booking that already has an id is updated in place. Otherwise it is inserted
                // and then given the id it was stored under.
                if (booking.getId() != null) {
                    // update
                    BookingMgr.update(booking);
                    if (AppPreferences.isSyncGoogleCalendar()) calendarSync.updateEvent(booking);
                    if (AppFlavor.isTapGroom()) {
                        // Pets are saved with the flag true on update and false on insert.
                        PetHelper.savePetsForBill(selectedPets, booking, true);
                    }
                } else {
                    DebugLog.logDebug(TAG, "saveButton clicked inserting,,,");

                    // The returned id is stored on the booking before the online booking link, the
                    // pet records and the calendar event use it.
                    booking.setId(BookingMgr.insert(booking));

                    if (booking.isOnlineBookingFlg()) {
                        // set booking id to the online booking record
                        OnlineBooking tempBooking = (OnlineBooking) getActivity().getIntent().getSerializableExtra("onlineBooking");
                        if (tempBooking != null) {
                            tempBooking.setBookingId(booking.getId());
                            BookingRepository.save(tempBooking);
                        }
                    }
                    if (AppFlavor.isTapGroom()) {
                        PetHelper.savePetsForBill(selectedPets, booking, false);
                    }
                    if (AppPreferences.isSyncGoogleCalendar()) calendarSync.insertEvent(booking);
                }
                // Repeat bookings are created only after the base booking is stored, and their
                // dates join the list passed to the message screen.
                if (repeatCheckBox.isChecked()) {
                    bookingDates.addAll(createRepeatBookings());
                }
                // The confirmation message opens only when the preference is on, the customer is
                // not blank, the service is not complete and the screen was not opened from
                // checkout. In that case the activity finishes later, in onActivityResult with
                // REQUEST_MESSAGE.
                if (AppPreferences.isSendConfirmationMessage() && !booking.isBlankCustomer() && !booking.isServiceCompleteFlg() && !fromCheckout) {
                    openConfirmationMessage(bookingDates);
                } else {

                    // Checkout mode hands the saved booking back to the caller as the "booking"
                    // result extra.
                    if (fromCheckout) {
                        // callback if called from checkout
                        Intent intent = new Intent();
                        intent.putExtra("booking", booking);
                        if (getActivity() != null) getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        });
        selectServiceButton.setOnClickListener(serviceClickListener);
        serviceLayout.setOnClickListener(serviceClickListener);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Completed bookings and bookings tied to a payment cannot be deleted. Each case
                // names its dependent record in the alert.
                if (booking.isServiceCompleteFlg()) {// check if sub records are exist
                    showAlert(getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists, getString(R.string.booking), getString(R.string.service_record))); // booking is completed.
                    return;
                }
                if (booking.getPaymentId() != null) { // check if sub records are exist
                    showAlert(getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists, getString(R.string.booking), getString(R.string.payment))); // assigned to payment
                    return;
                }
                DebugLog.logDebug(TAG, "delete : master id " + booking.getMasterBookingId());
                // A null master id means a single booking, so only a plain confirm dialog is
                // shown. Otherwise the user chooses between this booking and the whole series.
                if (booking.getMasterBookingId() == null) {
                    // if not repeat booking, delete single booking
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.confirmation);
                    builder.setMessage(getString(R.string.msg_confirm_delete));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            BookingMgr.delete2(booking);
                            if (AppPreferences.isSyncGoogleCalendar()) calendarSync.deleteEvent(booking);
                            Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                            if (getActivity() != null) getActivity().finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // do nothing
                        }
                    });
                    builder.show();
                } else {
                    // if repeat booking, delete single booking or all bookings
                    DebugLog.logDebug(TAG, "deleting repeat booking : master id " + booking.getMasterBookingId());
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.confirmation);
                    builder.setMessage(R.string.msg_delete_repeat_booking);
                    builder.setNegativeButton(R.string.only_this_booking, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // delete single booking
                            BookingMgr.delete2(booking);
                            Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                            if (AppPreferences.isSyncGoogleCalendar()) calendarSync.deleteEvent(booking);
                            if (getActivity() != null) getActivity().finish();
                        }
                    });
                    builder.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // delete all bookings
                            for (Booking b : BookingMgr.findByMasterBookingId(booking.getMasterBookingId())) {
                                if (!b.isServiceCompleteFlg() && b.getPaymentId() == null) {
                                    BookingMgr.delete2(b);
                                    if (AppPreferences.isSyncGoogleCalendar()) calendarSync.deleteEvent(b);
                                }
                            }
                            Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                            if (getActivity() != null) getActivity().finish();
                        }
                    });
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // do nothing
                        }
                    });
                    builder.create().show();
                }
            }
        });
        viewCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open custmer info (edit)
                Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
                // Opening the info screen with fromBooking lets edits come back through
                // onActivityResult as an updated customer.
                intent.putExtra("customerEntity", customer);
                intent.putExtra("fromBooking", true);
                startActivityForResult(intent, REQUEST_CUSTOMER);
            }
        });

        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open customer add
                Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
                // No customer extra is sent, so the info screen starts empty. Returning
                // RESULT_FIRST_USER makes onActivityResult tick the new customer box.
                startActivityForResult(intent, REQUEST_CUSTOMER);
            }
        });

        serviceRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check stylist
                if (booking.getStylistId2() == null) {
                    showAlert(getString(R.string.msg_common_select, getString(R.string.stylist)));
                    return;
                }
                int[] bookingIdList;
                // For a completed booking of a real customer, the record screen gets every booking
                // id from findByCustomer so it can page between them. Otherwise it gets only this
                // booking's id.
                if (!booking.isBlankCustomer() && booking.isServiceCompleteFlg()) {
                    // list the customer's bookings
                    List<Booking> list = BookingMgr.findByCustomer(booking.getCustomerId(), true);
                    int size = list.size();
                    bookingIdList = new int[size];
                    for (int i = 0; i < size; i++) {
                        bookingIdList[i] = list.get(i).getId();
                    }
                } else {
                    bookingIdList = new int[]{booking.getId()};
                }
                // Finds the current booking's index in the id array for the pager. Example: ids
                // [12, 15, 20] with current id 15 stop the loop with position 1.
                int position = -1;
                for (int b : bookingIdList) {
                    position++;
                    if (b == booking.getId()) break;
                }

                // open service record
                Intent intent = new Intent();
                intent.putExtra("treatmentRecordList", bookingIdList);
                intent.putExtra("position", position);
                if (getActivity() != null) intent.setClass(getActivity(), ServiceRecordActivity.class);
                startActivity(intent);

            }
        });

        if (AppFlavor.isTapGroom()) {
            rootView.findViewById(R.id.pet_layout).setVisibility(View.VISIBLE);
            petInput = rootView.findViewById(R.id.pet);
            // TYPE_NULL keeps the keyboard from opening, so the field acts as a button that opens
            // pet selection.
            petInput.setInputType(InputType.TYPE_NULL);
            petInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no customer, or with the -10 dummy that populateViews sets for new and
                    // blank bookings, there are no pets to list.
                    if (customer == null || customer.getId() == -10) {
                        view.setSelected(false);
                        return;
                    }
                    // Pets are reloaded on each click. onItemsSelected indexes into this list, so
                    // it must match what the picker showed.
                    pets = PetDao.findByCustomerId(customer.getId(), true);
                    if (pets.size() == 0) {
                        // no pet registered
                        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                        builder.setTitle(R.string.error);
                        builder.setMessage(getString(R.string.msg_no_pet_registered));
                        builder.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
                                intent.putExtra("customerEntity", customer);
                                intent.putExtra("openPet", true);
                                intent.putExtra("fromBooking", true);
                                startActivityForResult(intent, REQUEST_CUSTOMER);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        Dialog dialog = builder.create();
                        // The dialog is not shown while the activity is finishing.
                        if (!getActivity().isFinishing()) dialog.show();
                    } else {
                        PetHelper.showPetSelection(getActivity(), BookingFragment.this, pets, selectedPets, booking);
                    }
                }
            });
            // A new unassigned booking that is not a rebooking defaults to ending one day after
            // its start. Example: a 14:00 check-in gets a 14:00 check-out the next day.
            if (booking.isUnassigned() && booking.getId() == null && !booking.isRebooking()) {
                Calendar cal = new GregorianCalendar();
                cal.setTime(booking.getStartDateTime());
                cal.add(Calendar.DAY_OF_YEAR, 1);
                booking.setEndDateTime(cal.getTime());
            }
        }
        // Rebooking copies the customer, services and break settings from baseBooking. The start
        // time is not copied.
        if (booking.isRebooking()) {
            DebugLog.logDebug(TAG, "setting for rebook");
            // if rebook, fill value from baseBooking
            booking.setCustomer(baseBooking.getCustomer());
            booking.setCustomerId(baseBooking.getCustomerId());
            booking.setServiceMenuList(baseBooking.getServiceMenuList());
            DebugLog.logDebugFormatted(TAG, "kennel to kennel ? %b %b", baseBooking.isUnassigned(), booking.isUnassigned());
            booking.setBreakLength(baseBooking.getBreakLength());
            booking.setBreakOffset(baseBooking.getBreakOffset());

            if (AppFlavor.isTapGroom()) {
                selectedPets = new ArrayList<>();
                // The pets come from the base booking's recorded pets, not from the customer's
                // full list. onCustomerSelected skips its pet reload for rebookings to keep them.
                List<BookingPet> pendingBookingPets = ServicedPetManager.findByBookingId(baseBooking.getId());
                for (BookingPet brp : pendingBookingPets) {
                    selectedPets.add(brp.getPet());
                }
                petInput.setText(PetHelper.joinPetNamesWithBreeds(selectedPets));

                if (booking.isUnassigned()) {
                    // The stay length is kept when the base booking was also unassigned, and is
                    // one day otherwise. Example: a base stay from 09:00 to 17:00 two days later
                    // gives 56 hours, added to the new start.
                    long durationMs = 24 * 60 * 60 * 1000; // 1 day, default
                    if (baseBooking.isUnassigned()) {
                        durationMs = baseBooking.getEndDateTime().getTime() - baseBooking.getStartDateTime().getTime();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(booking.getStartDateTime());
                    calendar.setTimeInMillis(calendar.getTimeInMillis() + durationMs);
                    booking.setEndDateTime(calendar.getTime());
                    DebugLog.logDebugFormatted(TAG, "checkout time : %s", StringUtil.formatDate(booking.getEndDateTime()));
                }
            }
        }

        phoneButton = rootView.findViewById(R.id.button_phone);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials whatever text is in the phone field, which onCustomerSelected and
                // populateViews fill.
                ConfirmHelper.callPhone(getActivity(), phoneInput.getText().toString());

            }
        });

        Button addWalkInButton = rootView.findViewById(R.id.button_add_walk_in);
        addWalkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walk-in from checkout reads the form into the booking and returns it to the
                // caller without storing it. Equal start and end times stop it like saving does.
                if (!saveFormToBooking()) return;
                Intent intent = new Intent();
                intent.putExtra("booking", booking);
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        // Online and rebooked entries arrive with a customer already set, so it is applied to the
        // views now.
        if (booking.isOnlineBookingFlg() || booking.isRebooking()) {
            onCustomerSelected(booking.getCustomer());
        }
        return rootView;
    }

    @Override
    public void onAttach(Context ctx) {
        DebugLog.logDebug(TAG, "onAttach called");
        super.onAttach(ctx);
    }

    /**
     * Clearing focus first runs the name field's focus listener, which restores the current
     * customer's name if one is set.
     */
    @Override
    public void onResume() {
        DebugLog.logDebug(TAG, "on Resume : refresh? " + refreshOnResume);
        nameInput.clearFocus();
        // After a customer screen returns, refreshOnResume is false. This pass skips populateViews
        // and rearms the flag for the next resume.
        if (refreshOnResume) {
            populateViews();
        } else {
            refreshOnResume = true;
        }
        super.onResume();
    }

    /**
     * Copies the booking into the form. It reloads saved bookings from storage, sets the customer
     * field, and shows or hides controls for new, checkout and unassigned cases.
     */
    private void populateViews() {
        if (!booking.isUnassigned()) {
            startTimeView.setText(StringUtil.formatTime(booking.getStartDateTime()));
            endTimeView.setText(StringUtil.formatTime(booking.getEndDateTime()));
            bookDateView.setText(StringUtil.formatDateWeekday(booking.getStartDateTime()));
            onDateSet();
        } else {
            kennelCheckInTimeView.setText(StringUtil.formatTime(booking.getStartDateTime()));
            kennelCheckOutTimeView.setText(StringUtil.formatTime(booking.getEndDateTime()));
            kennelCheckInDateView.setText(StringUtil.formatDateWeekday(booking.getStartDateTime()));
            kennelCheckOutDateView.setText(StringUtil.formatDateWeekday(booking.getEndDateTime()));
        }
        stylistSpinner.selectStylist(booking.getStylist());
        // A missing or non-positive break length defaults to one schedule interval in hours.
        // Example: a 15-minute interval gives 0.25, shown as round(0.25 × 60) = 15 minutes.
        breakLength = (booking.getBreakLength() == null || booking.getBreakLength() <= 0.0) ? AppPreferences.getScheduleTimeInterval() / 60f : booking.getBreakLength();
        breakLengthView.setText(StringUtil.formatMinutesDuration(Math.round((float) breakLength * 60f), getResources().getConfiguration().locale));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(booking.getStartDateTime());
        // The break start defaults to one interval after the booking start. Otherwise the stored
        // offset in hours is turned into minutes. Example: an offset of 0.5 from a 10:00 start
        // shows 10:30.
        if (booking.getBreakOffset() == null) {
            calendar.add(Calendar.MINUTE, AppPreferences.getScheduleTimeInterval());
        } else {
            calendar.add(Calendar.MINUTE, Math.round(booking.getBreakOffset().floatValue() * 60f));
            DebugLog.logDebugFormatted(TAG, "breakoffset %f %d", booking.getBreakOffset(), Math.round(booking.getBreakOffset().floatValue() * 60f));
        }
        breakStartView.setText(StringUtil.formatTime(calendar.getTime()));

        // A new booking shows the repeat settings and the service button, and hides the record and
        // delete buttons.
        if (booking.getId() == null) {
            // new booking
            rootView.findViewById(R.id.repeat_parent).setVisibility(View.VISIBLE);
            serviceRecordButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectServiceButton.setVisibility(View.VISIBLE);
            if (booking.isOnlineBookingFlg() || booking.isRebooking()) {
                // preselect services from the booking
                selectedServiceIds = new ArrayList<>();
                for (BookingServiceMenu bsm : booking.getServiceMenuList()) {
                    DebugLog.logDebugFormatted(TAG, "adding preselected menu : %d", bsm.getServiceMenuMasterId());
                    selectedServiceIds.add(bsm.getServiceMenuMasterId());
                }
                memoView.setText(booking.getMemo());
                if (booking.isRebooking()) {
                    // if rebook, set customer from repository
                    customer = CustomerMgr.findById(booking.getCustomerId());
                }
            } else {

                viewCustomerButton.setVisibility(View.GONE);
                // The dummy's id -10 is also what the pet click handler checks to skip pet lookup.
                customer = new Customer(-10); // keep dummy customer to avoid null on save button
            }
            // Named is pre-ticked only for an assigned booking whose stylist has an id, and only
            // when more than one stylist exists.
            namedCheckBox.setChecked(!booking.isUnassigned() && booking.getStylist().getId() != null && (ServiceRepository.getStylists().size() > 1));
        } else {
            // modify booking
            booking = BookingMgr.findById(booking.getId());
            if (booking == null) {
                // booking no longer exists
                if (getActivity() != null) getActivity().finish();
                return;
            }
            DebugLog.logDebugFormatted(TAG, "customer id : %s %b", booking.getCustomerId(), customer == null);
            if (!booking.isBlankCustomer()) {
                customer = CustomerMgr.findById(booking.getCustomerId());
            } else {
                // A blank-customer booking keeps the -10 dummy so the save check and the name
                // display still have a customer.
                customer = new Customer(-10); // keep dummy customer to avoid null on save button
            }
            newCustomerCheckBox.setChecked(booking.isNewCustomerFlg());
            namedCheckBox.setChecked(!booking.isNonNamedFlg());
            selectedServiceIds = new ArrayList<>();
            for (BookingServiceMenu bsm : booking.getServiceMenuList()) {
                selectedServiceIds.add(bsm.getServiceMenuMasterId());
            }

            phoneInput.setText(customer.getPhoneNumber());
            // The phone button is enabled only when the phone field holds a non-blank number.
            phoneButton.setEnabled(!StringUtil.isBlankInput(phoneInput));
            memoView.setText(booking.getMemo());
            // button
            viewCustomerButton.setVisibility(View.VISIBLE);
            nameInput.clearFocus();
            deleteButton.setVisibility(View.VISIBLE);
            serviceRecordButton.setVisibility(View.VISIBLE);

            // setup pet list for tapgroom
            if (AppFlavor.isTapGroom()) {
                // Pets come from the booking's own records, not from the customer's full pet list.
                selectedPets = PetHelper.loadPetsForBill(booking);
                petInput.setText(PetHelper.joinPetNamesWithBreeds(selectedPets));
            }
        }
        // A stored break offset marks the break as on. saveFormToBooking clears both break values
        // when the box is unticked.
        breakCheckBox.setChecked(booking.getBreakOffset() != null);
        breakContent.setVisibility((booking.getBreakOffset() != null) ? View.VISIBLE : View.INVISIBLE);

        refreshServiceList();

        // A walk-in customer shows the localized walk-in label instead of its name. The focus
        // listener clears that label when the field is entered.
        nameInput.setText(customer.isWalkIn() ? getString(R.string.walk_in) : customer.getName());
        DebugLog.logDebugFormatted(TAG, "cust name : %s", nameInput.getText());

        if (fromCheckout) {
            // A new walk-in from checkout shows only the booking fields and the add-walk-in button
            // in place of save. Other checkout cases hide delete and service record instead.
            if (customer.isWalkIn() && booking.getId() == null) {
                rootView.findViewById(R.id.customer_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.pet_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.button_save).setVisibility(View.GONE);
                rootView.findViewById(R.id.button_add_walk_in).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.button_delete).setVisibility(View.GONE);
                rootView.findViewById(R.id.button_service_record).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.repeat_parent).setVisibility(View.GONE);
        }

        if (booking.isBlankCustomer()) {
            viewCustomerButton.setEnabled(false);
        }
        // hide time layout for dates if kennel
        if (booking.isUnassigned()) {
            rootView.findViewById(R.id.appointment_time_layout).setVisibility(View.GONE);
            // if kennel, show date/time layout instead
            kennelTimeLayout.setVisibility(View.VISIBLE);
            // if kennel, repeat setting is hidden
            rootView.findViewById(R.id.repeat_parent).setVisibility(View.GONE);
            rootView.findViewById(R.id.break_parent).setVisibility(View.GONE);
        } else {
            kennelTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles returns from the customer screens and the confirmation message screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // used after adding new customer or customer info view
        DebugLog.logDebug(TAG, "DEBUG : request/result " + requestCode + " " + resultCode + " " + data);
        if (requestCode == REQUEST_CUSTOMER) {
            // set customer
            if (data != null) {
                // Search, info and new customer screens all return the chosen customer as the
                // "customerEntity" extra.
                Customer tempCustomer = (Customer) data.getSerializableExtra("customerEntity");
                onCustomerSelected(tempCustomer);
            }
            // RESULT_FIRST_USER from the new customer screen marks the booking as a new customer.
            // It is set after onCustomerSelected, which unticks the box.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                newCustomerCheckBox.setChecked(true);
            }
            // This stops the onResume that follows from overwriting the chosen customer with the
            // stored one.
            refreshOnResume = false;
        } else if (requestCode == REQUEST_MESSAGE) {
            // just finish if message request
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    /**
     * Reads the form into booking: times, stylist, memo, customer, services, flags and break.
     * Returns false only when start and end are equal. The save and walk-in handlers rely on it
     * before reading booking, so it must run before them.
     */
    private boolean saveFormToBooking() {
        Calendar[] startEnd = getStartEndCalendars();

        // Identical start and end shows a message and leaves the booking as it was (false).
        if (startEnd[0].equals(startEnd[1])) {
            showMessage(R.string.msg_start_end_same);
            return false;
        }
        booking.setStartDateTime(startEnd[0].getTime());
        booking.setEndDateTime(startEnd[1].getTime());

        WeeklySchedule stylist;
        if (!booking.isUnassigned()) {
            stylist = stylistSpinner.getSelectedItem();
        } else {
            // Unassigned bookings get a made-up schedule entry with id -11 and the kennel name, in
            // place of a spinner pick.
            stylist = new WeeklySchedule();
            stylist.setId(-11);
            stylist.setName(getString(R.string.kennel));
        }
        booking.setStylistId2(stylist.getId());
        booking.setStylist(stylist);
        booking.setMemo(memoView.getText().toString());

        // customer
        booking.setCustomerId(customer.getId());
        booking.setCustomer(customer);

        // The service list is rebuilt from the selected ids. Ids with no master record are
        // dropped.
        List<BookingServiceMenu> serviceList = new ArrayList<>();
        for (Integer serviceId : selectedServiceIds) {
            BookingServiceMenu bsm = new BookingServiceMenu();
            ServiceMenuMaster serviceMenu = ServiceRepository.findById(serviceId);
            if (serviceMenu != null) {
                bsm.setServiceMenuMaster(serviceMenu);
                bsm.setServiceMenuName(bsm.getServiceMenuMaster().getMenu());
                bsm.setBookingId(booking.getId());
                bsm.setServiceMenuMasterId(serviceId);
                serviceList.add(bsm);
                DebugLog.logDebug(TAG, "menu checked id : " + bsm.getServiceMenuMasterId());
            }
        }
        booking.setServiceMenuList(serviceList);

        booking.setNewCustomerFlg(newCustomerCheckBox.isChecked()); // new customer input
        booking.setNonNamedFlg(!namedCheckBox.isChecked()); // named checkbox
        if (!breakCheckBox.isChecked()) {
            booking.setBreakOffset(null);
            booking.setBreakLength(null);
        } else {
            // An unparsable break start time saves no break, the same as an unticked box.
            Date date = StringUtil.parseFlexibleDate(breakStartView.getText().toString());
            if (date == null) {
                booking.setBreakOffset(null);
                booking.setBreakLength(null);
            } else {
                double offsetMins = AvailabilityChecker.toMinutes(date) - AvailabilityChecker.toMinutes(booking.getStartDateTime());
                double bookLengthMins = AvailabilityChecker.toMinutes(booking.getEndDateTime()) - AvailabilityChecker.toMinutes(booking.getStartDateTime());
                DebugLog.logDebugFormatted(TAG, "break offset mins before adjust : %f bookLen %f", offsetMins, bookLengthMins);

                // adjust offset to fit
                if (offsetMins < 0) offsetMins = 0f;
                if (offsetMins >= bookLengthMins) offsetMins = bookLengthMins - AppPreferences.getScheduleTimeInterval() / 60f; // break starts at or after booking end

                // The break is trimmed to end with the booking and capped at 6. Example: length 2,
                // offset 1.5 and break 1 trim the break to 0.5. breakLength itself is changed, so
                // the view's value changes too.
                if (offsetMins + breakLength > bookLengthMins)
                    breakLength = bookLengthMins - offsetMins;
                if (breakLength > 6) breakLength = 6f;

                DebugLog.logDebugFormatted(TAG, "break offset mins : %f breakLength %f", offsetMins, breakLength);
                booking.setBreakLength(breakLength);
                booking.setBreakOffset(offsetMins);
            }
        }
        return true;
    }

    /**
     * Applies a picked customer to the booking and to the name, phone, pet, memo and button views.
     * A null customer clears those views instead.
     */
    private void onCustomerSelected(Customer selectCustomer) {
        DebugLog.logDebug(TAG, "customer selected");
        customer = selectCustomer; // save selected customer
        if (customer != null) {
            booking.setCustomer(customer);
            nameInput.setText(customer.getName()); // set name in name field
            phoneInput.setText(selectCustomer.getPhoneNumber());
            phoneButton.setEnabled(!StringUtil.isBlankInput(phoneInput));
            // Picking an existing customer always unticks new customer. onActivityResult may tick
            // it again afterwards.
            newCustomerCheckBox.setChecked(false);
            // Outside rebooking, the pet selection becomes all of the customer's pets. Rebookings
            // keep the pets copied from the base booking.
            if (AppFlavor.isTapGroom() && !booking.isRebooking()) {
                selectedPets = PetDao.findByCustomerId(customer.getId(), true);
                petInput.setText(PetHelper.joinPetNamesWithBreeds(selectedPets));
            }
            viewCustomerButton.setEnabled(true);
            viewCustomerButton.setVisibility(View.VISIBLE);
            // A customer alert is put in front of any existing memo text on its own line.
            // Selecting the same customer twice adds the alert twice.
            if (!StringUtil.isEmpty(customer.getAlert())) {
                if (!StringUtil.isBlankInput(memoView)) {
                    String memo = customer.getAlert() + "\n" + memoView.getText();
                    memoView.setText(memo);
                } else {
                    memoView.setText(customer.getAlert());
                }
            }
        } else {
            nameInput.setText(null);
            phoneInput.setText(null);
            phoneButton.setEnabled(false);
            newCustomerCheckBox.setChecked(false);
            if (AppFlavor.isTapGroom()) {
                selectedPets = null;
                petInput.setText(null);
            }
            viewCustomerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemsSelected(SparseBooleanArray listPosBoolean) {
        selectedPets = new ArrayList<>();
        for (int i = 0; i < listPosBoolean.size(); i++) {
            if (listPosBoolean.valueAt(i)) {
                int position = listPosBoolean.keyAt(i);
                DebugLog.logDebugFormatted(TAG, "selected pos : %d", position);
                selectedPets.add(pets.get(position));
            }
        }
        petInput.setText(PetHelper.joinPetNamesWithBreeds(selectedPets));
    }

    @Override
    public void onServiceSelected(ServiceMenuMaster serviceMenu) {
    }

    /**
     * After services are confirmed, the layout is refreshed, and the user may be offered a new end
     * time equal to start plus the services' summed default lengths.
     */
    @Override
    public void onConfirmSelection() {
        refreshServiceList();
        // prompt to update booking time range
        Calendar[] startEnd = getStartEndCalendars();
        long durationMs = startEnd[1].getTimeInMillis() - startEnd[0].getTimeInMillis();
        long newDurationMs = 0;
        for (Integer serviceId : selectedServiceIds) {
            ServiceMenuMaster serviceMenu = ServiceRepository.findById(serviceId);
            // Default lengths are in hours. Example: services of 1.5 and 0.5 sum to 7,200,000 ms.
            if (serviceMenu != null) newDurationMs += Math.round(serviceMenu.getDefaultLength() * 60d * 60d * 1000d);
        }
        DebugLog.logDebugFormatted(TAG, "service length : org %d  new %d", durationMs, newDurationMs);
        // There is no prompt when the services have no length, when the length already matches, or
        // when the booking is unassigned.
        if (newDurationMs == 0 || durationMs == newDurationMs || booking.isUnassigned()) return;
        final Calendar endCal = (Calendar) startEnd[0].clone();
        endCal.add(Calendar.MILLISECOND, (int) ((long) newDurationMs));

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        final String message = getResources().getString(R.string.msg_update_end_time);
        // The message shows the old and new end times with hours and minutes. Example: 5,400,000
        // ms gives 5,400,000 / 1000 / 60 / 60 = 1 hour and 90 % 60 = 30 minutes.
        builder.setMessage(Html.fromHtml(String.format(message, StringUtil.formatTime(startEnd[1].getTime()),
                (int) (durationMs / 1000 / 60 / 60), (int) (durationMs / 1000 / 60 % 60), StringUtil.formatTime(endCal.getTime()), newDurationMs / 1000 / 60 / 60, newDurationMs / 1000 / 60 % 60)));
        builder.setTitle(R.string.confirmation);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the end time view changes. The booking gets the new end when
                // saveFormToBooking reads the form.
                endTimeView.setText(StringUtil.formatTime(endCal.getTime()));
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    @Override
    public void onDateSet() {

    }

    @Override
    public void onClearSelection() {

    }

    @Override
    public void onCancelSelection() {

    }

    /**
     * Sends the booking and its encoded start dates to the message screen. Its return finishes
     * this activity through REQUEST_MESSAGE.
     */
    private void openConfirmationMessage(ArrayList<Long> bookingDates) {
        // confirmation mail
        Intent intent = new Intent(getActivity(), ConfirmationMessageSendActivity.class);
        // The form's customer is set on the booking so the message screen has the current
        // recipient.
        booking.setCustomer(customer);
        intent.putExtra("booking", booking);
        intent.putExtra("bookDateList", DateListCodec.encode(bookingDates.toArray(new Long[0])));
        startActivityForResult(intent, REQUEST_MESSAGE);
    }

    /**
     * Shared by the service button and the service layout. The dialog gets the current selection
     * and this fragment as its listener.
     */
    private final View.OnClickListener serviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // service display
            new ServiceMenuSelectFragment(booking.getCustomer(), true, selectedServiceIds, BookingFragment.this)
                    .show(getActivity().getSupportFragmentManager(), TAG);
        }
    };

    /**
     * Redraws the service layout and button from selectedServiceIds.
     */
    private void refreshServiceList() {
        ConfirmHelper.updateServiceLayout(getActivity(), serviceLayout, selectServiceButton, selectedServiceIds);
    }
}
