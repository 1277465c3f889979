package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.masterdata.ui.ListItemCallback;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Displayable;

import net.tapnail.R;

/**
 * Edit pane of a MasterDataActivity. It shows currentItem (or an empty form for a new record) and
 * runs the buttons of master_data_edit_buttons: save (new or update), delete (after canDelete and a
 * confirmation) and new (clears the form).
 */
public abstract class MasterDataEditFragment extends Fragment {

	protected View rootView;
	/** The record shown, null for a new one. */
	protected BaseEntity currentItem;
	/** The hosting activity, told to refresh its list after a change. */
	protected ListItemCallback adapter;
	/** Format of the refusal to delete a record in use: record name, then where it is used. */
	protected String inUseMessageFormat;
	/** When set, the delete confirmation names the record by its Displayable name (set in canDelete). */
	protected boolean customLabelMode;

	/** Inflates rootView. */
	protected abstract void createView(LayoutInflater inflater, ViewGroup container);

	/** Finds the form's views in rootView. */
	protected abstract void bindViews(Bundle savedInstanceState);

	/** Empties the form for a new record. */
	protected abstract void resetForm();

	/** Shows a record in the form. */
	protected abstract void bindEntity(BaseEntity entity);

	/** Validates the form and inserts (isNew) or updates the record. */
	protected abstract void saveForm(boolean isNew);

	/** Deletes currentItem. */
	protected abstract void deleteEntity();

	/** Writes currentItem back as it is. */
	protected void updateEntity() {
	}

	/** Tells, with a message when refused, whether currentItem may be deleted. */
	protected boolean canDelete() {
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		adapter = (ListItemCallback) context;
		inUseMessageFormat = context.getString(R.string.msg_in_use_cannot_delete);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createView(inflater, container);
		bindViews(savedInstanceState);
		View save = rootView.findViewById(R.id.button_save);
		if (save != null) {
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveForm(currentItem == null);
				}
			});
		}
		View delete = rootView.findViewById(R.id.button_delete);
		if (delete != null) {
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}
			});
		}
		View clear = rootView.findViewById(R.id.button_new);
		if (clear != null) {
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setItem(null);
				}
			});
		}
		if (currentItem != null) {
			bindEntity(currentItem);
		} else {
			resetForm();
		}
		return rootView;
	}

	/** Shows the given record, or an empty form for null. */
	public void setItem(BaseEntity item) {
		currentItem = item;
		if (rootView == null) {
			return;	// shown when the view is created
		}
		if (item == null) {
			resetForm();
		} else {
			bindEntity(item);
		}
		View delete = rootView.findViewById(R.id.button_delete);
		if (delete != null) {
			delete.setEnabled(item != null);
		}
	}

	private void confirmDelete() {
		if (currentItem == null || !canDelete()) {
			return;
		}
		String message = customLabelMode && currentItem instanceof Displayable
				? getString(R.string.msg_confirm_delete_x, ((Displayable) currentItem).getName())
				: getString(R.string.msg_confirm_delete);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.delete)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteEntity();
						Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
						updateView();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/** After a save or delete: empties the form and refreshes the list. */
	protected void updateView() {
		setItem(null);
		adapter.refresh();
	}

	protected void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	protected void showError(int messageId) {
		showMessage(getString(messageId));
	}
}
