/*
 * Gives RecordListAdapter the two hooks for gift vouchers. bindRow fills a row's four text views.
 * moveViewOrder passes the moved and replaced vouchers to GiftVoucherStore.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.data.GiftVoucherStore;

import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.util.StringUtil;

import net.tapnail.R;

/**
 * One row per gift voucher: name, price, value and valid days; dropping a row moves its view order.
 */
public class GiftVoucherMasterAdapter extends RecordListAdapter<GiftVoucherEntity> {

	public GiftVoucherMasterAdapter(Context context) {
		super(context, R.layout.gift_voucher_master_list_record);
	}

	@Override
	protected void moveViewOrder(GiftVoucherEntity moved, GiftVoucherEntity replaced) {
		GiftVoucherStore.moveViewOrder(moved, replaced);
	}

	@Override
	protected void bindRow(View row, GiftVoucherEntity voucher) {
		((TextView) row.findViewById(R.id.voucher_name)).setText(voucher.getName());
		((TextView) row.findViewById(R.id.price)).setText(StringUtil.formatNumber(voucher.getPrice()));
		((TextView) row.findViewById(R.id.value)).setText(StringUtil.formatNumber(voucher.getValue()));
		((TextView) row.findViewById(R.id.valid_days)).setText(StringUtil.integerToString(voucher.getValidDays()));
	}
}
