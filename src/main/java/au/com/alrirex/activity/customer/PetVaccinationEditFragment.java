/*
 * Edit form for one vaccination record of a pet, plugged into the MasterDataEditFragment flow
 * through its hooks. createView inflates the layout, bindViews finds the inputs and fills the pet
 * spinner and the name suggestions, bindEntity copies a record into the form, and saveForm writes
 * the record back through VaccinationDao. The pet in use lives in the host PetVaccinationActivity;
 * the spinner listener changes it, so records saved afterwards attach to the newly chosen pet.
 */
package au.com.alrirex.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.data.PetDao;
import app.data.VaccinationDao;
import au.com.alrirex.activity.admin.masterdata.MasterDataEditFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.Vaccination;
import au.com.alrirex.util.StringUtil;
import ui.ViewHelper;

import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class PetVaccinationEditFragment extends MasterDataEditFragment {

	/**
	 * Kept as a field so that saveForm can refill the suggestions after each save.
	 */
	ArrayAdapter<String> vaccinationAdapter;

	private EditText applyDateInput;
	private EditText expiryDateInput;
	private EditText memoInput;
	private AutoCompleteTextView vaccinationInput;
	private Spinner petSpinner;

	/**
	 * Both the getter and the setter go through the activity's pet field, so the selected pet is
	 * held there rather than in this fragment.
	 */
	private Pet getSelectedPet() {
		return ((PetVaccinationActivity) getActivity()).pet;
	}

	private void setSelectedPet(Pet pet) {
		((PetVaccinationActivity) getActivity()).pet = pet;
	}

	@Override
	protected boolean canDelete() {
		return true;
	}

	@Override
	protected void deleteEntity() {
		VaccinationDao.delete((Vaccination) currentItem);
	}

	@Override
	protected void resetForm() {
		// A blank form defaults the apply date to today and leaves the expiry date empty.
		applyDateInput.setText(StringUtil.formatDate(new Date()));
		expiryDateInput.setText(null);
		vaccinationInput.setText(null);
		memoInput.setText(null);
	}

	@Override
	protected void bindViews(Bundle savedInstanceState) {
		applyDateInput = (EditText) rootView.findViewById(R.id.apply_date);
		expiryDateInput = (EditText) rootView.findViewById(R.id.expiry_date);
		vaccinationInput = (AutoCompleteTextView) rootView.findViewById(R.id.vaccination);
		memoInput = (EditText) rootView.findViewById(R.id.memo);

		ViewHelper.setupDatePicker(applyDateInput);
		ViewHelper.setupDatePicker(expiryDateInput, null, true);

		// pet list
		petSpinner = (Spinner) rootView.findViewById(R.id.pet_spinner);
		// Lists every pet of the selected pet's customer, so the user can switch to another of
		// that customer's pets without leaving the screen.
		final List<Pet> pets = PetDao.findByCustomerId(getSelectedPet().getCustomerId());
		ArrayAdapter<Pet> petAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textview, pets);
		petAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		petSpinner.setAdapter(petAdapter);
		// Matches by id rather than by object identity, since the activity's pet need not be the
		// same instance that PetDao returns.
		for (Pet pet : pets) {
			if (pet.getId().equals(getSelectedPet().getId())) {
				petSpinner.setSelection(pets.indexOf(pet));
				break;
			}
		}
		petSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Spinner positions index into pets, so pets.get(pos) is the chosen pet;
				// updateView then redraws for it.
				setSelectedPet(pets.get(pos));
				updateView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// set vaccination list as suggestion
		List<String> vaccinations = VaccinationDao.findVaccinationNames();
		vaccinationAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, vaccinations);
		vaccinationInput.setAdapter(vaccinationAdapter);

		resetForm();
	}

	@Override
	protected void saveForm(boolean isNew) {
		Vaccination entity = (Vaccination) currentItem;
		// A blank vaccination name stops the save with a message before any entity is created or
		// changed.
		if (StringUtil.isBlankInput(vaccinationInput)) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.vaccination)));
			return;
		}

		if (isNew) {
			entity = new Vaccination();
		}

		// Pet and customer ids are taken from the selected pet at save time, so a record saved
		// after a spinner change belongs to the new pet.
		entity.setPetId(getSelectedPet().getId());
		entity.setCustomerId(getSelectedPet().getCustomerId());
		entity.setVaccination(vaccinationInput.getText().toString());
		entity.setApplyDate(StringUtil.parseDate(applyDateInput.getText().toString()));
		entity.setExpiryDate(StringUtil.parseDate(expiryDateInput.getText().toString()));
		entity.setMemo(memoInput.getText().toString());

		if (isNew) {
			VaccinationDao.insert(entity);
		} else {
			VaccinationDao.update(entity);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();

		// Reloading the names after a save lets a newly typed vaccination appear in later
		// suggestions.
		vaccinationAdapter.clear();
		vaccinationAdapter.addAll(VaccinationDao.findVaccinationNames());
		vaccinationAdapter.notifyDataSetChanged();
		updateView();
	}

	@Override
	protected void bindEntity(BaseEntity entity) {
		Vaccination detail = (Vaccination) entity;
		applyDateInput.setText(StringUtil.formatDate(detail.getApplyDate()));
		expiryDateInput.setText(StringUtil.formatDate(detail.getExpiryDate()));
		vaccinationInput.setText(detail.getVaccination());
		memoInput.setText(detail.getMemo());
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.pet_vaccination_edit, container, false);
	}

	@Override
	protected void updateEntity() {
		VaccinationDao.update((Vaccination) currentItem);
	}

}
