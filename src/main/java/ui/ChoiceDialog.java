/*
 * Shows a single-choice list and reports the confirmed index to the host activity through
 * onRewardSelected. Taps on rows only move checkedItem; the positive button sends whatever was
 * tapped last, or the starting index if nothing was tapped. The items, title and labels come only
 * through the full constructor's instance fields.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

/**
 * A single-choice list; the positive button reports the chosen index to the host activity, which
 * implements ChoiceDialogListener.
 */
public class ChoiceDialog extends DialogFragment {

	public interface ChoiceDialogListener {
		void onRewardSelected(int which);
	}

	private final String[] items;
	private int checkedItem;
	private final String title;
	private final String negativeLabel;
	private final String positiveLabel;

	/**
	 * negativeLabel null gives the usual Cancel.
	 */
	public ChoiceDialog(String[] items, int checkedItem, String title, String negativeLabel, String positiveLabel) {
		this.items = items;
		this.checkedItem = checkedItem;
		this.title = title;
		this.negativeLabel = negativeLabel;
		this.positiveLabel = positiveLabel;
	}

	/**
	 * Leaves every field null and checkedItem at 0, which is the state onCreate dismisses on.
	 */
	public ChoiceDialog() {
		this(null, 0, null, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system (rotation, process restore) without the caller's items: close at once.
		if (items == null) dismiss();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity());
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only remembers the tap, so a tap followed by the negative button or a dismissal
				// reports nothing.
				checkedItem = which;
			}
		});
		builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
			// The host activity must implement ChoiceDialogListener, since requireActivity() is
			// cast to it when the button is pressed.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ChoiceDialogListener) requireActivity()).onRewardSelected(checkedItem);
			}
		});
		// Any non-null negativeLabel is used as given.
		if (negativeLabel != null) builder.setNegativeButton(negativeLabel, null);
		else builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
