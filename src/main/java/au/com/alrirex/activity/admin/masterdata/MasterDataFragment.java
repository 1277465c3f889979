package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.masterdata.ui.ListItemCallback;

import au.com.alrirex.db.entity.BaseEntity;

import com.mobeta.android.dslv.DragSortListView;

/**
 * List pane of a MasterDataActivity: shows the activity's selectedItems through the adapter, opens
 * a tapped record in the edit pane and reorders records by drag and drop.
 */
public abstract class MasterDataFragment extends Fragment {

	protected View rootView;
	protected DragSortListView listView;
	protected BaseItemListAdapter adapter;

	/** Loads the records into the activity's selectedItems. */
	protected abstract void loadItems(boolean activeOnly);

	protected abstract void createAdapter();

	/** Inflates rootView and finds listView. */
	protected abstract void createView(LayoutInflater inflater, ViewGroup container);

	/** Drops any search so the reloaded list is shown whole. */
	protected void clearSearch() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createView(inflater, container);
		createAdapter();
		listView.setAdapter(adapter);
		listView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				adapter.moveItem(from, to);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ListItemCallback) getActivity()).onItemChanged((BaseEntity) adapter.getItem(position));
			}
		});
		reloadList();
		return rootView;
	}

	public void reloadList() {
		if (adapter == null) {
			return;	// view not created yet: onCreateView loads the list
		}
		clearSearch();
		loadItems(true);
		adapter.setItems(((MasterDataActivity) getActivity()).selectedItems);
	}

	protected void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
}
