/*
 * Lists the commission rates of every stylist. loadItems fetches them with no stylist filter into
 * the activity's selectedItems, createAdapter supplies the adapter that groups rates under stylist
 * headers, and createView provides the drag-sort list.
 */
package app.masterdata.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataFragment;

import app.data.StylistCommissionMgr;

import java.util.List;

import net.tapnail.R;

public class StylistCommissionListFragment extends MasterDataFragment {

    @Override
    protected void loadItems(boolean isOkToLoadFromServer) {
        ((MasterDataActivity)getActivity()).selectedItems = (List) StylistCommissionMgr.queryCommissions(null, false);
    }

    @Override
    protected void createAdapter() {
        adapter = new StylistCommissionListAdapter(getActivity());
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup v) {
        rootView = inflater.inflate(R.layout.stylist_commission_list, v, false);
        listView = (DragSortListView) rootView.findViewById(R.id.list_view);
    }
}
