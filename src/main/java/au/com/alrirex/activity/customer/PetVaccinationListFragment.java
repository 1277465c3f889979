/*
 * Lists the vaccination records of the pet held by the host PetVaccinationActivity. loadItems
 * fetches them by that pet's id into the host's selectedItems, createView binds the
 * DragSortListView, and createAdapter supplies a VaccinationListAdapter for the base class.
 */
package au.com.alrirex.activity.customer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import adapters.VaccinationListAdapter;
import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataFragment;
import app.data.VaccinationDao;

import java.util.List;

import net.tapnail.R;

public class PetVaccinationListFragment extends MasterDataFragment {

	@Override
	protected void loadItems(boolean fromServer) {
		// The raw List cast lets the list of vaccinations be stored in the host's selectedItems
		// field.
		PetVaccinationActivity activity = (PetVaccinationActivity) getActivity();
		((MasterDataActivity) getActivity()).selectedItems = (List) VaccinationDao.findByPetId(activity.pet.getId());
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.pet_vaccination_list, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.vaccination_history);
	}

	@Override
	protected void createAdapter() {
		adapter = new VaccinationListAdapter(getActivity());
	}
}
