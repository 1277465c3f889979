package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.data.GoodsMasterMgr;
import app.data.TaxRateMgr;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;

import java.text.DecimalFormat;

import net.tapnail.R;

/**
 * Edit form for one tax rate: a name, the rate (mandatory) and whether it is the services' and the
 * goods' default. Setting a default takes it from the rate that had it (TaxRateMgr).
 */
public class TaxRateEditFragment extends MasterDataEditFragment {

	EditText nameInput;
	EditText rateInput;
	CheckBox serviceDefaultCheck;
	CheckBox goodsDefaultCheck;

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.tax_rate_edit_fragment, container, false);
	}

	@Override
	protected void bindViews(Bundle savedInstanceState) {
		nameInput = (EditText) rootView.findViewById(R.id.name);
		rateInput = (EditText) rootView.findViewById(R.id.rate);
		serviceDefaultCheck = (CheckBox) rootView.findViewById(R.id.service_default);
		goodsDefaultCheck = (CheckBox) rootView.findViewById(R.id.goods_default);
		// no services in the POS flavours, as in the list
		if (AppFlavor.isTapPosAny()) {
			serviceDefaultCheck.setVisibility(View.GONE);
		}
	}

	@Override
	protected void resetForm() {
		nameInput.setText("");
		rateInput.setText("");
		serviceDefaultCheck.setChecked(false);
		goodsDefaultCheck.setChecked(false);
	}

	@Override
	protected void bindEntity(BaseEntity entity) {
		RateType rate = (RateType) entity;
		nameInput.setText(rate.getName());
		// shows the rate as the list does, e.g. 10 or 8.125
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(10);
		rateInput.setText(format.format(rate.getRate()));
		serviceDefaultCheck.setChecked(rate.isServiceDefaultFlg());
		goodsDefaultCheck.setChecked(rate.isGoodsDefaultFlg());
	}

	@Override
	protected void saveForm(boolean isNew) {
		Double value = StringUtil.parseDoubleInput(rateInput);
		if (value == null) {
			showMessage(getString(StringUtil.isBlankInput(rateInput) ? R.string.msg_mandate_common : R.string.msg_not_valid_common,
					getString(R.string.tax_rate)));
			return;
		}
		RateType rate = isNew ? new RateType() : (RateType) currentItem;
		rate.setName(nameInput.getText().toString());
		rate.setRate(value);
		rate.setServiceDefaultFlg(serviceDefaultCheck.isChecked());
		rate.setGoodsDefaultFlg(goodsDefaultCheck.isChecked());
		if (isNew) {
			TaxRateMgr.insert(rate);
		} else {
			TaxRateMgr.update(rate);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		updateView();
	}

	@Override
	protected void updateEntity() {
		TaxRateMgr.update((RateType) currentItem);
	}

	@Override
	protected boolean canDelete() {
		// goods are listed by a join on their rate, so a rate in use stays
		if (!GoodsMasterMgr.findByTaxRateId(currentItem.getId()).isEmpty()) {
			showMessage(String.format(inUseMessageFormat, currentItem.toString(), getString(R.string.goods)));
			return false;
		}
		return true;
	}

	@Override
	protected void deleteEntity() {
		TaxRateMgr.delete(currentItem.getId());
	}
}
