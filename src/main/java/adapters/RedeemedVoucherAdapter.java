/*
 * Shows an expandable list with one group per gift voucher and that voucher's recorded redemptions
 * as its children. Nothing is shown until setVouchers is called. It replaces the voucher list and
 * rebuilds the parallel redemptions list from GiftVoucherRedemptionStore, so both lists share
 * group indexes. Each group row works out its balance as the voucher value minus the sum of its
 * redemptions.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.data.GiftVoucherRedemptionStore;

import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.VoucherRedeem;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

/**
 * A customer's gift vouchers as groups (name, value and what is left on it), each with its
 * redemptions as children.
 */
public class RedeemedVoucherAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private List<Adjustment> vouchers = new ArrayList<Adjustment>();
	/**
	 * Parallel to vouchers: entry i holds the redemptions of vouchers.get(i). setVouchers keeps
	 * the two lists the same length.
	 */
	private final List<List<VoucherRedeem>> redemptions = new ArrayList<List<VoucherRedeem>>();

	public RedeemedVoucherAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setVouchers(List<Adjustment> vouchers) {
		this.vouchers = vouchers;
		// Clearing before refilling keeps the indexes aligned with the new vouchers. Old entries
		// left in place would pair with the wrong group.
		redemptions.clear();
		for (Adjustment voucher : vouchers) {
			redemptions.add(GiftVoucherRedemptionStore.findByVoucherId(voucher.getId()));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return vouchers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return redemptions.get(groupPosition).size();
	}

	@Override
	public Adjustment getGroup(int groupPosition) {
		return vouchers.get(groupPosition);
	}

	@Override
	public VoucherRedeem getChild(int groupPosition, int childPosition) {
		return redemptions.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions, so they repeat across groups. hasStableIds returning false
		// is consistent with this.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.gift_voucher_redeem_group, parent, false);
		Adjustment voucher = vouchers.get(groupPosition);
		// A missing voucher or value counts as 0. The balance then shows as minus the amount used.
		double value = voucher.getVoucher() == null || voucher.getVoucher().getValue() == null ? 0d : voucher.getVoucher().getValue();
		double used = 0d;
		// Example: a value of 50 with redemptions of 20 and 10 gives used 30, so the balance shows
		// 20.
		for (VoucherRedeem redeem : redemptions.get(groupPosition)) used += redeem.getRedeemAmount();
		((TextView) row.findViewById(R.id.voucher_name)).setText(String.format("#%d %s", voucher.getId(),
				voucher.getVoucher() == null ? "" : voucher.getVoucher().getName()));
		((TextView) row.findViewById(R.id.voucher_value)).setText(StringUtil.formatNumber(value));
		((TextView) row.findViewById(R.id.voucher_balance)).setText(StringUtil.formatNumber(value - used));
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.gift_voucher_redeem_record, parent, false);
		VoucherRedeem redeem = getChild(groupPosition, childPosition);
		((TextView) row.findViewById(R.id.redeem_amount)).setText(StringUtil.formatNumber(redeem.getRedeemAmount()));
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
