/*
 * Shows payment method rows in a reorderable master-data list: RecordListAdapter inflates each row
 * and calls bindRow, and on a drop it passes the dragged and target records to moveViewOrder,
 * which hands them to CategoryDao.moveViewOrder.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.data.CategoryDao;

import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.util.StringUtil;

import net.tapnail.R;

/**
 * One row per payment method: name and surcharge; dropping a row moves its view order.
 */
public class PaymentMethodAdapter extends RecordListAdapter<PaymentMethod> {

	public PaymentMethodAdapter(Context context) {
		super(context, R.layout.payment_method_list_record);
	}

	@Override
	protected void moveViewOrder(PaymentMethod moved, PaymentMethod replaced) {
		CategoryDao.moveViewOrder(moved, replaced);
	}

	/**
	 * A null surcharge shows as an empty field; any other value goes through
	 * StringUtil.formatNumber.
	 */
	@Override
	protected void bindRow(View row, PaymentMethod method) {
		((TextView) row.findViewById(R.id.name)).setText(method.getName());
		((TextView) row.findViewById(R.id.surcharge)).setText(
				method.getSurcharge() == null ? "" : StringUtil.formatNumber(method.getSurcharge()));
	}
}
