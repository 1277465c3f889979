/*
 * List side of category maintenance: it loads the active or full categories for the type held in
 * the host ItemCategoryActivity's u and builds an ItemCategoryListAdapter bound to the same type.
 * It also inflates the drag-sort list.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.data.CategoryRepository;

import au.com.alrirex.db.entity.BaseEntity;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.tapnail.R;

public class ItemCategoryListFragment extends MasterDataFragment {

	@Override
	protected void loadItems(boolean activeOnly) {
		// The result goes on the host's selectedItems, as in the goods list; the cast only changes
		// the generic type.
		if ( activeOnly ) {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List) CategoryRepository.listActive(((ItemCategoryActivity)getActivity()).u);
		} else {
			((MasterDataActivity) getActivity()).selectedItems = (List<BaseEntity>) (List) CategoryRepository.listAll(((ItemCategoryActivity)getActivity()).u);
		}
	}

	@Override
	protected void createAdapter() {
		// Must use the same type as loadItems so reorders reach the list being shown.
		adapter = new ItemCategoryListAdapter(getActivity(), ((ItemCategoryActivity) getActivity()).u);
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		// main view
		rootView = inflater.inflate(R.layout.item_category_list_fragment, container, false);
		// Drag And Drop ListView
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}
}
