/*
 * Spinner listing active payment methods from CategoryDao, optionally preceded by an "all" entry
 * when the styled boolean at index 0 is set. selectByCode and getSelectedPaymentTypeCode convert
 * between a payment method's id, as a string code, and the spinner position. The setSelection and
 * getSelectedItem overrides add logging, and the getSelectedItem override casts the item to
 * PaymentMethod.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.StringUtil;

import app.data.CategoryDao;

import app.support.DebugLog;

import java.util.List;

import net.tapnail.R;

public class PaymentTypeSpinner extends AppCompatSpinner {

	private List<PaymentMethod> paymentTypes;

	public PaymentTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.PaymentTypeSpinner);

		boolean showAll = attr.getBoolean(0, false);
		attr.recycle();

		// The list returned by CategoryDao.findActive() is modified in place below, so it has to
		// support add().
		loadPaymentTypes();
		// The "all" option goes to position 0, shifting every real method down by one. It also
		// becomes the fallback that selectByCode selects when no code matches.
		if(showAll) {
			PaymentMethod allOption = new PaymentMethod();
			allOption.setName(context.getString(R.string.all));
			paymentTypes.add(0, allOption);
		}	
		// The adapter reads the same list and shows each entry through its toString.
		ArrayAdapter<PaymentMethod> adapter = new ArrayAdapter<PaymentMethod>(context, R.layout.spinner_textview, paymentTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

	private void loadPaymentTypes() {
		paymentTypes = CategoryDao.findActive();
	}

	public void selectByCode(String paymentTypeCode) {
		DebugLog.logDebug("PaymentTypeSpinner", "TEST 2 !!!! " + paymentTypeCode);
		for(int i=0; i<paymentTypes.size(); i++) {
			// Compares the code with each id converted to a string, so "3" selects the method with
			// id 3. A null code never matches.
			if(paymentTypeCode != null && paymentTypeCode.equals(StringUtil.integerToString(paymentTypes.get(i).getId()))) {
				setSelection(i);
				return;
			}
		}
		// Unmatched or null codes select the first entry.
		setSelection(0);
	}

	public String getSelectedPaymentTypeCode() {
		return StringUtil.integerToString(getSelectedItem().getId());
	}

	@Override
	public void setSelection(int position) {
		DebugLog.logDebug("PaymentTypeSpinner", "TEST !!!! " + position);
		super.setSelection(position);
	}

	@Override
	public PaymentMethod getSelectedItem() {
		DebugLog.logDebug("PaymentTypeSpinner", "SELECTED ITEM toString : " + String.valueOf(super.getSelectedItem()));
		// The cast holds because the adapter only contains PaymentMethod items.
		return (PaymentMethod)super.getSelectedItem();
	}

	@Override
	public void setSelection(int position, boolean animate) {
		DebugLog.logDebug("PaymentTypeSpinner", "setSelection : " + position);
		super.setSelection(position, animate);
	}
	
}
