/*
 * Edits one customer's own fields in a form that reads from, and writes back to, the customer held
 * by the hosting CustomerInfoActivity. onCreateView fills the inputs from that customer and wires
 * the referrer field and the delete and save buttons. The referrer field opens a customer search;
 * its result arrives in onActivityResult and is held in referralCustomerId until save copies it
 * onto the customer. save either registers a new customer and replaces the activity's customer
 * with the stored one, or updates the existing one. Deleting asks for confirmation first and then
 * closes the activity.
 */
package au.com.alrirex.activity.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.data.BookingMgr;
import app.data.CustomerMgr;

import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;
import dialog.AlertDialogBuilder;
import net.tapnail.R;

/**
 * The customer's own data (name, phones, e-mail, birthday, address, memo, alert, referrer):
 * registers a new customer or updates the one shown by CustomerInfoActivity, and deletes it.
 */
public class InformationFragment extends BaseFragment {

	/**
	 * Request code that tells the referrer search's result apart in onActivityResult.
	 */
	private static final int REQUEST_REFERRAL = 1;

	private EditText nameInput, aliasInput, phoneInput, phone2Input, emailInput, birthdayInput,
			addressInput, zipInput, memoInput, alertInput, referralInput;
	/** The customer who referred this one (REFERRAL_CUSTOMER_ID), picked from the customer search. */
	private Integer referralCustomerId;

	/**
	 * Removes the customer with all of its bookings (and their photos and services).
	 */
	public static void deleteCustomer(Customer customer) {
		BookingMgr.deleteByCustomer(customer);
		CustomerMgr.delete(customer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.customer_information, container, false);
		nameInput = (EditText) rootView.findViewById(R.id.name);
		aliasInput = (EditText) rootView.findViewById(R.id.alias_name);
		phoneInput = (EditText) rootView.findViewById(R.id.phone);
		phone2Input = (EditText) rootView.findViewById(R.id.phone2);
		emailInput = (EditText) rootView.findViewById(R.id.email);
		birthdayInput = (EditText) rootView.findViewById(R.id.birthday);
		addressInput = (EditText) rootView.findViewById(R.id.address);
		zipInput = (EditText) rootView.findViewById(R.id.zip_code);
		memoInput = (EditText) rootView.findViewById(R.id.memo);
		alertInput = (EditText) rootView.findViewById(R.id.alert);
		referralInput = (EditText) rootView.findViewById(R.id.referral_customer);
		// Tapping the referrer field opens the customer search; with REQUEST_REFERRAL the picked
		// customer comes back to onActivityResult below under "customerEntity".
		referralInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomerSearchActivity.class);
				intent.putExtra("fromBookingFlg", true);
				startActivityForResult(intent, REQUEST_REFERRAL);
			}
		});

		// Null when a new customer is being registered; the inputs then stay empty.
		Customer customer = getCustomer();
		if (customer != null) {
			nameInput.setText(customer.getName());
			aliasInput.setText(customer.getAliasName());
			phoneInput.setText(customer.getPhoneNumber());
			phone2Input.setText(customer.getPhoneNumber2());
			emailInput.setText(customer.getEmail());
			// A missing birthday shows as empty text; save turns the text back into a date with
			// parseDate.
			birthdayInput.setText(customer.getBirthday() == null ? "" : StringUtil.formatDate(customer.getBirthday()));
			addressInput.setText(customer.getAddress());
			zipInput.setText(customer.getZipCode());
			memoInput.setText(customer.getMemo());
			alertInput.setText(customer.getAlert());
			referralInput.setText(customer.getReferralCustomerName());
			// Kept so that saving without touching the referrer field writes the same referrer
			// back.
			referralCustomerId = customer.getReferralCustomerId();
		}
		View deleteButton = rootView.findViewById(R.id.button_delete);
		// A customer that is null or has no id yet is not stored, so there is nothing to delete;
		// save shows the button once the customer is stored.
		deleteButton.setVisibility(customer == null || customer.getId() == null ? View.GONE : View.VISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
		rootView.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		return rootView;
	}

	/**
	 * Assumes the host is always CustomerInfoActivity; any other host fails on the cast.
	 */
	private Customer getCustomer() {
		return ((CustomerInfoActivity) getActivity()).customer;
	}

	/**
	 * A name is required. A new customer is registered; opened from a booking or checkout the
	 * screen then returns it as "customerEntity".
	 */
	void save() {
		// Only the name is trimmed, for the required check and for storing; the other fields are
		// stored as typed.
		String name = nameInput.getText().toString().trim();
		if (name.isEmpty()) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
			return;
		}
		CustomerInfoActivity activity = (CustomerInfoActivity) getActivity();
		// A customer object without an id also counts as new, so it gets registered, not updated.
		boolean isNew = activity.customer == null || activity.customer.getId() == null;
		Customer customer = isNew ? new Customer() : activity.customer;
		customer.setName(name);
		customer.setAliasName(aliasInput.getText().toString());
		customer.setPhoneNumber(phoneInput.getText().toString());
		customer.setPhoneNumber2(phone2Input.getText().toString());
		customer.setEmail(emailInput.getText().toString());
		customer.setBirthday(StringUtil.parseDate(birthdayInput.getText().toString()));
		customer.setAddress(addressInput.getText().toString());
		customer.setZipCode(zipInput.getText().toString());
		customer.setMemo(memoInput.getText().toString());
		customer.setAlert(alertInput.getText().toString());
		customer.setReferralCustomerId(referralCustomerId);
		if (isNew) {
			// The registered customer replaces the activity's copy, so a second save on this
			// screen updates it instead of registering it again.
			activity.customer = CustomerMgr.register(customer);
		} else {
			CustomerMgr.update(customer);
		}
		// Only a newly registered customer, opened from a booking, is returned and closes the
		// screen; edits of an existing customer stay on screen.
		if (isNew && activity.fromBooking) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("customerEntity", activity.customer));
			activity.finish();
			return;
		}
		showMessage(getString(R.string.msg_saved));
		// The customer is stored now, so deleting becomes possible.
		rootView.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search left with back gives no data, so the referrer stays as it was; the result code
		// itself is not checked.
		if (requestCode == REQUEST_REFERRAL && data != null) {
			Customer referrer = (Customer) data.getSerializableExtra("customerEntity");
			referralCustomerId = referrer.getId();
			referralInput.setText(referrer.getName());
		}
	}

	private void confirmDelete() {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setTitle(R.string.confirmation);
		builder.setMessage(R.string.msg_confirm_delete);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the activity's current customer with its bookings, then closes the
				// screen because the customer no longer exists.
				deleteCustomer(getCustomer());
				getActivity().finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
}
