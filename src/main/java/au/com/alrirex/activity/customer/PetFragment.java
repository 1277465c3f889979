/*
 * Shows and edits the pets of the customer held by the hosting CustomerInfoActivity. onCreateView
 * binds the form views, wires the save, cancel, delete, register and vaccination-history buttons,
 * then calls refreshPetList, which fills the spinner from PetDao; choosing a spinner item sets
 * selectedPet, and loadPetIntoForm copies that pet into the form. The editing flag, set by the
 * register button, makes the save listener insert a fresh Pet instead of updating selectedPet, and
 * makes cancel rebuild the list instead of reloading the form. updateAgeLabels derives the age
 * text from the two date fields and reruns on every date pick through onDateSet.
 */
package au.com.alrirex.activity.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.util.StringUtil;
import app.data.PetDao;
import app.data.ServicedPetManager;
import app.support.DebugLog;
import dialog.AlertDialogBuilder;
import ui.ViewHelper;
import icon.IconMap;
import base.BaseFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

public class PetFragment extends BaseFragment implements ViewHelper.BookingChangeListener {

	private static final String TAG = "PetFragment";

	/**
	 * Assigned in onCreateView by casting the host activity; its customer field decides which pets
	 * are listed and which customer id a saved pet receives.
	 */
	CustomerInfoActivity activity;

	private Spinner petSpinner;
	private LinearLayout editLayout;
	private LinearLayout buttonLayout;
	private EditText nameInput;
	private MaterialButtonToggleGroup petTypeGroup;
	private EditText birthdayInput;
	private EditText deceasedDateInput;
	private EditText petTypeDetailInput;
	private View selectExistingPetLayout;
	private MaterialButtonToggleGroup genderGroup;
	private SwitchCompat desexedSwitch;
	private EditText breedInput;
	private EditText vetInput;
	private EditText memoInput;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private Button vaccinationHistoryButton;

	/**
	 * Set by the register button and cleared by a save or a cancel; while true, the form describes
	 * a pet not yet stored and the delete button is hidden.
	 */
	private boolean editing = false;
	/**
	 * Pet shown in the form: set by the spinner selection, replaced by a new Pet when saving while
	 * editing, and nulled by clearForm.
	 */
	private Pet selectedPet;

	/**
	 * Deletes selectedPet after a confirmation dialog; if serviced-pet records reference the pet,
	 * a second warning dialog must also be accepted, and then those records are deleted along with
	 * the pet.
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			AlertDialogBuilder adb = new AlertDialogBuilder(activity);
			adb.setTitle(R.string.confirmation);
			adb.setMessage(R.string.msg_confirm_delete);
			adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Looked up only after the first confirmation, so the extra warning appears
					// just when the pet has serviced records.
					List<BookingPet> servicedPets = ServicedPetManager.findByPetId(selectedPet.getId());
					if (servicedPets.size() != 0) {
						AlertDialogBuilder adb = new AlertDialogBuilder(activity);
						adb.setTitle(R.string.warning);
						adb.setMessage(R.string.msg_confirm_delete_pet_with_serviced_record);
						adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PetDao.delete(selectedPet);
								// Each BookingPet found for this pet is removed after the pet
								// itself, so no serviced record keeps pointing at the deleted id.
								for (BookingPet bp : servicedPets) {
									ServicedPetManager.delete(bp);
								}
								Toast.makeText(activity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
								// Installing a new adapter drops the deleted pet, and the
								// spinner's selection listener then loads whichever pet is now
								// selected.
								refreshPetList();
							}
						});
						adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
						    	// Do nothing
						    }
						});
						adb.setCancelable(true);
						adb.create().show();

					} else {
						PetDao.delete(selectedPet);
						Toast.makeText(activity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
						refreshPetList();
					}
				}
			});
			adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
			    	// Do nothing
			    }
			});

			adb.create().show();
		}
	};

	/**
	 * While registering, cancel discards the new entry by rebuilding the list and restoring the
	 * delete and vaccination buttons; otherwise it reverts unsaved edits by reloading selectedPet
	 * into the form.
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (editing) {
				refreshPetList();
				editing = false;
				deleteButton.setVisibility(View.VISIBLE);
				vaccinationHistoryButton.setEnabled(true);
			} else {
				loadPetIntoForm();
			}
		}
	};

	/**
	 * Requires a name, copies every form field into selectedPet, then inserts it when editing or
	 * updates it otherwise. The toggles are stored as codes: dog "1", cat "2", anything else "0";
	 * female "11", male "12", anything else "10".
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DebugLog.logInfo(TAG, "Register/Update Button Cliked");
			if (StringUtil.isBlankInput(nameInput)) {
				showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
				return;
			}

			// A new Pet is built here because clearForm nulled selectedPet when registration
			// started.
			if (editing) {
				selectedPet = new Pet();
			}
			selectedPet.setCustomerId(activity.customer.getId());
			selectedPet.setName(nameInput.getText().toString());
			selectedPet.setMemo(memoInput.getText().toString());

			// A blank birthday is stored as null rather than handed to the parser.
			if (StringUtil.isBlankInput(birthdayInput)) {
				selectedPet.setBirthday(null);
			} else {
				selectedPet.setBirthday(StringUtil.parseDate(birthdayInput.getText().toString()));
			}

			selectedPet.setDeceasedDate(StringUtil.parseDate(deceasedDateInput.getText().toString()));
			selectedPet.setPetTypeDetail(petTypeDetailInput.getText().toString());

			if (petTypeGroup.getCheckedButtonId() == R.id.radio_button_dog) {
				selectedPet.setPetType("1");
			} else if (petTypeGroup.getCheckedButtonId() == R.id.radio_button_cat) {
				selectedPet.setPetType("2");
			} else {
				selectedPet.setPetType("0");
			}

			selectedPet.setBreed(breedInput.getText().toString());
			selectedPet.setVet(vetInput.getText().toString());

			if (genderGroup.getCheckedButtonId() == R.id.radio_button_female) {
				selectedPet.setGenderCode("11");
			} else if (genderGroup.getCheckedButtonId() == R.id.radio_button_male) {
				selectedPet.setGenderCode("12");
			} else {
				selectedPet.setGenderCode("10");
			}

			selectedPet.setDesexed(desexedSwitch.isChecked());
			deleteButton.setVisibility(View.VISIBLE);

			if (editing) {
				PetDao.insert(selectedPet);
				Toast.makeText(activity, R.string.msg_saved, Toast.LENGTH_SHORT).show();

				editing = false;
				vaccinationHistoryButton.setEnabled(true);
				refreshPetList();
				// Selects the last spinner entry, e.g. position 3 when the reloaded list holds
				// four pets, which fires the selection listener and loads that entry into the
				// form.
				petSpinner.setSelection(petSpinner.getAdapter().getCount() - 1);
			} else {
				PetDao.update(selectedPet);
				Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();

				// adjust spinner location
				int selectedIndex = petSpinner.getSelectedItemPosition();
				// The position is read just above because refreshPetList installs a new adapter;
				// setting it back keeps the updated pet on screen.
				refreshPetList();
				petSpinner.setSelection(selectedIndex);
			}
		}
	};

	/**
	 * Empties the form for a new pet, defaulting the type toggle to dog and gender to unknown, and
	 * nulls selectedPet so that save must build a new Pet.
	 */
	private void clearForm() {
		selectedPet = null;

		nameInput.setText(null);
		memoInput.setText(null);
		birthdayInput.setText(null);
		deceasedDateInput.setText(null);
		petTypeDetailInput.setText(null);
		petTypeGroup.check(R.id.radio_button_dog);
		breedInput.setText(null);
		vetInput.setText(null);
		desexedSwitch.setChecked(false);
		genderGroup.check(R.id.radio_button_unknown);

		// adjust age
		updateAgeLabels();
	}

	/**
	 * Replaces the spinner adapter with the current customer's pets, or with an empty list when no
	 * customer is set. With no pets, the form, the buttons and the pet selector are all hidden;
	 * otherwise all three are shown.
	 */
	private void refreshPetList() {
		List<Pet> pets;
		if (activity.customer == null) {
			pets = new ArrayList<Pet>();
		} else {
			pets = PetDao.findByCustomerId(activity.customer.getId());
		}
		ArrayAdapter<Pet> adapter = new ArrayAdapter<>(activity, R.layout.spinner_textview, pets);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		petSpinner.setAdapter(adapter);

		DebugLog.logDebug(TAG, "refresh()" + pets.size());

		if (pets.size() == 0) {
			editLayout.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			selectExistingPetLayout.setVisibility(View.GONE);
		} else {
			selectExistingPetLayout.setVisibility(View.VISIBLE);

			DebugLog.logDebug(TAG, "refresh() : adjusting button");
			editLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Age is measured from the birthday to today while no deceased date is set, and to the
	 * deceased date otherwise, in which case it goes in the deceasedAge label instead. Both labels
	 * are cleared when the birthday is blank.
	 */
	private void updateAgeLabels() {
		// adjust age
		TextView age = (TextView) rootView.findViewById(R.id.age);
		TextView deceasedAge = (TextView) rootView.findViewById(R.id.deceasedAge);

		if (!StringUtil.isBlankInput(birthdayInput)) {
			Date birthday = StringUtil.parseDate(birthdayInput.getText().toString());
			if (StringUtil.isBlankInput(deceasedDateInput)) {
				age.setText(StringUtil.formatAge(birthday, new Date(), getActivity()));
				deceasedAge.setText(null);
			} else {
				age.setText(null);
				deceasedAge.setText(StringUtil.formatAge(birthday, StringUtil.parseDate(deceasedDateInput.getText().toString()), getActivity()));
			}
		} else {
			age.setText(null);
			deceasedAge.setText(null);
		}
	}

	/**
	 * With no selected pet it only disables save. Otherwise it enables save, shows the form and
	 * maps the stored codes back onto the toggles, sending any unrecognised type code to others
	 * and any unrecognised gender code to unknown.
	 */
	private void loadPetIntoForm() {
		if (selectedPet == null) {
			saveButton.setEnabled(false);
			return;
		} else {
			saveButton.setEnabled(true);
		}

		editLayout.setVisibility(View.VISIBLE);

		nameInput.setText(selectedPet.getName());
		memoInput.setText(selectedPet.getMemo());

		if (selectedPet.getBirthday() != null) {
			birthdayInput.setText(StringUtil.formatDate(selectedPet.getBirthday()));
		} else {
			birthdayInput.setText("");
		}

		deceasedDateInput.setText(StringUtil.formatDate(selectedPet.getDeceasedDate()));
		petTypeDetailInput.setText(selectedPet.getPetTypeDetail());

		DebugLog.logDebugFormatted(TAG, "pet type : %s", selectedPet.getPetType());

		if ("1".equals(selectedPet.getPetType())) {
			petTypeGroup.check(R.id.radio_button_dog);
		} else if ("2".equals(selectedPet.getPetType())) {
			petTypeGroup.check(R.id.radio_button_cat);
		} else {
			petTypeGroup.check(R.id.radio_button_others);
		}

		breedInput.setText(selectedPet.getBreed());
		vetInput.setText(selectedPet.getVet());

		desexedSwitch.setChecked(selectedPet.isDesexed());

		if ("11".equals(selectedPet.getGenderCode())) {
			genderGroup.check(R.id.radio_button_female);
		} else if ("12".equals(selectedPet.getGenderCode())) {
			genderGroup.check(R.id.radio_button_male);
		} else {
			genderGroup.check(R.id.radio_button_unknown);
		}

		// adjust age
		updateAgeLabels();

	}

	/**
	 * Called by the date pickers set up in onCreateView, so the age labels follow each picked
	 * date.
	 */
	@Override
	public void onDateSet() {
		updateAgeLabels();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.pet_info, container, false);
		activity = (CustomerInfoActivity) getActivity();

		editLayout = (LinearLayout) rootView.findViewById(R.id.edit_layout);

		buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_layout);

		// In the dark theme the button bar gets a fixed dark cyan background.
		if (!BaseApplication.IS_LIGHT_THEME) {
			buttonLayout.setBackgroundColor(getResources().getColor(R.color.cyan_900));
		}

		petSpinner = (Spinner) rootView.findViewById(R.id.pet_spinner);
		petSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Keeps selectedPet in step with the spinner, so save, delete and the vaccination
				// screen all act on the pet that is displayed.
				selectedPet = (Pet) parent.getAdapter().getItem(pos);
				loadPetIntoForm();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		nameInput = (EditText) rootView.findViewById(R.id.name);
		memoInput = (EditText) rootView.findViewById(R.id.memo);

		petTypeGroup = (MaterialButtonToggleGroup) rootView.findViewById(R.id.radio_group_pet_type);

		birthdayInput = (EditText) rootView.findViewById(R.id.birthday);
		deceasedDateInput = (EditText) rootView.findViewById(R.id.deceasedDate);
		petTypeDetailInput = (EditText) rootView.findViewById(R.id.pet_type_detail);

		selectExistingPetLayout = rootView.findViewById(R.id.select_exisiting_pet_layout);

		genderGroup = (MaterialButtonToggleGroup) rootView.findViewById(R.id.radio_group_gender);
		desexedSwitch = (SwitchCompat) rootView.findViewById(R.id.desexed_flg);

		breedInput = (EditText) rootView.findViewById(R.id.breed);
		vetInput = (EditText) rootView.findViewById(R.id.vet);

		// The three gender buttons show glyphs looked up in IconMap and drawn with the icon
		// typeface instead of text labels.
		Button female = (Button) rootView.findViewById(R.id.radio_button_female);
		female.setTypeface(StringUtil.getIconTypeface());
		female.setText((CharSequence) IconMap.getIcons().get("fa-venus"));
		Button male = (Button) rootView.findViewById(R.id.radio_button_male);
		male.setTypeface(StringUtil.getIconTypeface());
		male.setText((CharSequence) IconMap.getIcons().get("fa-mars"));
		Button unknown = (Button) rootView.findViewById(R.id.radio_button_unknown);
		unknown.setTypeface(StringUtil.getIconTypeface());
		unknown.setText((CharSequence) IconMap.getIcons().get("fa-question"));

		// Passing this as the listener makes onDateSet run when a date is picked.
		ViewHelper.setupDatePicker(birthdayInput, this, true);
		ViewHelper.setupDatePicker(deceasedDateInput, this, true);

		saveButton = (Button) rootView.findViewById(R.id.button_save);
		cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		deleteButton = (Button) rootView.findViewById(R.id.button_delete);

		saveButton.setOnClickListener(saveListener);
		cancelButton.setOnClickListener(cancelListener);
		deleteButton.setOnClickListener(deleteListener);

		// Starts registering a new pet; without a customer it shows a message and leaves the form
		// unchanged.
		View registration = rootView.findViewById(R.id.button_register);
		registration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (activity.customer == null) {
					showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.customer_detail)));
					return;
				}

				editing = true;
				clearForm();
				// Disabled while registering because selectedPet is null after clearForm, and the
				// vaccination screen is handed selectedPet.
				vaccinationHistoryButton.setEnabled(false);

				selectExistingPetLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.VISIBLE);
			}
		});

		vaccinationHistoryButton = (Button) rootView.findViewById(R.id.vaccination_history);
		vaccinationHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PetVaccinationActivity.class);
				// The pet travels as an intent extra under the key "pet", which putExtra accepts
				// only for Serializable or Parcelable values.
				intent.putExtra("pet", selectedPet);
				startActivity(intent);
			}
		});

		// The first list load comes last because it touches the views and listeners bound above.
		refreshPetList();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
