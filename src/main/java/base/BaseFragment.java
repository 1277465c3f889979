/*
 * Shared base for the app's fragments, offering toasts, alert dialogs, a help link and one
 * reusable progress dialog. Subclasses call showProgress before work and hideProgress or
 * refreshState after it, and onDestroyView dismisses any open progress dialog so it does not
 * outlast the view.
 */
package base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.alrirex.activity.BaseActivity;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

/**
 * Base of the app's fragments. rootView is the view a subclass inflates in onCreateView;
 * loadData is called by the host screen when its data has changed.
 */
public class BaseFragment extends Fragment {

	protected View rootView;

	/**
	 * Created on the first showProgress and reused after that, so repeated calls update one dialog
	 * instead of stacking several.
	 */
	private ProgressDialog progressDialog;

	public void loadData() {
	}

	protected void refreshState() {
		hideProgress();
	}

	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	public void showMessage(int messageId) {
		showMessage(getString(messageId));
	}

	public void showAlert(String message) {
		new AlertDialogBuilder(getActivity()).setTitle(R.string.information).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showError(int messageId) {
		new AlertDialogBuilder(getActivity()).setTitle(R.string.error).setMessage(messageId)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showMessageWithAction(int messageId, DialogInterface.OnClickListener okListener) {
		new AlertDialogBuilder(getActivity()).setTitle(R.string.information).setMessage(messageId)
				.setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, null).show();
	}

	protected void openHelp(long articleId) {
		BaseActivity.openHelp(getActivity(), articleId);
	}

	public void showProgress() {
		showProgress(null);
	}

	public void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			// Back and outside touches cannot dismiss it; only hideProgress closes it.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message != null ? message : getString(R.string.processing));
		// An already visible dialog is not shown again, so a second call only changes its message.
		if (!progressDialog.isShowing()) progressDialog.show();
	}

	public void hideProgress() {
		// Does nothing before any showProgress or when the dialog is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	@Override
	public void onDestroyView() {
		hideProgress();
		super.onDestroyView();
	}
}
