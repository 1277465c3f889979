package au.com.alrirex.activity.customer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.data.CustomerMgr;
import app.data.StylistMgr;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.OnlineBooking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.WeeklySchedule;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * Customer list with a search by name or phone and a button for a new customer. Opened with
 * "fromBookingFlg" (booking, checkout, receipt) a tapped or newly registered customer goes back
 * as "customerEntity"; opened with an "onlineBooking" request a tapped or newly registered customer
 * opens the booking screen on a booking made from the request; from the menu a tap opens the
 * customer's details.
 */
public class CustomerSearchActivity extends BaseActivity {

	static final int REQUEST_NEW_CUSTOMER = 1;

	boolean fromBooking;
	OnlineBooking onlineBooking;
	EditText nameInput;
	EditText phoneInput;
	ListView customerList;
	List<Customer> customers;

	@Override
	protected void setupContent() {
		setTitle(R.string.customer_search);
		setContentView(R.layout.customer_search);
		fromBooking = getIntent().getBooleanExtra("fromBookingFlg", false);
		onlineBooking = (OnlineBooking) getIntent().getSerializableExtra("onlineBooking");
		nameInput = (EditText) findViewById(R.id.search_name);
		phoneInput = (EditText) findViewById(R.id.search_phone);
		customerList = (ListView) findViewById(R.id.customer_list);

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		};
		nameInput.addTextChangedListener(watcher);
		phoneInput.addTextChangedListener(watcher);

		customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCustomer(customers.get(position));
			}
		});

		findViewById(R.id.button_new_customer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerSearchActivity.this, CustomerInfoActivity.class);
				intent.putExtra("fromBooking", fromBooking || onlineBooking != null);
				startActivityForResult(intent, REQUEST_NEW_CUSTOMER);
			}
		});
	}

	@Override
	protected void refreshOnResume() {
		super.refreshOnResume();
		search();
	}

	/**
	 * Name and phone filters combine; both empty lists every customer.
	 */
	void search() {
		Customer target = new Customer();
		target.setName(nameInput.getText().toString().trim());
		target.setPhoneNumber(phoneInput.getText().toString().replaceAll("[^0-9+]", ""));
		customers = CustomerMgr.search(target);
		customerList.setAdapter(new ArrayAdapter<Customer>(this, android.R.layout.simple_list_item_1, customers));
	}

	void selectCustomer(Customer customer) {
		if (onlineBooking != null) {
			openOnlineBooking(customer);
		} else if (fromBooking) {
			setResult(RESULT_OK, new Intent().putExtra("customerEntity", customer));
			finish();
		} else {
			Intent intent = new Intent(this, CustomerInfoActivity.class);
			intent.putExtra("customerEntity", customer);
			startActivity(intent);
		}
	}

	/**
	 * The customer's booking for the request (its stylist, or the non-named entry when it names
	 * none, its times, menus and memo), which the booking screen links to the request when saved.
	 */
	void openOnlineBooking(Customer customer) {
		Booking booking = new Booking();
		booking.setCustomer(customer);
		booking.setCustomerId(customer.getId());
		WeeklySchedule stylist = StylistMgr.findById(onlineBooking.getStylistId());
		booking.setStylist(stylist == null ? new WeeklySchedule() : stylist);
		booking.setStylistId2(booking.getStylist().getId());
		booking.setStartDateTime(onlineBooking.getStartTime());
		booking.setEndDateTime(onlineBooking.getEndTime());
		booking.setMemo(onlineBooking.getMemo());
		booking.setOnlineBookingFlg(true);
		List<BookingServiceMenu> menus = new ArrayList<>();
		for (Integer menuId : onlineBooking.getServiceMenuIds()) {
			BookingServiceMenu menu = new BookingServiceMenu();
			menu.setServiceMenuMasterId(menuId);
			menus.add(menu);
		}
		booking.setServiceMenuList(menus);
		Intent intent = new Intent(this, AppointmentActivity.class);
		intent.putExtra("booking", booking);
		intent.putExtra("onlineBooking", onlineBooking);
		startActivity(intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a customer registered from a booking, checkout or online request is taken as if tapped
		if (requestCode == REQUEST_NEW_CUSTOMER && resultCode == RESULT_OK && (fromBooking || onlineBooking != null) && data != null) {
			selectCustomer((Customer) data.getSerializableExtra("customerEntity"));
		}
	}
}
