/*
 * Edits dated tax rates for one of three tax types, along with the tax-inclusive and same-rate
 * settings kept in preferences. setupContent wires the radio groups, list and buttons, and every
 * change of the same-rate or service/goods choice reloads the list through loadTaxRates.
 * loadTaxRates also fills the read-only latest-rate field from the first loaded rate. Picking a
 * row fills the form via showTaxRate and swaps the add button for save, clear and delete; saving
 * and deleting both end in clearForm, which drops the selection and reloads. getTaxType reads the
 * radio groups at call time, so the list, inserts and latest-rate update all follow the current
 * choice.
 */
package au.com.alrirex.activity.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.data.entity.TaxRate;
import au.com.alrirex.data.store.TaxRateStore;
import au.com.alrirex.util.AppFlavor;
import app.support.DebugLog;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import ui.ViewHelper;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tapnail.R;

public class TaxRateActivity extends BaseActivity {
	EditText taxRateInput;
	EditText endDateInput;
	EditText taxRateLatestInput;

	Button addButton;
	Button saveButton;
	Button clearSelectedButton;
	Button deleteButton;
	Button updateLatestButton;

	RadioGroup sameRateGroup;
	RadioGroup taxRateGroup;
	RadioGroup inclExclGroup;

	ListView taxRateListView;

	/**
	 * selectedTaxRate is the row being edited and is null while adding; taxRates is the list last
	 * loaded for the current type, and row clicks and duplicate checks index into it.
	 */
	TaxRate selectedTaxRate;
	List<TaxRate> taxRates;

	/**
	 * Clicked row index, handed to each new adapter on reload; clearForm sets it back to null.
	 */
	Integer selectedPosition;

	@Override
	protected void setupContent() {
		setTitle(R.string.tax_rate);
		setContentView(R.layout.tax_rate);

		taxRateInput = findViewById(R.id.tax_rate);
		endDateInput = findViewById(R.id.end_date);
		taxRateLatestInput = findViewById(R.id.tax_rate_latest);
		// The latest-rate field starts read-only; the edit-latest button unlocks it and a
		// successful update locks it again.
		setEditable(false, taxRateLatestInput);

		ViewHelper.setupDatePicker(endDateInput);

		inclExclGroup = findViewById(R.id.radio_gr_tax_incl_excl);
		// The initial check is made before the listener is attached, so it does not write the
		// preference back.
		if (AppPreferences.isTaxInclusive()) {
			inclExclGroup.check(R.id.radio_include);
		} else {
			inclExclGroup.check(R.id.radio_exclude);
		}
		inclExclGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
				AppPreferences.setTaxInclusive(buttonId == R.id.radio_include);
			}
		});

		// the rates goods, services and checkout use (TAX_RATE_2) are kept on their master-data screen
		findViewById(R.id.button_rate_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TaxRateActivity.this, au.com.alrirex.activity.admin.masterdata.TaxRateActivity.class));
			}
		});

		// hide service/goods setting
		if (AppFlavor.isTapPosAny()) {
			findViewById(R.id.layout_tax_rate_for_service_and_goods).setVisibility(View.GONE);
		}

		sameRateGroup = findViewById(R.id.radio_gr_check_same_tax_rate);
		// As with the inclusive group, the initial check comes before the listener, so setting it
		// neither rewrites the preference nor triggers an extra reload.
		if (AppPreferences.isSameTaxrateGoodsService()) {
			DebugLog.logDebugFormatted(tag, "initial view : using same rate");
			sameRateGroup.check(R.id.radio_same);
			((LinearLayout) findViewById(R.id.tax_type_layout)).setVisibility(View.GONE);
		} else {
			DebugLog.logDebugFormatted(tag, "initial view : using different rate");
			sameRateGroup.check(R.id.radio_different);
			((LinearLayout) findViewById(R.id.tax_type_layout)).setVisibility(View.VISIBLE);
		}

		sameRateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
				if (buttonId == R.id.radio_same) {
					((LinearLayout) findViewById(R.id.tax_type_layout)).setVisibility(View.GONE);
					AppPreferences.setSameTaxrateGoodsService(true);
				} else {
					AppPreferences.setSameTaxrateGoodsService(false);
					((LinearLayout) findViewById(R.id.tax_type_layout)).setVisibility(View.VISIBLE);
				}
				// Reloading is needed because the type changes with this choice: same rate maps to
				// type "0", otherwise the service/goods group decides between "1" and "2".
				loadTaxRates();
			}
		});

		taxRateGroup = findViewById(R.id.radio_gr_tax_rate);
		taxRateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
				// Switching between service and goods changes the type, so the list and latest
				// rate are fetched again.
				loadTaxRates();
			}
		});

		taxRateListView = findViewById(R.id.TaxRateListView);
		taxRateListView.setItemsCanFocus(false);

		addButton = findViewById(R.id.button_add);
		saveButton = findViewById(R.id.button_save);
		clearSelectedButton = findViewById(R.id.button_clear_selected);
		deleteButton = findViewById(R.id.button_delete);
		updateLatestButton = findViewById(R.id.button_update_latest);

		// The screen starts in add mode, with only the add button showing until a row is picked.
		saveButton.setVisibility(View.GONE);
		clearSelectedButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		// This needs the list view and both radio groups found above, since loadTaxRates reads
		// them through getTaxType.
		loadTaxRates();

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTaxRate(true);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTaxRate(false);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TaxRateActivity.this);
				builder.setTitle(R.string.delete);
				// The message is filled with the rate plus a percent sign and the formatted end
				// date of the selected row.
				builder.setMessage(v.getResources().getString(R.string.msg_delete_tax_rate, (selectedTaxRate.getRate() + " %"), StringUtil.formatDate(selectedTaxRate.getEndDate())));
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// selectedTaxRate is set here because the delete button only shows after a
						// row is picked; clearForm then returns to add mode and reloads the list.
						TaxRateStore.delete(selectedTaxRate);
						clearForm();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});
				builder.setCancelable(true);
				builder.create().show();
			}
		});

		clearSelectedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearForm();
			}
		});

		taxRateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first row is not selectable
				if (position == 0) {
					return;
				}

				// highlight selected item
				for (int i = 0; i < parent.getChildCount(); i++) {
					parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				}
				view.setBackgroundColor(getResources().getColor(R.color.listHighlight));

				// The position indexes straight into taxRates, so the adapter's rows have to line
				// up one to one with the loaded list.
				selectedTaxRate = taxRates.get(position);
				showTaxRate(selectedTaxRate);
				selectedPosition = position;
			}
		});

		final Button editLatestButton = findViewById(R.id.button_edit_latest);
		updateLatestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is checked for blank first, then for a parseable number, and is stored
				// only when both pass; it applies to whichever type is selected at that moment.
				if (StringUtil.isBlankInput(taxRateLatestInput)) {
					String msg = getString(R.string.msg_mandate_common, getString(R.string.tax_rate));
					showMessage(msg);
				} else if (StringUtil.parseDoubleInput(taxRateLatestInput) == null) {
					showMessage(getString(R.string.msg_not_valid_common, getString(R.string.tax_rate)));
				} else {
					DebugLog.logDebugFormatted(tag, "storing : " + StringUtil.parseDoubleInput(taxRateLatestInput));
					TaxRateStore.updateLatest(StringUtil.parseDoubleInput(taxRateLatestInput), getTaxType());
					// Reloading makes the list and the latest field show the stored value,
					// reformatted.
					loadTaxRates();
					setEditable(false, taxRateLatestInput);
					updateLatestButton.setVisibility(View.GONE);
					editLatestButton.setVisibility(View.VISIBLE);
				}
			}
		});

		editLatestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditable(true, taxRateLatestInput);
				updateLatestButton.setVisibility(View.VISIBLE);
				editLatestButton.setVisibility(View.GONE);
			}
		});
	}

	private void showTaxRate(TaxRate taxRate) {
		// The default three-digit limit is lifted, so 8.12345 shows in full rather than as 8.123.
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(10);
		// With the ten-digit limit, a stored 10.0 shows as "10" and 8.12345 shows as "8.12345".
		taxRateInput.setText(format.format(taxRate.getRate()));
		endDateInput.setText(StringUtil.formatDate(taxRate.getEndDate()));

		addButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		clearSelectedButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the rates of the current type; the first one, if any, is also the latest rate.
	 */
	private void loadTaxRates() {
		// Rates are fetched for the type the radio groups select now; the first entry is treated
		// as the latest.
		taxRates = TaxRateStore.findByType(getTaxType());
		DebugLog.logDebugFormatted(tag, "TaxRate List size : " + taxRates.size());
		TaxRateAdapter adapter = new TaxRateAdapter(this, taxRates, selectedPosition);
		taxRateListView.setAdapter(adapter);
		// A type with no rates yet has no latest rate to show.
		if (taxRates.isEmpty()) {
			taxRateLatestInput.setText("");
			return;
		}
		//set latest
		DecimalFormat format = new DecimalFormat();
		DebugLog.logDebugFormatted(tag, "latest " + taxRates.get(0).getRate() + " " + format.getMaximumFractionDigits() + " " + format.getDecimalFormatSymbols().getDecimalSeparator());
		// The same ten-digit limit as showTaxRate, so the latest field does not round to three
		// places.
		format.setMaximumFractionDigits(10);
		taxRateLatestInput.setText(format.format(taxRates.get(0).getRate()));
	}

	private void clearForm() {
		// Clearing the selection sends saveTaxRate back to insert mode for the next save.
		selectedTaxRate = null;

		addButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.GONE);
		clearSelectedButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		taxRateInput.setText("");
		endDateInput.setText("");

		// A null position means the rebuilt adapter gets no selected row.
		selectedPosition = null;

		loadTaxRates();
	}

	private void saveTaxRate(final boolean isNew) {
		// With both fields blank the message names both, joined by ", "; with one blank it names
		// only that field.
		if (StringUtil.isBlankInput(taxRateInput) || StringUtil.isBlankInput(endDateInput)) {
			String name = "";

			if (StringUtil.isBlankInput(taxRateInput)) {
				name += getString(R.string.tax_rate);
			}
			if (StringUtil.isBlankInput(endDateInput)) {
				if (name.length() != 0) name += ", ";
				name += getString(R.string.end_date);
			}

			String msg = getString(R.string.msg_mandate_common, name);
			showMessage(msg);
			return;
		}

		// rate format check
		if (StringUtil.parseDoubleInput(taxRateInput) == null) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.tax_rate)));
			return;
		}

		// date duplication check
		Date endDate = StringUtil.parseDate(endDateInput.getText().toString());
		for (TaxRate taxRate : taxRates) {
			if (endDate.equals(taxRate.getEndDate())) {
				// for update, skip the record being edited
				if (!isNew && (isNew || selectedTaxRate.getId().equals(taxRate.getId()))) continue;

				showMessage(getString(R.string.msg_item_duplicated, getString(R.string.end_date)));
				return;
			}
		}

		// For an edit, selectedTaxRate is the object taken from taxRates, so its fields are
		// changed in place before the update.
		if (isNew) {
			selectedTaxRate = new TaxRate();
		}

		selectedTaxRate.setEndDate(StringUtil.parseDate(endDateInput.getText().toString()));
		selectedTaxRate.setRate(StringUtil.parseDoubleInput(taxRateInput));
		// The type is set from the radio groups at save time, so an edited rate moves to whichever
		// type is currently selected.
		selectedTaxRate.setType(getTaxType());

		if (isNew) {
			TaxRateStore.insert(selectedTaxRate);
		} else {
			TaxRateStore.update(selectedTaxRate);
		}

		Toast.makeText(TaxRateActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
		// clearForm returns to add mode and reloads, so the saved rate appears in the list.
		clearForm();
	}

	/**
	 * Returns "0" when goods and services share one rate, "1" when the service-tax button is
	 * checked, and "2" otherwise; the service/goods group is consulted only when rates differ.
	 */
	private String getTaxType() {
		String type;
		if (sameRateGroup.getCheckedRadioButtonId() == R.id.radio_same) {
			type = "0";
		} else if (taxRateGroup.getCheckedRadioButtonId() == R.id.radio_service_tax) {
			type = "1";
		} else {
			type = "2";
		}
		DebugLog.logDebugFormatted(tag, "tax type : " + type);
		return type;
	}
}
