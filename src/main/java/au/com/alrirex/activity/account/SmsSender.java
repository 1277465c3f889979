/*
 * Adapts invoices to payment review rows. sortBy sorts the caller's list in place, because items
 * is the very list passed in, and then redraws. The comparator reads the descending field set just
 * before the sort. getView formats date, payment methods, totals and customer name, and colours
 * the row whose id equals defaultSelectedId.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tapnail.R;

/**
 * The rows of the payment review list: one invoice each, sortable by a column. A second tap on the
 * same column reverses the order; the row of the default selected id is highlighted.
 */
public class SmsSender extends BaseAdapter {

	public enum SortColumn {
		DATE, PaymentType, Total, Voucher, Name
	}

	private final List<Invoice> items;
	private final LayoutInflater inflater;
	private final Context context;
	private SortColumn sortColumn;
	private boolean descending;
	/**
	 * Stays 0 until setDefaultSelectedId is called, so until then only an invoice with id 0 is
	 * highlighted.
	 */
	private int defaultSelectedId;

	SmsSender(Context context, List<Invoice> list) {
		this.context = context;
		items = list;
		inflater = LayoutInflater.from(context);
	}

	public void setDefaultSelectedId(int id) {
		defaultSelectedId = id;
	}

	public void sortBy(final SortColumn column) {
		// A new column sorts ascending and a repeat of the same column flips the direction: DATE,
		// DATE, DATE gives ascending, descending, ascending.
		descending = column == sortColumn && !descending;
		sortColumn = column;
		Collections.sort(items, new Comparator<Invoice>() {
			@Override
			public int compare(Invoice a, Invoice b) {
				int result;
				// DATE falls to the default case, so any column without its own case sorts by
				// payment date time.
				switch (column) {
					case PaymentType:
						result = methodName(a).compareTo(methodName(b));
						break;
					case Total:
						result = Double.compare(a.getGrossSales(), b.getGrossSales());
						break;
					case Voucher:
						result = Double.compare(a.getSumVoucherRedeem(), b.getSumVoucherRedeem());
						break;
					case Name:
						// A null customer name compares as an empty string, so it sorts before
						// named customers when ascending.
						result = (a.getCustomerName() == null ? "" : a.getCustomerName())
								.compareTo(b.getCustomerName() == null ? "" : b.getCustomerName());
						break;
					default:
						result = a.getPaymentDateTime().compareTo(b.getPaymentDateTime());
				}
				// Negating the comparison reverses the whole order for a descending sort.
				return descending ? -result : result;
			}
		});
		notifyDataSetChanged();
	}

	private static String methodName(Invoice p) {
		// An invoice without a payment method both sorts and displays as empty text.
		return p.getPaymentMethod() == null ? "" : p.getPaymentMethod().getName();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an invoice's id changes after each sort.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.payment_review_list_record, parent, false);
		}
		Invoice p = items.get(position);
		((TextView)view.findViewById(R.id.payment_date)).setText(StringUtil.formatDateTime(p.getPaymentDateTime()));
		String method = methodName(p);
		// A second payment method is appended after a slash, for example Cash / Card.
		if (p.getPaymentMethod2() != null) {
			method += " / " + p.getPaymentMethod2().getName();
		}
		((TextView)view.findViewById(R.id.payment_type)).setText(method);
		((TextView)view.findViewById(R.id.total)).setText(StringUtil.formatNumber(p.getGrossSales()));
		((TextView)view.findViewById(R.id.voucher)).setText(StringUtil.formatNumber(p.getSumVoucherRedeem()));
		((TextView)view.findViewById(R.id.name)).setText(p.getCustomerName() == null ? "" : p.getCustomerName());
		// The null check comes before the unboxing comparison; without it, a null id would throw
		// NullPointerException.
		boolean selected = p.getId() != null && p.getId() == defaultSelectedId;
		// Colour 0 is fully transparent, which clears a highlight left on a recycled row.
		view.setBackgroundColor(selected ? context.getResources().getColor(R.color.selected_row) : 0);
		return view;
	}
}
