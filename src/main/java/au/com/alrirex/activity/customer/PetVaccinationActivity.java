package au.com.alrirex.activity.customer;

import android.os.Bundle;

import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.db.entity.Pet;

import net.tapnail.R;

/**
 * Vaccination history of one pet (extra "pet"): the list and the edit form share the pet held
 * here.
 */
public class PetVaccinationActivity extends MasterDataActivity {

	public Pet pet;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		pet = (Pet) getIntent().getSerializableExtra("pet");
		setTitle(getString(R.string.vaccination) + (pet == null ? "" : " : " + pet.getName()));
		super.onCreateContent(savedInstanceState);
	}

	@Override
	protected void createListFragment() {
		listFragment = new PetVaccinationListFragment();
	}

	@Override
	protected void createEditFragment() {
		editFragment = new PetVaccinationEditFragment();
	}
}
