/*
 * Edits one gift voucher held in the base class's currentItem. bindViews finds the four inputs in
 * rootView, bindEntity fills them from currentItem, and saveForm checks and stores them through
 * GiftVoucherStore. saveForm runs its checks in a fixed order: blank fields first, then number
 * parsing, then name uniqueness against the stored vouchers, and only then inserts or updates.
 * canDelete refuses while GiftVoucherDao reports any usage, while deleteEntity and updateEntity
 * act on currentItem directly. createView must set rootView before bindViews runs, and bindViews
 * must run before any method that touches the fields.
 */
package app.masterdata.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.data.GiftVoucherDao;
import app.data.GiftVoucherStore;
import ui.ConfirmHelper;
import app.support.DebugLog;

import au.com.alrirex.activity.admin.masterdata.MasterDataEditFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class GiftVoucherMasterEditFragment extends MasterDataEditFragment {

	EditText nameField;
	EditText valueField;
	EditText priceField;
	EditText validDaysField;

	/**
	 * check name uniqueness
	 *
	 * @return unique flag
	 */
	private boolean isNameUnique(GiftVoucherEntity gmTarget) {
		// The scan covers only what getAll(true) returns; the list fragment passes its activeFlg
		// as this same argument.
		for (GiftVoucherEntity gv : GiftVoucherStore.getAll(true)) {
			DebugLog.logDebug("GiftVoucherMasterEditFragment","check name:" + gv.getName() + " checkId:" + gv.getId());
			DebugLog.logDebug("GiftVoucherMasterEditFragment","test :" + (gmTarget == null) );
			// gmTarget is dereferenced here on every pass, so callers must pass a non-null entity.
			DebugLog.logDebugFormatted("GiftVoucherMasterEditFragment", "checkgm id %d name %s VS target id %d name %s", gv.getId(), gv.getName(), gmTarget.getId(), gmTarget.getName());
			// A voucher only clashes with a different id, so an edited voucher keeping its own
			// name passes. Names are compared with exact, case-sensitive String.equals, so "Gift
			// 50" and "gift 50" can both exist.
			if (!gv.getId().equals(gmTarget.getId()) && (gv.getName().equals(gmTarget.getName()))) {
				DebugLog.logDebug("GiftVoucherMasterEditFragment", "already registered name: " + gmTarget.getName());
				return false;
			}
		}
		return true;
	}

	@Override
	protected void deleteEntity() {
		GiftVoucherStore.delete(((GiftVoucherEntity) currentItem).getId());
	}

	@Override
	protected boolean canDelete() {
		// Any usage count above zero blocks deletion. The message fills inUseMessageFormat with
		// the voucher name and the purchased_customer label.
		int usage = GiftVoucherDao.findUsages(((GiftVoucherEntity) currentItem).getId()).size();
		boolean ret = (usage == 0) ? true : false;
		if (!ret) {
			showMessage(String.format(inUseMessageFormat, ((GiftVoucherEntity) currentItem).getName()
					, getString(R.string.purchased_customer)));
		}
		return ret;
	}

	@Override
	protected void resetForm() {
		// clear field
		nameField.setText("");
		priceField.setText("");
		valueField.setText("");
		validDaysField.setText("");
		// The adapter is refreshed after the inputs are cleared, so the list matches the emptied
		// form.
		adapter.refresh();
	}

	@Override
	protected void bindViews(Bundle savedInstanceState) {
		nameField = (EditText) rootView.findViewById(R.id.voucher_name);
		priceField = (EditText) rootView.findViewById(R.id.price);
		// Price and value get number input setup. Valid days does not, so a non-integer there is
		// caught only by the parse check in saveForm.
		ConfirmHelper.setupNumberInput(priceField);
		valueField = (EditText) rootView.findViewById(R.id.value);
		ConfirmHelper.setupNumberInput(valueField);
		validDaysField = (EditText) rootView.findViewById(R.id.valid_days);
	}

	@Override
	protected void saveForm(boolean newFlg) {

		// For an edit this is the entity being shown. For a new voucher it is replaced further
		// down, only after validation passes.
		GiftVoucherEntity voucher = (GiftVoucherEntity) currentItem;

		// check required fields are not blank
		if (StringUtil.isBlankInput(priceField) || StringUtil.isBlankInput(nameField)
				|| StringUtil.isBlankInput(valueField) || StringUtil.isBlankInput(validDaysField)) {

			// The blank fields are collected again, always in the order name, price, value, valid
			// days. For example, a blank name and value give a message listing the voucher name
			// label, then the value label.
			List<String> missings = new ArrayList<String>();
			if (StringUtil.isBlankInput(nameField)) {
				missings.add(getString(R.string.voucher_name));
			}
			if (StringUtil.isBlankInput(priceField)) {
				missings.add(getString(R.string.price));
			}
			if (StringUtil.isBlankInput(valueField)) {
				missings.add(getString(R.string.value));
			}
			if (StringUtil.isBlankInput(validDaysField)) {
				missings.add(getString(R.string.valid_days));
			}
			showMessage(getString(R.string.msg_mandate_common, StringUtil.joinList(missings)));
			return;
		}
		// check price, value and valid days are really numbers

		if (StringUtil.parseDoubleInput(priceField) == null
				|| StringUtil.parseIntInput(validDaysField) == null
				|| StringUtil.parseDoubleInput(valueField) == null) {

			// Price and value are parsed as doubles and valid days as an int, so "7.5" is rejected
			// for valid days but accepted for price.
			List<String>notNumbers = new ArrayList<String>();
			if (StringUtil.parseDoubleInput(priceField) == null) {
				notNumbers.add(getString(R.string.price));
			}
			if (StringUtil.parseDoubleInput(valueField) == null) {
				notNumbers.add(getString(R.string.value));
			}
			if (StringUtil.parseIntInput(validDaysField) == null) {
				notNumbers.add(getString(R.string.valid_days));
			}
			showMessage(getString(R.string.msg_not_valid_common, StringUtil.joinList(notNumbers)));
			return;
		}

		if(newFlg) {
			// The new entity is created only after both checks pass, so a rejected form creates
			// nothing.
			voucher = new GiftVoucherEntity();
		}
		voucher.setName(nameField.getText().toString());
		// The name is set before this check because isNameUnique reads it from the entity.
		if(!isNameUnique(voucher)){
			showMessage(getString(R.string.msg_item_duplicated, getString(R.string.voucher_name)));
			return;
		}
		DebugLog.logDebug("GiftVoucherMasterEditFragment", "newFlg : " + newFlg );
		DebugLog.logDebug("GiftVoucherMasterEditFragment", "voucherIsNull : " + (voucher == null) );

		// Each field is set in its own try block so the message names the field that failed.
		// Fields set before the failure stay set on the entity, but nothing is stored.
		try {
			voucher.setPrice(StringUtil.parseDoubleInput(priceField));
		} catch (NumberFormatException nfe) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
			return;
		}
		try {
			voucher.setValue(StringUtil.parseDoubleInput(valueField));
		} catch (NumberFormatException nfe) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.value)));
			return;
		}
		try {
			voucher.setValidDays(StringUtil.parseIntInput(validDaysField));
		} catch (NumberFormatException nfe) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.valid_days)));
			return;
		}

		// newFlg alone decides insert versus update. After either one, a toast confirms the save
		// and updateView redraws.
		if (newFlg) {
			GiftVoucherStore.insert(voucher);
		} else {
			GiftVoucherStore.update(voucher);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		updateView();
	}

	@Override
	protected void bindEntity(BaseEntity entity) {
		// The values are read from currentItem, not from the entity argument.
		nameField.setText(((GiftVoucherEntity) currentItem).getName());
		// Price and value go through formatNumber, while valid days is shown with plain
		// Integer.toString.
		priceField.setText(StringUtil.formatNumber(((GiftVoucherEntity) currentItem).getPrice()));
		valueField.setText(StringUtil.formatNumber(((GiftVoucherEntity) currentItem).getValue()));
		validDaysField.setText(Integer.toString(((GiftVoucherEntity) currentItem).getValidDays()));
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		// The layout is inflated without attaching it to the container; bindViews later looks up
		// every input inside this rootView.
		rootView = inflater.inflate(R.layout.gift_voucher_master_edit_fragment, container, false);
	}

	@Override
	protected void updateEntity() {
		// This writes currentItem back as it is, without reading the form fields.
		GiftVoucherStore.update((GiftVoucherEntity) currentItem);
	}

}
