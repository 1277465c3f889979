/*
 * Lists stylists in the master-data screen. loadItems stores StylistMgr results in the activity's
 * shared selectedItems, createAdapter supplies a StylistListAdapter, and createView inflates the
 * layout and picks up its drag-sort list view.
 */
package app.masterdata.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataFragment;
import au.com.alrirex.activity.admin.masterdata.StylistListAdapter;
import au.com.alrirex.db.entity.BaseEntity;

import com.mobeta.android.dslv.DragSortListView;

import app.data.StylistMgr;

import java.util.List;

import net.tapnail.R;

/**
 * stylist tab master data fragment
 *
 */
public class StylistListFragment extends MasterDataFragment {

	@Override
	protected void loadItems(boolean showAll) {
		// When showAll is true the list comes from StylistMgr.listActive(), otherwise from
		// listAll(). The cast through a raw List lets it be stored as List<BaseEntity>.
		if (showAll) {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List) StylistMgr.listActive();
		} else {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List) StylistMgr.listAll();
		}
	}

	@Override
	protected void createAdapter() {
		adapter = new StylistListAdapter(getActivity());
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.stylist_list_fragment, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}
}
