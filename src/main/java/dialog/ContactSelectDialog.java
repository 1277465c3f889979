/*
 * Shows a ticked-list chooser whose data comes in through newInstance and lives only in plain
 * fields. The SparseBooleanArray of ticks is the one shared state: the list adapter reads it to
 * draw each box, a row tap flips it, and OK hands that same array to the listener. Because nothing
 * goes into the fragment arguments, a dialog rebuilt by the system has no rows and closes itself
 * in onCreate.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import net.tapnail.R;

/**
 * A list of rows with a tick box each, under a header of column labels. OK reports the ticked rows
 * by position; Cancel reports the cancellation.
 */
public class ContactSelectDialog extends DialogFragment {

	public interface DialogListener {
		void onItemsSelected(SparseBooleanArray selected);

		void onCancelSelection();
	}

	/**
	 * Each inner list is one row's cell texts, in column order.
	 */
	private List<List<String>> rows;
	private String[] header;
	/**
	 * One weight per column; a cell past the end of this array gets weight 1.
	 */
	private float[] weights;
	private int titleId;
	/**
	 * Position to ticked. A position never put reads as false, since get() defaults to false.
	 */
	private final SparseBooleanArray selected = new SparseBooleanArray();
	private DialogListener listener;

	/**
	 * Columns share the width equally; every row starts ticked when allSelected.
	 */
	public static ContactSelectDialog newInstance(List<List<String>> rows, String[] header, int titleId, boolean allSelected,
			DialogListener listener) {
		// The header decides the column count: three labels give weights {1, 1, 1}.
		float[] weights = new float[header.length];
		boolean[] isSelected = new boolean[rows.size()];
		for (int i = 0; i < weights.length; i++) weights[i] = 1f;
		for (int i = 0; i < isSelected.length; i++) isSelected[i] = allSelected;
		return newInstance(rows, header, weights, titleId, isSelected, listener);
	}

	public static ContactSelectDialog newInstance(List<List<String>> rows, String[] header, float[] weights, int titleId,
			boolean[] isSelected, DialogListener listener) {
		ContactSelectDialog dialog = new ContactSelectDialog();
		dialog.rows = rows;
		dialog.header = header;
		dialog.weights = weights;
		dialog.titleId = titleId;
		// Fills one entry per given position; a row beyond isSelected starts unticked.
		for (int i = 0; i < isSelected.length; i++) dialog.selected.put(i, isSelected[i]);
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system (rotation, process restore) without the caller's rows and listener: close at once.
		if (rows == null) dismiss();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = requireContext();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(createRow(context, null, header));
		final ListView list = new ListView(context);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is built for every call and convertView is ignored. The box is made
				// neither clickable nor focusable so that a tap reaches the list's item-click
				// listener rather than the box.
				CheckBox checkBox = new CheckBox(parent.getContext());
				checkBox.setClickable(false);
				checkBox.setFocusable(false);
				checkBox.setChecked(selected.get(position));
				return createRow(parent.getContext(), checkBox, rows.get(position).toArray(new String[0]));
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tick, then updates the box in place. It sits at child 0 because
				// createRow adds the box before the cells.
				selected.put(position, !selected.get(position));
				((CheckBox) ((ViewGroup) view).getChildAt(0)).setChecked(selected.get(position));
			}
		});
		content.addView(list);
		return new AlertDialogBuilder(context).setTitle(titleId).setView(content)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the live array, not a copy. It holds false entries too, so the
						// caller must check each value rather than just the keys.
						listener.onItemsSelected(selected);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancelSelection();
					}
				}).create();
	}

	/**
	 * A row of cells with the column weights, after a tick box (or a blank of its width for the
	 * header).
	 */
	private View createRow(Context context, CheckBox checkBox, String[] cells) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The header has no box. An INVISIBLE one still takes its width, so header labels line up
		// over the row cells.
		if (checkBox == null) {
			checkBox = new CheckBox(context);
			checkBox.setVisibility(View.INVISIBLE);
		}
		row.addView(checkBox);
		for (int i = 0; i < cells.length; i++) {
			TextView cell = new TextView(context);
			cell.setText(cells[i]);
			// With weights {2, 1} and three cells, the widths split 2 : 1 : 1.
			float weight = i < weights.length ? weights[i] : 1f;
			// A width of 0 with a weight shares the row's spare width out by weight.
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		}
		row.setGravity(android.view.Gravity.CENTER_VERTICAL);
		return row;
	}
}
