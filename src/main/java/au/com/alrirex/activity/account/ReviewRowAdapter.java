/*
 * Adapts a list of String arrays to review_list_record rows, with each array element filling one
 * column view in order.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.tapnail.R;

/**
 * Rows of up to four text columns, for the summary and list pages of the review screens.
 */
class ReviewRowAdapter extends ArrayAdapter<String[]> {

	private static final int[] COLUMNS = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};

	ReviewRowAdapter(Context context, List<String[]> rows) {
		super(context, R.layout.review_list_record, rows);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is; every column is rewritten below, so no text or
		// visibility is left over from an earlier row.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.review_list_record, parent, false);
		}
		String[] row = getItem(position);
		for (int i = 0; i < COLUMNS.length; i++) {
			TextView column = (TextView)view.findViewById(COLUMNS[i]);
			// A shorter row hides the unused columns: a two-element row shows col1 and col2 and
			// sets col3 and col4 to GONE. Elements past the fourth are never shown.
			column.setText(i < row.length ? row[i] : null);
			column.setVisibility(i < row.length ? View.VISIBLE : View.GONE);
		}
		return view;
	}
}
