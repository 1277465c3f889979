/*
 * Supplies a list fragment to the MasterDataFragment base. loadItems stores either
 * CategoryDao.findActive() or findInactive() in the host MasterDataActivity's selectedItems, so
 * the host must be that activity. createAdapter builds a PaymentMethodAdapter, and createView
 * inflates payment_method_list_fragment and finds its DragSortListView.
 */
package app.masterdata.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import app.data.CategoryDao;

import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataFragment;
import au.com.alrirex.activity.admin.masterdata.PaymentMethodAdapter;

import java.util.List;

import net.tapnail.R;

public class PaymentMethodListFragment extends MasterDataFragment {

	@Override
	protected void loadItems(boolean activeFlg) {
		// The flag picks which query fills the list: true for findActive, false for findInactive.
		if (activeFlg) {
			((MasterDataActivity) getActivity()).selectedItems = (List) CategoryDao.findActive();
		} else {
			((MasterDataActivity) getActivity()).selectedItems = (List) CategoryDao.findInactive();
		}
	}
	
	@Override
	protected void createAdapter() {
		adapter = new PaymentMethodAdapter(getActivity());
	}
	
	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.payment_method_list_fragment, container, false);
		listView = (DragSortListView)rootView.findViewById(R.id.list_view);
	}

}
