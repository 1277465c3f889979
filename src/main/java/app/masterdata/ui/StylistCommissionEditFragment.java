/*
 * Edits one stylist commission record: up to three percentage rates, two sales thresholds at which
 * the rate changes, and an optional end date. When the end date field shows latestRateText or is
 * blank, the record has no end date and is the open-ended latest rate; the text watcher and
 * onDateSet put that text back whenever the field is emptied. saveForm checks the rates and
 * thresholds pair by pair. It then rejects a second record for the same stylist with the same end
 * date, or a second open-ended one, before writing through StylistCommissionMgr.
 */
package app.masterdata.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.activity.admin.masterdata.MasterDataEditFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.StylistRate;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.StylistSpinner;

import app.data.StylistCommissionMgr;

import app.support.DebugLog;
import ui.ViewHelper;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class StylistCommissionEditFragment extends MasterDataEditFragment implements ViewHelper.BookingChangeListener {

    EditText rate1Input, rate2Input, rate3Input, threshold1Input, threshold2Input, endDateInput;
    StylistSpinner stylistSpinner;

    /**
     * Placeholder for the end date field. It is built in onAttach, which Android calls before the
     * view is created, so bindViews and resetForm can use it.
     */
    String latestRateText;
    /**
     * True when the field shows the placeholder or is blank; saveForm then stores a null end date.
     */
    private boolean isEndDateUnset() {
        return latestRateText.equals(endDateInput.getText().toString()) || StringUtil.isBlankInput(endDateInput);
    }

    public StylistCommissionEditFragment() {
        customLabelMode = true;
    }

    @Override
    protected void deleteEntity() {
        StylistCommissionMgr.deleteCommission((StylistRate)currentItem);
    }
    @Override
    protected boolean canDelete() {
        StylistRate stylistRate = (StylistRate)currentItem;
        // Gives the rate a name made from the selected stylist's name and the end date text, and
        // never blocks deletion.
        stylistRate.setName(stylistSpinner.getSelectedItem().getName()+" - "+getString(R.string.end_date)+":"+endDateInput.getText());
        return true;
    }

    @Override
    protected void resetForm() {
        stylistSpinner.setSelection(0, true);
        // Double.toString(0) gives "0.0", so a new record starts with a zero initial rate while
        // the other rates and thresholds are blank.
        String zero = Double.toString(0);
        rate1Input.setText(zero);
        rate2Input.setText("");
        rate3Input.setText("");
        threshold1Input.setText("");
        threshold2Input.setText("");
        endDateInput.setText(latestRateText);
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        rate1Input = (EditText) rootView.findViewById(R.id.rate1);
        rate2Input = (EditText) rootView.findViewById(R.id.rate2);
        rate3Input = (EditText) rootView.findViewById(R.id.rate3);
        threshold1Input = (EditText) rootView.findViewById(R.id.threshold1);
        threshold2Input = (EditText) rootView.findViewById(R.id.threshold2);
        endDateInput = (EditText) rootView.findViewById(R.id.end_date);
        ViewHelper.setupDatePicker(endDateInput, this, true, false);
        endDateInput.setText(latestRateText);
        // Clearing the field restores the placeholder. The setText inside this callback fires the
        // watcher again, but the text is then non-empty, so nothing more happens.
        endDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                DebugLog.logDebugFormatted("StylistCommissionEditFragment", "afterTextChanged %s", s);
                if (StringUtil.isEmpty(s.toString()))
                    endDateInput.setText(latestRateText);
            }
        });

        stylistSpinner = (StylistSpinner)rootView.findViewById(R.id.stylist_spinner);
        stylistSpinner.setTopBlank(getString(R.string.not_selected));
        stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String currencySign;
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // supported country, and the dollar sign is used instead.
        try {
            Currency currenty = Currency.getInstance(Locale.getDefault());
            currencySign = currenty.getSymbol();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
            currencySign = "$";
        }
        String sales = getString(R.string.sale)+" "+currencySign;
        ((TextView) rootView.findViewById(R.id.threshold1_prefix)).setText(sales);
        ((TextView) rootView.findViewById(R.id.threshold2_prefix)).setText(sales);
    }

    @Override
    protected void saveForm(boolean isNew) {
        StylistRate item = (StylistRate)currentItem;

        // check input to get correct error message
        if(stylistSpinner.getSelectedItemPosition()==0) {
            showMessage(getString(R.string.msg_mandate_common, getString(R.string.stylist)));
            return;
        }
        if(isNew) item = new StylistRate();

        item.setStylistId(stylistSpinner.getSelectedItem().getId());
        item.setPrimaryRate1(StringUtil.parseDoubleInput(rate1Input));
        item.setPrimaryRate2(StringUtil.parseDoubleInput(rate2Input));
        item.setPrimaryRate3(StringUtil.parseDoubleInput(rate3Input));
        item.setRateChangeThreshold1(StringUtil.parseDoubleInput(threshold1Input));
        item.setRateChangeThreshold2(StringUtil.parseDoubleInput(threshold2Input));
        // Placeholder or blank text saves as a null end date; any other text is parsed as a date.
        if(isEndDateUnset())
            item.setEndDate(null);
        else
            item.setEndDate(StringUtil.parseDate(endDateInput.getText().toString()));

        // Rates and thresholds come in pairs: rate 2 needs threshold 1, rate 3 needs threshold 2,
        // and each threshold needs its rate. The field values are already written into the item
        // before these checks run.
        if(item.getPrimaryRate1()==null) {
            showMessage(getString(R.string.msg_mandate_common, getString(R.string.initial_rate)));
            return;
        }
        if(item.getPrimaryRate2()!= null && item.getRateChangeThreshold1()== null) {
            showMessage(getString(R.string.msg_mandate_common, "*1"));
            return;
        }
        if(item.getPrimaryRate2()== null && item.getRateChangeThreshold1()!= null) {
            showMessage(getString(R.string.msg_mandate_common, getString(R.string.second_rate)));
            return;
        }
        if(item.getPrimaryRate3()!= null && item.getRateChangeThreshold2()== null) {
            showMessage(getString(R.string.msg_mandate_common, "*2"));
            return;
        }
        if(item.getPrimaryRate3()== null && item.getRateChangeThreshold2()!= null) {
            showMessage(getString(R.string.msg_mandate_common, getString(R.string.third_rate)));
            return;
        }
        // Rates are percentages, so any rate above 100 is rejected while 100 itself is accepted.
        if((item.getPrimaryRate1()!=null && item.getPrimaryRate1()>100)
                || (item.getPrimaryRate2()!=null && item.getPrimaryRate2()>100)|| (item.getPrimaryRate3()!=null && item.getPrimaryRate3()>100)) {
            showMessage(getString(R.string.msg_not_valid_common, getString(R.string.commission_rate) ));
            return;
        }
        // Threshold 2 must be strictly above threshold 1; for example, thresholds of 1000 and 800,
        // or 1000 and 1000, are rejected.
        if(item.getRateChangeThreshold1()!=null && item.getRateChangeThreshold2()!=null && item.getRateChangeThreshold1()>=item.getRateChangeThreshold2()) {
            showMessage(getString(R.string.msg_x_must_be_larger_than_y, "*2", "*1"));
            return;
        }
        // Reached when threshold 2 is set without threshold 1. Rate 3 is set by then, because the
        // earlier check rejects threshold 2 without it.
        if(item.getRateChangeThreshold2()!=null && item.getRateChangeThreshold1()==null) {
            showMessage(getString(R.string.msg_mandate_common, getString(R.string.second_rate)));
            return;
        }

        // check duplication
        List<StylistRate> gmList = StylistCommissionMgr.queryCommissions(stylistSpinner.getSelectedItem().getId(), false);
        for(StylistRate gm : gmList) {
            DebugLog.logDebugFormatted("StylistCommissionEditFragment", "isEndDateEmpty %b : getEndDate %s", isEndDateUnset(), gm.getEndDate());
            // A conflict is another record of this stylist, with a different id, that is also
            // open-ended while this one is, or that has the same end date. A new item's id is not
            // set, so equals returns false and every record is compared.
            if (!gm.getId().equals(item.getId())
                    && ((isEndDateUnset() && gm.getEndDate()==null)
                    || (item.getEndDate()!=null && item.getEndDate().equals(gm.getEndDate())))) {
                showMessage(getString(R.string.msg_item_duplicated, getString(R.string.end_date)));
                return;
            }
        }

        // save
        if(isNew) StylistCommissionMgr.insertCommission(item);
        else StylistCommissionMgr.updateCommission(item);

        Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
        updateView();

    }

    @Override
    protected void bindEntity(BaseEntity entity) {
        StylistRate item = (StylistRate) entity;
        DebugLog.logDebug("StylistCommissionEditFragment", "item selected : id : " + item.getId()+" stylistId: "+item.getStylistId());

        rate1Input.setText(StringUtil.formatTwoDecimals(item.getPrimaryRate1()));
        rate2Input.setText(StringUtil.formatTwoDecimals(item.getPrimaryRate2()));
        rate3Input.setText(StringUtil.formatTwoDecimals(item.getPrimaryRate3()));

        threshold1Input.setText(StringUtil.formatTwoDecimals(item.getRateChangeThreshold1()));
        threshold2Input.setText(StringUtil.formatTwoDecimals(item.getRateChangeThreshold2()));
        // If the formatted date is empty, the text watcher replaces it with the placeholder.
        endDateInput.setText(StringUtil.formatDate(item.getEndDate()));

        stylistSpinner.selectById(item.getStylistId());
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.stylist_commission_edit, container, false);
    }

    @Override
    protected void updateEntity() {
        StylistCommissionMgr.updateCommission((StylistRate)currentItem);
    }

    @Override
    public void onDateSet() {
        DebugLog.logDebug("StylistCommissionEditFragment", "onDateSet");
        // If the field is blank after the date dialog, the placeholder is restored, so
        // isEndDateUnset still reads it as no end date.
        if (StringUtil.isBlankInput(endDateInput))
            endDateInput.setText(latestRateText);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The not-available text followed by the latest-rate text in square brackets.
        latestRateText = String.format("%s [%s]", getString(R.string.not_available), getString(R.string.latest_rate));
    }
}
