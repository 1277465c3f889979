/*
 * Shows and edits the service record of the booking held by the hosting ServiceRecordActivity:
 * customer name, stylist, appointment or kennel times, memo, fee, chosen service menus and color
 * rows, plus pets for TapGroom. onCreateView binds the views and wires the pet, service and
 * vaccination click handlers. onActivityCreated takes the booking, fills the views and loads the
 * color rows, then calls setEditMode, which rebuilds menuIds from the booking and builds the color
 * adapter from those rows. validateSelection and save are called from package code: save replaces
 * the color rows, writes stylist, memo and menus into the booking, marks it complete and updates
 * it through BookingMgr. menuIds is passed to the service menu dialog, and onConfirmSelection
 * redraws the service list from it.
 */
package au.com.alrirex.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.account.InvoiceReviewActivity;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.activity.customer.PetVaccinationActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.ServiceColor;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.StylistSpinner;

import base.BaseFragment;

import app.data.BookingMgr;
import app.data.PaymentExtras;
import app.data.PetDao;
import app.data.ServiceColorDao;
import app.support.DebugLog;
import app.support.PetHelper;
import app.support.ServiceRepository;

import ui.ConfirmHelper;
import dialog.ContactSelectDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tapnail.R;

/**
 * Acts as listener for the service menu dialog, redrawing the chosen services on confirm, and for
 * the pet selection dialog, collecting the checked pets.
 */
public class ServiceRecordInfoFragment extends BaseFragment implements ServiceMenuSelectFragment.ServiceSelectListener, ContactSelectDialog.DialogListener {

    private Customer customer;
    private Booking booking;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView serviceDateView;
    private EditText memoInput;
    private StylistSpinner stylistSpinner;
    private ListView hairColorList;
    /**
     * Color rows of the booking, loaded in onActivityCreated before setEditMode builds the
     * adapter; save inserts each row here whose name is non-empty.
     */
    private List<ServiceColor> colors;
    private ServiceColorAdapter colorAdapter;
    private TextView nameView;
    private Button selectServiceButton;
    private LinearLayout serviceLayout;    // display text of selected service
    TextView feeView;
    private ImageButton addColorButton;
    private TextView kennelCheckInDateView;
    private TextView kennelCheckInTimeView;
    private TextView kennelCheckOutDateView;
    private TextView kennelCheckOutTimeView;
    /**
     * Customer pets from the latest pet field click; onItemsSelected indexes into this list by
     * dialog position, so it must be the list the dialog showed.
     */
    List<Pet> pets;
    EditText petInput;
    /**
     * Pets linked to the bill, loaded only for TapGroom; the vaccination button opens the first
     * one.
     */
    private List<Pet> selectedPets = new ArrayList<>();

    // menu id
    private List<Integer> menuIds = new ArrayList<>();

    /**
     * The add-color button's visibility doubles as the edit-mode flag, because setEditMode shows
     * it only when editing; pet selection and the service dialog read it.
     */
    private boolean isAddColorVisible() {
        return addColorButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onServiceSelected(ServiceMenuMaster service) {
        throw new RuntimeException();
    }

    @Override
    public void onClearSelection() {
        throw new RuntimeException();
    }

    /**
     * Redraws the selected services and the select button from the current menuIds.
     */
    private void refreshServiceLayout() {
        ConfirmHelper.updateServiceLayout(getActivity(), serviceLayout, selectServiceButton, menuIds);
    }

    /**
     * Shared by the select button and the service list, so tapping either opens the service menu
     * dialog with the current menuIds, the edit-mode flag and this fragment as listener.
     */
    private final View.OnClickListener serviceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new ServiceMenuSelectFragment(booking.getCustomer(), isAddColorVisible(), menuIds, ServiceRecordInfoFragment.this)
                    .show(getActivity().getSupportFragmentManager(), "ServiceRecordInfoFragment");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity's booking takes priority; the copy saved in onSaveInstanceState is read
        // only when the activity holds none.
        booking = ((ServiceRecordActivity)getActivity()).booking;
        if (booking == null && savedInstanceState != null) {
            booking = (Booking)savedInstanceState.getSerializable("booking");
        }

        hairColorList = (ListView)rootView.findViewById(R.id.hair_color_list);
        addColorButton = (ImageButton)rootView.findViewById(R.id.button_add_color);

        addColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logDebug("ServiceRecordInfoFragment", "adding color");
                ServiceColor newColor = new ServiceColor();
                newColor.setBookingId(booking.getId());
                colorAdapter.add(newColor);
                // Scrolls to the last row so the newly added empty row comes into view.
                hairColorList.smoothScrollToPosition(colors.size() - 1);
            }
        });

        customer = booking.getCustomer();
        DebugLog.logDebug("ServiceRecordInfoFragment", customer.getId() + ":" + customer.getName());
        // populate view
        nameView.setText(customer.getName());
		stylistSpinner.selectStylist(booking.getStylist());

        // Unassigned bookings are kennel stays: they show check-in and check-out dates and times
        // in place of the appointment date, start and end times.
        rootView.findViewById(R.id.appointment_time_layout).setVisibility(booking.isUnassigned() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.kennel_time_layout).setVisibility(booking.isUnassigned() ? View.VISIBLE : View.GONE);


        if(!booking.isUnassigned()) {
            serviceDateView.setText(StringUtil.formatDate(booking.getStartDateTime()));
            startTimeView.setText(StringUtil.formatTime(booking.getStartDateTime()));
            endTimeView.setText(StringUtil.formatTime(booking.getEndDateTime()));
        } else {
            kennelCheckInTimeView.setText(StringUtil.formatTime(booking.getStartDateTime()));
            kennelCheckOutTimeView.setText(StringUtil.formatTime(booking.getEndDateTime()));
            kennelCheckInDateView.setText(StringUtil.formatDate(booking.getStartDateTime()));
            kennelCheckOutDateView.setText(StringUtil.formatDate(booking.getEndDateTime()));
        }

        memoInput.setText(booking.getMemo());
        setFee(booking.getFee());
        // Must be loaded before setEditMode, which hands this list to the color adapter.
        colors = ServiceColorDao.findByBookingId(booking.getId());

        // petInput exists only in the TapGroom layout branch, so pets are loaded only there.
        if (AppFlavor.isTapGroom()) {
            selectedPets = PetHelper.loadPetsForBill(booking);
            petInput.setText(PetHelper.joinPetNames(selectedPets));
        }

        // editable until the service is completed
        setEditMode(!booking.isServiceCompleteFlg());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a ServiceRecordActivity; any other host throws
        // ClassCastException.
        booking = ((ServiceRecordActivity)activity).booking;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that onActivityCreated later reads for its own lookups.
        this.rootView = inflater.inflate(R.layout.service_record_info_fragment, container, false);
        booking = ((ServiceRecordActivity)getActivity()).booking;

        stylistSpinner = (StylistSpinner) rootView.findViewById(R.id.stylist_select_spinner);
        serviceDateView = (TextView) rootView.findViewById(R.id.service_date);
        startTimeView = (TextView) rootView.findViewById(R.id.start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.end_time);
        memoInput = (EditText) rootView.findViewById(R.id.memo);
        nameView = (TextView)rootView.findViewById(R.id.name);
        feeView = (TextView)rootView.findViewById(R.id.fee);
        kennelCheckInDateView = (TextView)rootView.findViewById(R.id.kennel_check_in_date);
        kennelCheckInTimeView = (TextView)rootView.findViewById(R.id.kennel_check_in_time);
        kennelCheckOutDateView = (TextView)rootView.findViewById(R.id.kennel_check_out_date);
        kennelCheckOutTimeView = (TextView)rootView.findViewById(R.id.kennel_check_out_time);

        if (AppFlavor.isTapGroom()) {
            rootView.findViewById(R.id.pet_layout).setVisibility(View.VISIBLE);
            petInput = (EditText)rootView.findViewById(R.id.pet);
            // TYPE_NULL keeps the keyboard from opening, so the field acts like a button that
            // opens the pet dialog.
            petInput.setInputType(InputType.TYPE_NULL);
            petInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pet choice is locked outside edit mode.
                    if (! isAddColorVisible()) {
                        return;
                    }
                    // Refetched on every click so that onItemsSelected indexes the same list the
                    // dialog shows; an empty result shows a message instead of the dialog.
                    pets = PetDao.findByCustomerId(customer.getId(), true);
                    if (pets.size() == 0) {
                        showMessage(R.string.msg_no_pet_registered);
                        return;
                    }
                    // The dialog reports back through onItemsSelected.
                    PetHelper.showPetSelection(getActivity(), ServiceRecordInfoFragment.this, pets, selectedPets, booking);
                }
            });
        }

        // service selection
        selectServiceButton = (Button) rootView.findViewById(R.id.select_service);
        serviceLayout = (LinearLayout) rootView.findViewById(R.id.service_layout);

        selectServiceButton.setOnClickListener(serviceClickListener);
        serviceLayout.setOnClickListener(serviceClickListener);

        rootView.findViewById(R.id.vaccination_layout).setVisibility(AppFlavor.isTapGroom() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.vaccination_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one pet is needed; when several are selected, only the first is opened.
                if (selectedPets == null || selectedPets.size() == 0 ) {
                    showMessage(String.format(getString(R.string.msg_common_select), getString(R.string.pet)));
                    return;
                }
                Intent intent = new Intent(getActivity(), PetVaccinationActivity.class);
                intent.putExtra("pet", (Serializable)selectedPets.get(0));
                startActivity(intent);
            }
        });
        return rootView;
    }

    /*
        save
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onActivityCreated restore the booking when the activity's field is null.
        outState.putSerializable("booking", booking);
    }

    /*
        validate
     */
    boolean validateSelection() {
        // At least one color row is required. The label says "color" for AlriRex and "item"
        // otherwise.
        if (!colorAdapter.hasColors()) {
            showMessage(getString(R.string.msg_mandate_common, getString(AppFlavor.isAlriRex() ? R.string.color : R.string.item)));
            return false;
        }
        return true;
    }

    /*
        save
     */
    void save(boolean bookingSync) {
        // color
        ServiceColorDao.deleteByBooking(booking);
        ServiceColor color;
        // The booking's stored colors were deleted just above, so each row is re-inserted from the
        // list; rows with an empty name are skipped, so blank or removed rows are not kept.
        for(ServiceColor tempColor : colors) {
            color = tempColor;
            if (!StringUtil.isEmpty(color.getName())) {
                ServiceColorDao.insert(color);
            }
        }

        // stylist
        WeeklySchedule stylist;

        // Kennel bookings get a placeholder stylist with id -11 and the kennel label in place of
        // the spinner's choice.
        if (!booking.isUnassigned()) {
            stylist = stylistSpinner.getSelectedItem();
        }
        else {
            stylist = new WeeklySchedule();
            stylist.setId(-11);
            stylist.setName(getString(R.string.kennel));
        }
        booking.setStylistId2(stylist.getId());
        booking.setStylist(stylist);

        // Saving always marks the service complete, so the next load opens read-only through
        // setEditMode(!isServiceCompleteFlg()).
        booking.setServiceCompleteFlg(true);

        // memo
        booking.setMemo(memoInput.getText().toString());

        // service menu
        ServiceMenuMaster serviceMaster;
        // The menu list is rebuilt from menuIds; an id whose master ServiceRepository no longer
        // finds is dropped without notice.
        List<BookingServiceMenu> menuList = new ArrayList<BookingServiceMenu>();
        BookingServiceMenu menu;
        for(Integer menuId : menuIds) {
            menu = new BookingServiceMenu();
            serviceMaster = ServiceRepository.findById(menuId);
            if(serviceMaster != null) {
                menu.setServiceMenuMaster(serviceMaster);
                menu.setServiceMenuName(menu.getServiceMenuMaster().getMenu());
                menu.setBookingId(booking.getId());
                menu.setServiceMenuMasterId(menuId);
                menuList.add(menu);
                DebugLog.logDebug("ServiceRecordInfoFragment", "menu checked id : " + menu.getServiceMenuMasterId());
            }
        }
        booking.setServiceMenuList(menuList);

        // update booking
        BookingMgr.update(booking);
        // Shown after the update call returns; a failure there would throw before the toast.
        Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();

        // for tap groom, save the selected pets for the bill
        if(AppFlavor.isTapGroom()) {
            // Runs after the booking update, so the pets are saved against the updated booking.
            PetHelper.savePetsForBill(selectedPets, booking, true);
        }
    }


    /*
        setFee
     */
    void setFee(Double amount) {
        // A null amount shows the not-available text instead of a link.
        DebugLog.logDebug("ServiceRecordInfoFragment", "setting fee : " + ((amount == null) ? "null" : amount));
        if (amount != null) {
            // The whole formatted amount becomes one clickable span; feeView needs
            // LinkMovementMethod, set below, for the span to receive clicks.
            SpannableStringBuilder ssb = new SpannableStringBuilder(StringUtil.formatNumber(amount));
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DebugLog.logDebugFormatted("ServiceRecordInfoFragment", "click %d", booking.getPaymentId());
                    // The payment id is read from the activity's booking at click time, not from
                    // this fragment's field.
                    Invoice invoice = PaymentExtras.findInvoice(((ServiceRecordActivity)getActivity()).booking.getPaymentId());
                    if(invoice != null) {
                        // Unpaid invoices open invoice review from the issue date; paid ones open
                        // payment review from the payment date. In both cases the range is that
                        // date's whole month, keeping its time of day: a date of 14 March 10:30
                        // gives start 1 March 10:30 and end 31 March 10:30.
                        Intent intent = new Intent(getActivity(), invoice.isUnpaid() ? InvoiceReviewActivity.class : PaymentReviewActivity.class);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(invoice.isUnpaid() ? invoice.getInvoiceIssueDate() : invoice.getPaymentDateTime());
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        intent.putExtra("start", calendar.getTime());
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        // selectedId carries the payment id so the review screen can find this
                        // payment within the month range.
                        intent.putExtra("selectedId",((ServiceRecordActivity)getActivity()).booking.getPaymentId());
                        intent.putExtra("end", calendar.getTime());
                        startActivity(intent);
                    }
                    feeView.invalidate();
                }
            }, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeView.setMovementMethod(LinkMovementMethod.getInstance());
            feeView.setText(ssb);
        } else {
            // No payment link is shown when there is no fee.
            feeView.setText(getString(R.string.not_available));
        }
    }

    /**
     * Called from onActivityCreated once colors is loaded; toggles the add-color button and the
     * stylist and memo editability, rebuilds menuIds, and replaces the color adapter.
     */
    void setEditMode(boolean isEdit) {
        addColorButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        ((BaseActivity)getActivity()).setEditable(isEdit, stylistSpinner, memoInput);

        // service menu
        menuIds = new ArrayList<Integer>();
        for(BookingServiceMenu menu : booking.getServiceMenuList()) {
            menuIds.add(menu.getServiceMenuMasterId());
        }
        DebugLog.logDebugFormatted("ServiceRecordInfoFragment", "serviceMenuSize %d", menuIds.size());

        // set selected services
        refreshServiceLayout();

        // service select button only in edit mode with no service chosen
        selectServiceButton.setVisibility((isEdit && booking.getServiceMenuList().size()<=0) ? View.VISIBLE : View.GONE);

        // The adapter is rebuilt on every call so its edit flag matches isEdit; the add-color
        // handler and validateSelection use this instance.
        ServiceColorAdapter adapter = new ServiceColorAdapter(getActivity(), colors, isEdit);
        colorAdapter = adapter;
        hairColorList.setAdapter(adapter);
    }

    /*
        common.ContactSelectDialog.DialogListener
     */
    @Override
    public void onItemsSelected(SparseBooleanArray selected) {
        // Replaces the selection with the checked positions only; for example {0:true, 2:false,
        // 3:true} selects pets 0 and 3.
        selectedPets = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                int pos = selected.keyAt(i);
                DebugLog.logDebugFormatted("ServiceRecordInfoFragment", "selected pos : %d", pos);
                selectedPets.add(pets.get(pos));
            }
        }
        petInput.setText(PetHelper.joinPetNames(selectedPets));
    }

    @Override
    public void onConfirmSelection() {
        // Redraws the service list from menuIds once the service dialog confirms.
        refreshServiceLayout();
    }

    @Override
    public void onCancelSelection() {
    }


}
