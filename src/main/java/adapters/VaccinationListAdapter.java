/*
 * Lists a pet's vaccination records as rows, built on BaseItemListAdapter, whose items list,
 * inflater and bindCommon it uses. setItems swaps in a new list and refreshes the view. Each item
 * is cast to Vaccination when its row is drawn.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.activity.admin.masterdata.BaseItemListAdapter;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Vaccination;
import au.com.alrirex.util.StringUtil;

import java.util.List;

import net.tapnail.R;

/**
 * Rows of a pet's vaccination history: vaccination, applied date and expiry date.
 */
public class VaccinationListAdapter extends BaseItemListAdapter {

	public VaccinationListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItems(List<BaseEntity> items) {
		// The list is stored as given, not copied. A null list is shown as empty, because getCount
		// returns 0 for it.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The history is ordered by date, so a drop does not reorder it.
	 */
	@Override
	public void moveItem(int from, int to) {
		// Only a refresh happens and items stays untouched, so any moved row is redrawn in its
		// original date order.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.vaccination_list_record, parent, false);
		// Every item must be a Vaccination. Any other BaseEntity would throw ClassCastException
		// here.
		Vaccination vaccination = (Vaccination) items.get(position);
		((TextView) row.findViewById(R.id.vaccination)).setText(vaccination.getVaccination());
		((TextView) row.findViewById(R.id.apply_date)).setText(StringUtil.formatDate(vaccination.getApplyDate()));
		((TextView) row.findViewById(R.id.expiry_date)).setText(StringUtil.formatDate(vaccination.getExpiryDate()));
		bindCommon(row, vaccination);
		return row;
	}
}
