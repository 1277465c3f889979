package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.CategoryDao;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.StringUtil;

import java.util.List;

import net.tapnail.R;

/**
 * One row per payment method: name and surcharge; dropping a row moves its view order.
 */
public class PaymentMethodAdapter extends BaseItemListAdapter {

	public PaymentMethodAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItems(List<BaseEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void moveItem(int from, int to) {
		if (from != to) {
			CategoryDao.moveViewOrder(getItem(from), getItem(to));
			callback.refresh();
		}
	}

	@Override
	public PaymentMethod getItem(int position) {
		return (PaymentMethod) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.payment_method_list_record, parent, false);
		}
		PaymentMethod method = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(method.getName());
		((TextView) convertView.findViewById(R.id.surcharge)).setText(
				method.getSurcharge() == null ? "" : StringUtil.formatNumber(method.getSurcharge()));
		bindCommon(convertView, method);
		return convertView;
	}
}
