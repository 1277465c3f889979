/*
 * Edit form hooks for one payment method. The views are inflated and found, then either cleared or
 * filled from the entity. saveForm validates the input, checks the name against the active methods
 * and inserts or updates through CategoryDao. The form state lives in the three views, and
 * currentItem holds the entity being edited.
 */
package app.masterdata.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.data.CategoryDao;

import au.com.alrirex.activity.admin.masterdata.MasterDataEditFragment;
import au.com.alrirex.activity.checkout.PaymentActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.StringUtil;

import net.tapnail.R;

/**
 * Edit form for one payment method: a name (mandatory, unique), an optional surcharge and whether
 * it is paid on the card reader (its process type).
 */
public class PaymentMethodEditFragment extends MasterDataEditFragment {

	EditText nameInput;
	EditText surchargeInput;
	CheckBox cardReaderCheck;

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.payment_method_edit_fragment, container, false);
	}

	@Override
	protected void bindViews(Bundle savedInstanceState) {
		nameInput = (EditText) rootView.findViewById(R.id.name);
		surchargeInput = (EditText) rootView.findViewById(R.id.surcharge);
		cardReaderCheck = (CheckBox) rootView.findViewById(R.id.card_reader);
	}

	@Override
	protected void resetForm() {
		nameInput.setText("");
		surchargeInput.setText("");
		cardReaderCheck.setChecked(false);
	}

	@Override
	protected void bindEntity(BaseEntity entity) {
		PaymentMethod method = (PaymentMethod) entity;
		nameInput.setText(method.getName());
		// A missing surcharge shows as an empty field, which saveForm turns back into null.
		surchargeInput.setText(method.getSurcharge() == null ? "" : StringUtil.formatNumber(method.getSurcharge()));
		// Only the card reader code ticks the box; any other stored code shows unticked.
		cardReaderCheck.setChecked(PaymentActivity.PROCESS_TYPE_CARD_READER.equals(method.getProcessTypeCode()));
	}

	@Override
	protected void saveForm(boolean isNew) {
		if (StringUtil.isBlankInput(nameInput)) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
			return;
		}
		// A blank surcharge is stored as null; text that parseDoubleInput cannot read stops the
		// save before the entity is touched.
		Double surcharge = null;
		if (!StringUtil.isBlankInput(surchargeInput)) {
			surcharge = StringUtil.parseDoubleInput(surchargeInput);
			if (surcharge == null) {
				showMessage(getString(R.string.msg_not_valid_common, getString(R.string.surcharge)));
				return;
			}
		}
		PaymentMethod method = isNew ? new PaymentMethod() : (PaymentMethod) currentItem;
		String name = nameInput.getText().toString();
		// Names are compared exactly, so a difference in case passes; the edited method itself is
		// skipped by id, so saving it under its own name does not trip the check.
		for (PaymentMethod other : CategoryDao.findActive()) {
			if (!other.getId().equals(method.getId()) && other.getName().equals(name)) {
				showMessage(getString(R.string.msg_item_duplicated, getString(R.string.name)));
				return;
			}
		}
		method.setName(name);
		method.setSurcharge(surcharge);
		// Unticked saves null, dropping whatever process type code the method had before.
		method.setProcessTypeCode(cardReaderCheck.isChecked() ? PaymentActivity.PROCESS_TYPE_CARD_READER : null);
		if (isNew) {
			CategoryDao.insert(method);
		} else {
			CategoryDao.update(method);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		updateView();
	}

	/**
	 * updateEntity and deleteEntity act on currentItem as it is held, without reading the form.
	 */
	@Override
	protected void updateEntity() {
		CategoryDao.update((PaymentMethod) currentItem);
	}

	@Override
	protected void deleteEntity() {
		CategoryDao.delete((PaymentMethod) currentItem);
	}
}
