package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.GiftVoucherStore;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.util.StringUtil;

import java.util.List;

import net.tapnail.R;

/**
 * One row per gift voucher: name, price, value and valid days; dropping a row moves its view order.
 */
public class GiftVoucherMasterAdapter extends BaseItemListAdapter {

	public GiftVoucherMasterAdapter(Context context) {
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
			GiftVoucherStore.moveViewOrder(getItem(from), getItem(to));
			callback.refresh();
		}
	}

	@Override
	public GiftVoucherEntity getItem(int position) {
		return (GiftVoucherEntity) items.get(position);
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
			convertView = inflater.inflate(R.layout.gift_voucher_master_list_record, parent, false);
		}
		GiftVoucherEntity voucher = getItem(position);
		((TextView) convertView.findViewById(R.id.voucher_name)).setText(voucher.getName());
		((TextView) convertView.findViewById(R.id.price)).setText(StringUtil.formatNumber(voucher.getPrice()));
		((TextView) convertView.findViewById(R.id.value)).setText(StringUtil.formatNumber(voucher.getValue()));
		((TextView) convertView.findViewById(R.id.valid_days)).setText(StringUtil.integerToString(voucher.getValidDays()));
		bindCommon(convertView, voucher);
		return convertView;
	}
}
