package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.Payment;
import au.com.alrirex.util.StringUtil;

import java.util.List;

import net.tapnail.R;

/**
 * Rows of the goods a customer bought: goods name, quantity and amount of each sale line.
 */
public class PurchasedGoodsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Payment> sales;

	public PurchasedGoodsAdapter(Context context, List<Payment> sales) {
		this.inflater = LayoutInflater.from(context);
		this.sales = sales;
	}

	@Override
	public int getCount() {
		return sales.size();
	}

	@Override
	public Payment getItem(int position) {
		return sales.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.purchased_goods_record, parent, false);
		Payment sale = sales.get(position);
		((TextView) row.findViewById(R.id.goods_name)).setText(sale.getGoods() == null ? "" : sale.getGoods().getName());
		// a goods line keeps its sold quantity in the SaleItem stylist-id slot (see CheckOutListAdapter)
		((TextView) row.findViewById(R.id.quantity)).setText(StringUtil.integerToString(sale.getStylistId()));
		((TextView) row.findViewById(R.id.price)).setText(StringUtil.formatNumber(sale.getFee()));
		return row;
	}
}
