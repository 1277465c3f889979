/*
 * Lists tax rates as RateType rows showing the name, the percentage, check marks for the service
 * and goods default flags, and a button that opens a dialog listing goods tied to that rate.
 * setItems replaces the inherited items list. Drag reordering calls TaxRateMgr.updateRate and then
 * refreshes through the callback.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.GoodsMasterMgr;
import app.data.TaxRateMgr;
import app.support.DebugLog;
import app.support.IconDrawable;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.checkout.GoodsSelectDialogFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.AppFlavor;

import java.text.DecimalFormat;
import java.util.List;

import net.tapnail.R;

public class TaxRateListAdapter extends BaseItemListAdapter {

	IconDrawable checkIcon;

	public TaxRateListAdapter(Context context) {
		super(context);
		// One icon is shared by all rows. It is sized 3 pixels below the list_height dimension,
		// which getDimension returns in pixels and the cast truncates. The colour 0xff00ff00 is
		// opaque green in ARGB.
		checkIcon = new IconDrawable("fa-check", (int) context.getResources().getDimension(R.dimen.list_height) - 3, 0xff00ff00,
		    context);
	}

	@Override
	public void setItems(List<BaseEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void moveItem(int src, int dest) {
		if (src != dest) {
			// Receives the dragged rate and the rate at the drop position, then the list is
			// reloaded.
			TaxRateMgr.updateRate(getItem(src), getItem(dest));
			callback.refresh();
		}
	}

	@Override
	public RateType getItem(int position) {
		return (RateType) items.get(position);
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

		// A fresh row is inflated on every call, ignoring convertView, so each button listener is
		// attached to a new view for its own rate.
		final View row = inflater.inflate(R.layout.tax_rate_list_record, parent, false);

		// hide non used view
		if (AppFlavor.isTapPosAny()) {
			// TapPos flavours hide the service default column.
			row.findViewById(R.id.service_default_area).setVisibility(View.GONE);
		}

		final RateType rate = (RateType) items.get(position);

		// get View
		TextView taxNameTV = (TextView) row.findViewById(R.id.name);
		TextView rateTV = (TextView) row.findViewById(R.id.rate);

		// bind
		taxNameTV.setText(rate.getName());

		// create sample format to remove unwanted last 0s
		DecimalFormat sample = new DecimalFormat();
		// The default DecimalFormat drops trailing zeros, and ten fraction digits keep precise
		// rates, so 10.0 shows "10 %" and 12.5 shows "12.5 %".
		sample.setMaximumFractionDigits(10);
		rateTV.setText(sample.format(rate.getRate()) + " %");

		// service/goods default flg
		ImageView serviceDefault = (ImageView) row.findViewById(R.id.service_default);
		ImageView goodsDefault = (ImageView) row.findViewById(R.id.goods_default);

		if (rate.isServiceDefaultFlg()) {
			DebugLog.logDebug("TaxRateListAdapter", "setting service image drawable");
			serviceDefault.setImageDrawable(checkIcon);
		} else {
			// Null leaves the cell without an icon when the flag is off.
			serviceDefault.setImageDrawable(null);
		}
		if (rate.isGoodsDefaultFlg()) {
			goodsDefault.setImageDrawable(checkIcon);
		} else {
			goodsDefault.setImageDrawable(null);
		}

		// list button
		Button listBtn = (Button) row.findViewById(R.id.list_item);
		listBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goods are looked up at click time, so the dialog reflects the current goods for
				// this rate.
				List<Goods> goodsList = GoodsMasterMgr.findByTaxRateId(rate.getId());
				GoodsSelectDialogFragment f = new GoodsSelectDialogFragment(goodsList, null);
				// The context must be a BaseActivity to reach its fragment manager; any other
				// context fails the cast.
				f.show(((BaseActivity) context).getSupportFragmentManager(), "TaxRateListAdapter");
			}
		});

		bindCommon(row, rate);

		return row;
	}
}
