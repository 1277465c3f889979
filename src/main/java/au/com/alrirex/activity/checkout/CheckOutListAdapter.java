/*
 * Backs a swipeable checkout list in which each row shows one SaleItem (a Booking, a Payment, or
 * any other item treated as an Adjustment) with editable price, quantity, discount, discount rate,
 * tip and tax-rate fields, plus refund fields when built in refund mode. addItem and addItems fill
 * the shared items list. Field edits go through TextWatchers that write the parsed values back
 * into the item and then call updateTotals, which reapplies any whole-sale discount through
 * applyDiscounts and rewrites the five summary views given to the constructor. Each watcher is
 * kept in its EditText's tag so bindView can detach it when the row view is bound again.
 */
package au.com.alrirex.activity.checkout;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.TaxRateSpinner;

import com.daimajia.swipe.SwipeLayout;

import adapter.SwipeRowAdapter;

import app.data.GiftVoucherRedemptionStore;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.PriceCalculator;
import app.support.ServiceRepository;

import java.util.ArrayList;
import java.util.List;

import ui.ConfirmHelper;

import net.tapnail.R;

/**
 * Rows are reused: bindView must reset every view it touches, because a recycled view may still
 * hold the previous item's values, visibility and watchers.
 */
public class CheckOutListAdapter extends SwipeRowAdapter {

	private static final String TAG = "CheckOutListAdapter";

	private final LayoutInflater inflater;
	/**
	 * Assigned only in the constructor. When true, rows disable normal editing and show refund
	 * fields, and updateTotals extracts tax from the amounts instead of adding it on top.
	 */
	private boolean refundMode;
	private final CheckOutActivity activity;

	/**
	 * Set by removeBooking and never cleared here, so after any booking removal addItem resets
	 * every new item's amount to its base price.
	 */
	private boolean recalcRequired = false;
	/**
	 * The list behind the adapter; getItems returns this same object, so a caller that changes it
	 * changes what the rows show.
	 */
	private final List<SaleItem> items = new ArrayList<SaleItem>();
	/**
	 * The five summary views are written only by updateTotals.
	 */
	private final TextView totalView;
	private final TextView taxView;
	private final TextView discountView;
	private final TextView subtotalView;

	private final TextView netView;

	/**
	 * The context is cast to CheckOutActivity, so any other Context throws a ClassCastException
	 * here.
	 */
	CheckOutListAdapter(Context context,TextView totalView,TextView subtotalView,TextView taxView,TextView discountView,TextView netView, boolean refundMode) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.totalView = totalView;
		this.taxView = taxView;
		this.activity = (CheckOutActivity)context;
		this.discountView = discountView;
		this.netView = netView;
		this.refundMode = refundMode;
		this.subtotalView = subtotalView;
	}


	/**
	 * Runs only when the whole-sale discount mode is chosen. It rebuilds each item's amount from
	 * getDiscount() plus getAmount(), takes a share of the activity's discount value, stores
	 * amount minus that share with setAmount, and stores the share with setTaxAmount. In percent
	 * mode, an amount of 50 with a value of 10 gives a share of 5 and a new amount of 45.
	 */
	private void applyDiscounts() {
		if (isIndividualDiscount()) return;
		double tmpDiscount = activity.getDiscountValue();

		DebugLog.logDebug(TAG, "applyDiscountAll");

		for (SaleItem saleItem: items) {
			// A null getAmount() counts as 0.
			double amount = saleItem.getDiscount() + (saleItem.getAmount()==null ? 0 : saleItem.getAmount());
			double discount = 0d;
			if (AppPreferences.getCheckoutTotalDiscountUnit() == AppConstants.DISCOUNT_UNIT_PERCENT) {
				discount = PriceCalculator.round(amount * tmpDiscount / 100d);
			}
			else {
				// fixed total discount is spread over the items in list order
				discount = (tmpDiscount >= amount)?amount:tmpDiscount;
				tmpDiscount -= discount;
			}
			saleItem.setAmount(amount - discount);
			saleItem.setTaxAmount(discount);
		}
	}

	/**
	 * Compares rates with exact double equality, so 10.0 matches only 10.0. On a match the spinner
	 * item is selected by its id. Otherwise a new RateType carrying just that rate is added to the
	 * spinner. targetRate must be non-null because it is unboxed.
	 */
	private void selectTaxRate(TaxRateSpinner taxRateSpinner, Double targetRate){
		boolean flag = false;

		for (RateType mitem : ServiceRepository.getTaxRates()) {
			DebugLog.logDebugFormatted(TAG, "looking for taxRate %f %f", targetRate, mitem.getRate());
			if (targetRate.doubleValue() == mitem.getRate().doubleValue()) {
				taxRateSpinner.selectById(mitem.getId());
				flag = true;
				break;
			}
		}

		if (!flag) {
			RateType rateType = new RateType();
			rateType.setRate(targetRate);
			taxRateSpinner.addTaxRate(rateType);

		}

	}


	/**
	 * Turns on select-all-on-focus so typing replaces the shown value. It also detaches the
	 * watcher that bindView stored in each field's tag, so a recycled row stops writing into the
	 * item it showed before. The tag itself is left in place and is overwritten when the new
	 * watcher is attached.
	 */
	private void prepareEditTexts(EditText... editTexts) {

		for (EditText editText : editTexts) {
			editText.setSelectAllOnFocus(true);
			// clear all watchers
			if (editText.getTag() != null && editText.getTag() instanceof TextWatcher) {
				TextWatcher textWatcher = (TextWatcher) editText.getTag();
				if (null != textWatcher) {
					editText.removeTextChangedListener(textWatcher);
				}
			}
		}
	}

	/* occasionally discountType is null */
	private boolean isIndividualDiscount() {
		// A missing radio group counts as individual mode, so per-item discount editing is the
		// fallback whenever the activity has no group.
		DebugLog.logDebugFormatted(TAG, "isDiscountTypeIndividual %b", activity.discountTypeGroup == null);
		return activity.discountTypeGroup == null || activity.discountTypeGroup.getCheckedButtonId() == net.tapnail.R.id.discount_individual;
	}

	/**
	 * Inflates without attaching to the parent; all item content is filled in by bindView.
	 */
	@Override
	public View newView(int position, ViewGroup parent) {
		// get view by inflator
		return inflater.inflate(net.tapnail.R.layout.check_out_list_record, parent, false);
	}

	/**
	 * One instance per editable field. primaryField is the field being watched and tells
	 * refreshItem which value the user changed; the other four fields and the item are the same
	 * for all four watchers of a row.
	 */
	private class ItemTextWatcher implements TextWatcher {

		private final EditText primaryField;
		private final EditText priceField;
		private final EditText quantityField;
		private final EditText discountField;
		private final EditText discountRateField;
		String previousText;
		SaleItem item;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// This snapshot lets afterTextChanged ignore events in which the text ends up
			// identical, for example setText with the same value.
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (previousText.equals(s.toString())) return; // do not do anything unless the text is different
			DebugLog.logDebugFormatted(TAG, "item edittext changed %s to %s", previousText, s.toString());

			refreshItem(primaryField,priceField,quantityField,discountField, discountRateField,item);
		}
		private ItemTextWatcher(EditText primaryField,EditText priceField,EditText quantityField, EditText discountField, EditText discountRateField, SaleItem item) {
			this.primaryField = primaryField;
			this.priceField = priceField;
			this.quantityField = quantityField;
			this.discountField = discountField;
			this.discountRateField = discountRateField;
			this.item = item;
		}
	};

	/**
	 * Parses all four fields, treating a null result as 0, then recomputes price and discount
	 * according to which field was edited. It stores the net amount, the discount and the quantity
	 * in the item, copies the derived values into the other fields, and updates the totals.
	 * Example: on the discount-rate field, a price of 80 and a rate of 25 give a discount of 20
	 * and an amount of 60.
	 */
	private void refreshItem(EditText primaryField,EditText priceField,EditText quantityField,EditText discountField, EditText discountRateField, SaleItem item) {


		DebugLog.logDebug(TAG, "refresh item");
		Integer quantity = StringUtil.parseIntInput(quantityField);
		Double price = StringUtil.parseDoubleInput(priceField);
		Double discount = StringUtil.parseDoubleInput(discountField);
		Double discountRate = StringUtil.parseDoubleInput(discountRateField);
		if (null == quantity) quantity = 0;
		if (null == price) price = 0d;
		if (null == discount) discount = 0d;
		if (null == discountRate) discountRate = 0d;

		// recalculate price and discount depending on the edited field
		if (primaryField.getId() == R.id.quantity) {
			// Only a Payment re-prices on a quantity change: a goods price of 12.5 and a quantity
			// of 3 give 37.5. In individual mode the discount becomes null, so both discount
			// fields are cleared below.
			if (item instanceof Payment) {
				// update price on qty change
				double unitprice = ((Payment) item).getGoods().getPrice();
				price = quantity * unitprice;
				if (isIndividualDiscount()) {
					discount = null;
				}
			}
		}
		else if (primaryField.getId() == R.id.price){
			if (isIndividualDiscount()) {
				// update discount(rate) with price
				discount = null;
			} else {
				// In whole-sale percent mode the discount follows the new price. For example, a
				// price of 40 at 10 percent gives a discount of 4.
				if (AppPreferences.getCheckoutTotalDiscountUnit() == AppConstants.DISCOUNT_UNIT_PERCENT) {
					discount = PriceCalculator.round(price * activity.getDiscountValue() / 100d);
				}
			}
		}
		else if (primaryField.getId() == R.id.discount_rate) {
			// update discount with discount rate
			discount = price * discountRate / 100d;
		}
		// A null discount counts as 0 in the amount but is still stored as null through
		// setTaxAmount.
		Double total = PriceCalculator.round(price);
		discount = PriceCalculator.round(discount);
		item.setAmount(total - (discount == null ? 0 : discount));
		item.setTaxAmount(discount);
		item.setQuantity(quantity);


		// refresh screen except what we just edited (to allow error input)
		if (primaryField.getId() != R.id.price && !priceField.hasFocus()) {
			priceField.setText(StringUtil.formatNumber(total));
		}
		if (discount != null){
			if (primaryField.getId() != R.id.discount_value && !discountField.hasFocus()) {
				discountField.setText(StringUtil.formatNumber(discount));
			}
			if (primaryField.getId() != R.id.discount_rate && !discountRateField.hasFocus()) {
				// A discount of 20 on a total of 80 shows 25.00; a zero total shows 0 rather than
				// dividing by zero.
				discountRateField.setText(StringUtil.formatTwoDecimals(total == 0d ? 0d : discount / total * 100d));
			}
		}
		else{
			// item discount is null. either value fields are empty
			if (primaryField.getId() != R.id.discount_value) {
				discountField.setText("");
			}
			if (primaryField.getId() != R.id.discount_rate) {
				discountRateField.setText("");
			}
		}


		// update totals
		updateTotals(false);
	}

	/**
	 * Runs in a fixed order: detach old watchers, reset texts and visibility, configure the row by
	 * item type, fill in the values, then attach new watchers. Because the watchers come last, the
	 * setText calls that fill the values do not trigger refreshItem.
	 */
	@Override
	public void bindView(final int position, final View v) {
		ConfirmHelper.applyStyle(v);
		v.setPadding(0, 15, 0, 15);

		// Initialize views
		TextView goodsNameView = (TextView)v.findViewById(R.id.goods_name);
		TextView customerNameView = (TextView)v.findViewById(R.id.customer_name);

		EditText quantityField = (EditText)v.findViewById(R.id.quantity);
		EditText priceField = (EditText)v.findViewById(R.id.price);
		EditText discountField = (EditText)v.findViewById(R.id.discount_value);
		EditText discountRateField = (EditText)v.findViewById(R.id.discount_rate);
		EditText priceRefundField = (EditText)v.findViewById(R.id.refund_price);
		EditText quantityRefundField = (EditText)v.findViewById(R.id.refund_quantity);
		EditText tipRefundField = (EditText)v.findViewById(R.id.tip_refund);
		EditText tipField = (EditText)v.findViewById(R.id.tip);

		/* remove all watchers */
		prepareEditTexts(priceField, quantityField, discountField, discountRateField, tipField,
				quantityRefundField, priceRefundField, tipRefundField);

		// initially set discount_rate view according to the checked radio button for discount.
		LinearLayout discountRateLayout = (LinearLayout)v.findViewById(R.id.discount_rate_layout);
		// In whole-sale mode the discount field is read-only because applyDiscounts supplies its
		// value.
		discountRateLayout.setVisibility(isIndividualDiscount() ? View.VISIBLE : View.GONE);
		discountField.setEnabled(isIndividualDiscount());

		// set taxRate
		TaxRateSpinner taxRateSpinner = (TaxRateSpinner)v.findViewById(R.id.tax_rate_spinner);
		LinearLayout tax_ll = (LinearLayout)taxRateSpinner.getParent();
		// Reset to visible because an Adjustment row hides this layout and the view may be reused.
		tax_ll.setVisibility(View.VISIBLE);



		// Bind data with views
		discountField.setText("");
		discountRateField.setText("");
		tipField.setText("");
		ConfirmHelper.setupNumberInput(priceField);
		ConfirmHelper.setupNumberInput(discountRateField);
		ConfirmHelper.setupNumberInput(discountField);
		ConfirmHelper.setupNumberInput(tipField);

		final SaleItem item = items.get(position);

		// Refund rows cannot be swiped away or edited; only the refund fields accept input.
		if (refundMode) {
	    	// disable all edit
	    	SwipeLayout sLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
	    	sLayout.setSwipeEnabled(false);
			priceField.setEnabled(false);
			quantityField.setEnabled(false);
			discountField.setEnabled(false);
			discountRateField.setEnabled(false);
			taxRateSpinner.setEnabled(false);
			tipField.setEnabled(false);
		}

		// show layouts for refund mode
		v.findViewById(R.id.refund_layout).setVisibility(refundMode && !(item instanceof Adjustment) ?View.VISIBLE:View.GONE);
		v.findViewById(R.id.tip_refund_layout).setVisibility(refundMode ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.tax_layout).setVisibility(refundMode ? View.INVISIBLE : View.VISIBLE);
		v.findViewById(R.id.discount_layout).setVisibility(refundMode ? View.GONE : View.VISIBLE);
		if (item instanceof Booking) {
			v.findViewById(R.id.ServiceLayout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.GoodsLayout).setVisibility(View.GONE);
			Booking booking = (Booking)item;
			customerNameView.setText(booking.getCustomer().getName());

			// set stylist and date/time
			TextView stylistView = (TextView)v.findViewById(R.id.stylist);
			TextView stylistLabel = (TextView)v.findViewById(R.id.stylist_label);
			// A booking with an assigned stylist shows the stylist and appointment times; an
			// unassigned booking shows the kennel label with check-in and check-out date-times.
			if (!booking.isUnassigned()) {
				stylistView.setText(booking.getStylist().getName());
				stylistLabel.setText(activity.getString(R.string.stylist));
				stylistView.setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.date)).setText(StringUtil.formatDate(booking.getStartDateTime()));
				((TextView)v.findViewById(R.id.start)).setText(StringUtil.formatTime(booking.getStartDateTime()));
				((TextView)v.findViewById(R.id.end)).setText(StringUtil.formatTime(booking.getEndDateTime()));
				v.findViewById(R.id.appointment_time_layout).setVisibility(View.VISIBLE);
				v.findViewById(R.id.kennel_time_layout).setVisibility(View.GONE);
			} else {
				stylistLabel.setText(activity.getString(R.string.kennel_pet_hotel));
				stylistView.setVisibility(View.GONE);
				((TextView)v.findViewById(R.id.kennel_check_in)).setText(StringUtil.formatDateTime(booking.getStartDateTime()));
				((TextView)v.findViewById(R.id.kennel_check_out)).setText(StringUtil.formatDateTime(booking.getEndDateTime()));
				v.findViewById(R.id.appointment_time_layout).setVisibility(View.GONE);
				v.findViewById(R.id.kennel_time_layout).setVisibility(View.VISIBLE);
			}

			// set services menu
			((TextView)v.findViewById(R.id.service_menu)).setText(booking.describeServices(false));

			// hide quantity & refund quantity view
			v.findViewById(R.id.layout_quantity).setVisibility(View.INVISIBLE); // INVISIBLE = for padding.
			v.findViewById(R.id.layout_refund_quantity).setVisibility(View.GONE);
			v.findViewById(R.id.refund_dummy).setVisibility(View.GONE);

			// The tip row is hidden only when tips are turned off and the booking has no tip, so
			// an existing tip is still shown when tips are off.
			if (!AppPreferences.isTipEnabled() && booking.getTip() == null) {
				v.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
				double tip = booking.getTip()==null ? 0d : booking.getTip();
				double refundTip =  booking.getRefundTip()==null ? 0d : booking.getRefundTip();
				// if refundMode, set text and listener
				if (refundMode) {
					tipRefundField.setText(StringUtil.formatNumber(refundTip));
					TextWatcher refundWatcher = new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							Double tips = ((Booking) item).getTip() == null ? 0 : ((Booking) item).getTip();
							Double refundTips = ((Booking) item).getRefundTip() == null ? 0 : ((Booking) item).getRefundTip();
							Double totalTips = tips + refundTips;
							((Booking) item).setRefundTip(PriceCalculator.round(StringUtil.parseDoubleInput(tipRefundField)));
							((Booking) item).setTip(PriceCalculator.round(totalTips - ((Booking) item).getRefundTip()));
							updateTotals(false);
						}
					};
					tipRefundField.addTextChangedListener(refundWatcher);
					tipRefundField.setTag(refundWatcher);
				}
				// Shows tip plus refund tip. The watcher below stores the parsed text as the tip,
				// which may be null when the field is empty.
				tipField.setText(StringUtil.formatNumber(tip + refundTip));
				TextWatcher tipWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						((Booking) item).setTip(StringUtil.parseDoubleInput(tipField));
						updateTotals(false);
					}
				};
				tipField.addTextChangedListener(tipWatcher);
				tipField.setTag(tipWatcher);
			}

			// Passes getUnitPrice() as the rate to select, so it must be non-null.
			selectTaxRate(taxRateSpinner, item.getUnitPrice());

            Button editButton = v.findViewById(R.id.edit_booking_button);
			Button rebookButton = v.findViewById(R.id.rebook_button);

            editButton.setVisibility(((Booking)item).getId() != null ? View.VISIBLE : View.GONE);
            editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("booking", (Booking)item);
					intent.putExtra("fromCheckoutFlg", true);
					intent.setClass(activity, AppointmentActivity.class);
					// The result returns to CheckOutActivity's onActivityResult with request code
					// 6.
					activity.startActivityForResult(intent, 6);
				}
			});

            rebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The new schedule screen receives only the booking id, not the booking
                    // object.
                    intent.putExtra("intent.rebook.base", ((Booking)item).getId());
                    intent.putExtra("rebookFlg", true);
                    intent.setClass(activity, ScheduleActivity.class);
                    activity.startActivity(intent);
                }
            });
			if (refundMode) {
				editButton.setVisibility(View.GONE);
			}
			rebookButton.setVisibility(editButton.getVisibility());

		}
		else if (item instanceof Payment) {
			v.findViewById(R.id.ServiceLayout).setVisibility(View.GONE);
			v.findViewById(R.id.GoodsLayout).setVisibility(View.VISIBLE);
			goodsNameView.setText(((Payment)item).getGoods().getName());

			// hide tip
			v.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			v.findViewById(R.id.layout_quantity).setVisibility(View.VISIBLE);

			// set taxrate for display and edit
			selectTaxRate(taxRateSpinner, item.getUnitPrice());

			// The refund quantity watcher recomputes the values from the sum of getStylistId() and
			// getQuantity() taken before the edit, then refreshes the totals without rebinding.
			if (refundMode) {
				quantityRefundField.setText(item.getQuantity().toString());
				final SaleItem refundItem = item;
				TextWatcher qtyWatcher = new TextWatcher() {
					String previousText;
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						previousText = s.toString();

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// nop
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (previousText.equals(s.toString())) return;

						DebugLog.logDebugFormatted(TAG, "refund qty focus release : %s", quantityRefundField.getText());
						Integer totalQty = refundItem.getStylistId() + refundItem.getQuantity();
						refundItem.setStylistId(StringUtil.parseIntInput(quantityRefundField));
						refundItem.setQuantity(totalQty - refundItem.getQuantity());
						DebugLog.logDebugFormatted(TAG, "refund qty focus release : %s %d", quantityRefundField.getText(), refundItem.getQuantity());
						// update totals
						updateTotals(false);
					}
				};

				quantityRefundField.addTextChangedListener(qtyWatcher);
				quantityRefundField.setTag(qtyWatcher);
			}
		}
		else {
			v.findViewById(R.id.ServiceLayout).setVisibility(View.GONE);
			v.findViewById(R.id.GoodsLayout).setVisibility(View.VISIBLE);
			goodsNameView.setText(((Adjustment)item).getVoucher().getName());

			// hide tip
			v.findViewById(R.id.tip_layout).setVisibility(View.GONE);

			// hide quantity
			v.findViewById(R.id.layout_quantity).setVisibility(View.INVISIBLE);
			tax_ll.setVisibility(View.GONE);
		}

		// In refund mode the amount term counts as 0, so the price shows only getDiscount() plus
		// the tax amount. For example, 2, 40 and 8 show 50 normally and 10 in refund mode.
		// getDiscount() must be non-null.
		double amount = (item.getAmount() == null || refundMode) ? 0 : item.getAmount();
		double tax = item.getTaxAmount() == null ? 0 : item.getTaxAmount();
		Double total = item.getDiscount() + amount + tax; // amount + tax + discount
		priceField.setText(StringUtil.formatNumber(total));
		// Shows getStylistId() plus getQuantity(); both must be non-null.
		quantityField.setText(StringUtil.integerToString(item.getStylistId() + item.getQuantity()));

		// set refund price tag
		if (refundMode) {
			Double refundPrice = item.getTaxAmount();
			priceRefundField.setText(StringUtil.formatNumber(refundPrice));
			final SaleItem refundItem = item;
			// Like the other refund watchers, it runs only when the text really changes, and it
			// ends with updateTotals(false).
			TextWatcher priceWatcher = new TextWatcher() {
				String previousText;
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					previousText = s.toString();
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (previousText.equals(s.toString())) return;
					DebugLog.logDebugFormatted(TAG, "refund price focus release : %s", priceRefundField.getText());
					Double totalPrice = refundItem.getDiscount() + refundItem.getTaxAmount();
					refundItem.setUnitPrice(PriceCalculator.round(StringUtil.parseDoubleInput(priceRefundField)));
					refundItem.setAmount(PriceCalculator.round(totalPrice - refundItem.getTaxAmount()));
					DebugLog.logDebugFormatted(TAG, "refund price focus release : %s %f", priceRefundField.getText(), refundItem.getTaxAmount());
					updateTotals(false);
				}
			};
			priceRefundField.addTextChangedListener(priceWatcher);
			priceRefundField.setTag(priceWatcher);
		}

		// An amount of 45 on a total of 50 shows a rate of 90.00; a zero total shows 0.
		discountField.setText(StringUtil.formatTwoDecimals(item.getAmount()));
		if (item.getAmount() != null) {
			discountRateField.setText(StringUtil.formatTwoDecimals(total == 0d ? 0d : item.getAmount() / total * 100d));
		}

		// add TextChangedListener
		TextWatcher priceTextWatcher = new ItemTextWatcher(priceField, priceField, quantityField, discountField, discountRateField, item);
		priceField.addTextChangedListener(priceTextWatcher);
		priceField.setTag(priceTextWatcher);

		TextWatcher quantityTextWatcher = new ItemTextWatcher(quantityField, priceField, quantityField, discountField, discountRateField, item);
		quantityField.addTextChangedListener(quantityTextWatcher);
		quantityField.setTag(quantityTextWatcher);

		TextWatcher discountTextWatcher = new ItemTextWatcher(discountField, priceField, quantityField, discountField, discountRateField, item);
		discountField.addTextChangedListener(discountTextWatcher);
		discountField.setTag(discountTextWatcher);

		TextWatcher discountRateTextWatcher = new ItemTextWatcher(discountRateField, priceField, quantityField, discountField, discountRateField, item);
		discountRateField.addTextChangedListener(discountRateTextWatcher);
		discountRateField.setTag(discountRateTextWatcher);

		// set swipe (remove) listener
		v.findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// gift vouchers that were already redeemed cannot be removed
				if(item instanceof Adjustment && ((Adjustment)item).getId() != null && GiftVoucherRedemptionStore.findByVoucherId(((Adjustment)item).getId()).size() > 0) {
					activity.showMessage(activity.getString(R.string.msg_voucher_already_redeemed));
				}
				else {
					items.remove(position);

					Animation slideOutAnim = AnimationUtils.loadAnimation(activity,R.anim.slide_out_left);
					slideOutAnim.setDuration(500);
					v.startAnimation(slideOutAnim);

					closeAllItems();
					refreshTotals();
					// check for payer. refresh view if deleted.
					if (item instanceof Booking && ((Booking)item).getCustomerId().equals(activity.payerId)) {
						String findString = "";
						Integer foundId = null;
						for (SaleItem temp : items) {
							if (temp instanceof Booking) {
								Booking temp2 = (Booking)temp;
								if (!temp2.getCustomerId().equals(activity.payerId)) {
									findString = temp2.getCustomer().getName();
									foundId =  temp2.getCustomerId();
									break;
								}
							}
						}
						activity.payerInput.setText(findString);
						activity.payerId = foundId;
					}
				}
			}
		});

		// set taxratespinner listener
		taxRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the chosen RateType's rate with setDiscount and then rebinds through
				// refreshTotals.
				item.setDiscount(((RateType) taxRateSpinner.getItemAtPosition(position)).getRate());
				DebugLog.logDebugFormatted(TAG, "taxRate set to %f%%", item.getUnitPrice());
				refreshTotals();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Sets default values, appends the item and refreshes the totals. A Payment whose goods id
	 * matches an existing Payment is merged instead of added: the existing item gets setQuantity
	 * of its getStylistId() plus one and an amount of getStylistId() times the goods price, and
	 * the passed item is dropped.
	 */
	void addItem(SaleItem saleItem) {
		double yen = 0;

		Double taxRate = saleItem.getUnitPrice();

		if(saleItem instanceof Payment) {
			DebugLog.logDebugFormatted("CheckOutListAdapter", "tax rate %f", saleItem.getUnitPrice());
			// check if item currently in list
			for (SaleItem i : items) {
				if (i instanceof Payment && ((Payment) i).getGoodsId().equals(((Payment) saleItem).getGoodsId())) {
					// add quantity
					i.setQuantity(i.getStylistId() + 1);
					DebugLog.logDebugFormatted(TAG, "adding quantity %d", i.getStylistId());
					i.setAmount(i.getStylistId() * ((Payment) i).getGoods().getPrice());
					i.setTaxAmount(null);
					refreshTotals();
					return;
				}
			}
			// not in list, add

			if (taxRate == null) saleItem.setDiscount(((Payment) saleItem).getGoods().getTaxRate().getRate());
			yen = ((Payment)saleItem).getGoods().getPrice();
		}
		else if(saleItem instanceof Booking) {
			if (taxRate == null) saleItem.setDiscount(ServiceRepository.getDefaultTaxRate().getRate());
			yen = ((Booking)saleItem).getServiceTotal();
		}
		else if(saleItem instanceof Adjustment) {
			yen = ((Adjustment)saleItem).getVoucher().getPrice().doubleValue();
		}

		// yen is the base price: the goods price, the booking's service total or the voucher
		// price, and 0 for any other type. A booking with a service total of 85 starts with an
		// amount of 85.
		if (saleItem.getDiscount() == null || recalcRequired) saleItem.setAmount(yen);
		// Items without a getStylistId() value get setQuantity(1).
		if (saleItem.getStylistId() == null) saleItem.setQuantity(1);
		items.add(saleItem);
		refreshTotals();
	}

	/**
	 * Each item goes through addItem, so duplicate goods merge and the totals refresh once per
	 * item.
	 */
	void addItems(List<? extends SaleItem> list) {
		for (SaleItem saleItem : list) {
			addItem(saleItem);
		}
	}

	public void clear() {
		items.clear();
		refreshTotals();
	}

	@Override
	public SaleItem getItem(int position) {
		return items.get(position);
	}

    /**
     * Ids are positions, so an item's id changes when an earlier row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_layout;
	}

    public List<SaleItem> getItems(){
    	return items;
    }

    /**
     * True for an empty list; false as soon as any item lacks getDiscount() or getStylistId().
     */
    boolean allItemsComplete() {
        for (SaleItem item : items) {
            if (item.getDiscount() == null || item.getStylistId() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for an empty list. getDiscount, getTaxAmount, getQuantity, getStylistId and, for
     * bookings, getRefundTip are unboxed, so they must be non-null; a null tip counts as 0.
     */
    boolean allItemsValid() {
    	for (SaleItem item : items) {
            if (item.getDiscount() < 0 || item.getTaxAmount() < 0) {
                DebugLog.logDebugFormatted(TAG, "price not valid : %f %f", item.getDiscount(), item.getTaxAmount());
                return false;
            }
            if (item instanceof Booking && (((Booking)item).getTip()==null?0:((Booking)item).getTip())<0 ||
                    item instanceof Booking && ((Booking) item).getRefundTip()<0) {
                return false;
            }
            if ((item.getQuantity() < 0) || (item.getStylistId() < 0)) {
    			DebugLog.logDebugFormatted(TAG, "quantity not valid : %d %d", item.getQuantity(), item.getStylistId());
            	return false;
            }
    	}
    	return true;
    }

    /**
     * Matches on a non-null booking id and removes only the first match. The break exits the
     * for-each right after the removal, which avoids a ConcurrentModificationException. It neither
     * refreshes the totals nor notifies the list.
     */
    void removeBooking(Booking booking) {
    	for (SaleItem saleItem : items) {
    		if (saleItem instanceof Booking) {
    			Booking booking2 = (Booking) saleItem;
    			if (booking2.getId() != null && booking2.getId().equals(booking.getId())) {
    				items.remove(saleItem);
    				recalcRequired = true;
    				break;
    			}
    		}
    	}
    }

    /**
     * The variant used when rows must be rebound; watchers call updateTotals(false) instead.
     */
    void refreshTotals() {
    	updateTotals(true);
    }



    /**
     * Reapplies the whole-sale discount, then sums the items. The total gets getDiscount() plus
     * the item's tax amount, or 0 when getDiscount() is null; the discount gets the tax amount;
     * tips add to the total, and refund tips add to both. Tax is extracted in inclusive or refund
     * mode and added on top otherwise. Example in inclusive mode: a total of 110 plus a tip of 5
     * shows 115, with a discount of 10 giving a net of 105.
     */
    void updateTotals(boolean refreshFlag) {

    	applyDiscounts();
    	if (refreshFlag) notifyDataSetChanged(); // update screen

    	DebugLog.logDebug(TAG, "called setTotal");
        double total = 0d;
        double tax = 0d;
		double discount = 0d;
        for (SaleItem saleItem : items) {
			Double taxRate = saleItem.getUnitPrice();
			double itemTax = saleItem.getTaxAmount() == null ? 0 : saleItem.getTaxAmount();
			Double itemDiscount = (saleItem.getDiscount() == null) ? 0 : saleItem.getDiscount() + itemTax;
			DebugLog.logDebugFormatted(TAG, "taxRate == null : %b", taxRate == null);
			tax += (AppPreferences.isTaxInclusive() || refundMode)?PriceCalculator.extractTax(saleItem.getDiscount(), taxRate):PriceCalculator.calculateTax(saleItem.getDiscount(), taxRate);
			total += itemDiscount;
			discount += itemTax;
			if (saleItem instanceof Booking) {
				Booking booking = (Booking) saleItem;
            	if (booking.getTip() != null) {
            		total += booking.getTip();
            	}
				if (booking.getRefundTip() != null) {
					total += booking.getRefundTip();
					discount += booking.getRefundTip();
				}
            }
        }

		double discNrmlzd = discount;
		double taxNrmlzd = tax;
		double totalNrmlzd = total;
        if (!AppPreferences.isTaxInclusive() && !refundMode) {
            totalNrmlzd += taxNrmlzd;
        }
        totalView.setText(StringUtil.formatCurrency(totalNrmlzd, true));
        // When prices include tax, the subtotal is the total minus the tax; otherwise it equals
        // the total, which already has the tax added.
        subtotalView.setText(StringUtil.formatNumber(AppPreferences.isTaxInclusive() ? totalNrmlzd -taxNrmlzd:totalNrmlzd));
        discountView.setText(String.format("▼ %s",StringUtil.formatNumber(discNrmlzd)));
        netView.setText(String.format(StringUtil.formatNumber(totalNrmlzd - discNrmlzd)));
        taxView.setText(StringUtil.formatNumber(taxNrmlzd));
    }

}
