package au.com.alrirex.activity.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.alrirex.util.StringUtil;

import app.support.IconDrawable;
import app.support.DebugLog;

import salesreport.UncollectedSalesRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tapnail.R;

/**
 * Adapter for the uncollected sales rows. Each sortable column keeps its own direction, which
 * flips on every header click on that column; a reload keeps it.
 */
public class UncollectedSalesListAdapter extends BaseAdapter {

    private List<UncollectedSalesRecord> items;
    private LayoutInflater inflater;

    /**
     * A direction of 1 keeps natural order and -1 reverses it. Date starts at 1, the order the
     * list loads in, and the others at -1, so the first click on any other column is ascending.
     */
    private int dateSortDir = 1;
    private int nameSortDir = -1;
    private int salesSortDir = -1;
    private int withSrSortDir = -1;
    private int invoiceIdSortDir = -1;

    IconDrawable checkIcon;
    enum SortField {
        Date, Name, Sales, WithSR, InvoiceId
    }

    public UncollectedSalesListAdapter (Context c, List<UncollectedSalesRecord>list) {
        items = list;
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkIcon = new IconDrawable("fa-check", 12, 0xFF00FF00, c);
    }

    /**
     * Replaces the list without notifying the view. sortBy, which the fragment calls next, does
     * the notify.
     */
    void setItems(List<UncollectedSalesRecord> list) {
        items = list;
    }

    /**
     * Sorts the held list in place. With flip, as on a header click, the field's direction is
     * flipped first; a reload passes false and keeps the order last chosen.
     */
    public void sortBy(final SortField sortField, boolean flip) {
        if (flip) {
            if (sortField == SortField.Date) {
                dateSortDir *= -1;
            } else if (sortField == SortField.Name) {
                nameSortDir *= -1;
            } else if (sortField == SortField.Sales) {
                salesSortDir *= -1;
            } else if (sortField == SortField.WithSR) {
                withSrSortDir *= -1;
            } else if (sortField == SortField.InvoiceId) {
                invoiceIdSortDir *= -1;
            }
        }

        Collections.sort(items, new Comparator<UncollectedSalesRecord>() {
            @Override
            public int compare(UncollectedSalesRecord r1, UncollectedSalesRecord r2) {
                if (sortField == SortField.Date) {
                    int result = r1.getDate().compareTo(r2.getDate()) * dateSortDir;
                    DebugLog.logDebugFormatted("UncollectedSalesListAdapter", "sorting : %s %s %b %d", StringUtil.formatDateTime(r1.getDate()), StringUtil.formatDateTime(r2.getDate()), dateSortDir, result);
                    return result;
                } else if (sortField == SortField.Name) {
                    // If either name is null, rows without a name sort before named rows.
                    if (r1.getName() == null || r2.getName() == null) {
                        return ((r1.getName() == null ? 0 : 1) - (r2.getName() == null ? 0 : 1)) * nameSortDir;
                    } else {
                        return r1.getName().compareTo(r2.getName()) * nameSortDir;
                    }
                }  else if (sortField == SortField.Sales) {
                    // Boxing to Double uses Double.compareTo, which gives a total order that
                    // includes NaN and -0.0.
                    return Double.valueOf(r1.getSales()).compareTo(r2.getSales()) * salesSortDir;
                } else if (sortField == SortField.WithSR) {
                    // A with-SR row against a without-SR row returns the direction itself.
                    // The reverse pair returns its negation, and equal flags compare equal.
                    return ((r1.isWithSR() ? 1 : 0) - (r2.isWithSR() ? 1 : 0)) * withSrSortDir;
                }  else if (sortField == SortField.InvoiceId) {
                    if (r1.getInvoiceId() == null || r2.getInvoiceId() == null) {
                        return ((r1.getInvoiceId() == null ? 0 : 1) - (r2.getInvoiceId() == null ? 0 : 1)) * invoiceIdSortDir;
                    } else {
                        return r1.getInvoiceId().compareTo(r2.getInvoiceId()) * invoiceIdSortDir;
                    }
                }
                // Reached only for a null field. Every pair then compares equal, and the stable
                // sort keeps the current order.
                return 0;
            }
        });

        notifyDataSetChanged();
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
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.uncollected_sales_list_record, null);
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.salesView = (TextView) convertView.findViewById(R.id.sales);
            holder.srIcon = (ImageView) convertView.findViewById(R.id.sr);
            holder.invoicedView = (TextView) convertView.findViewById(R.id.invoiced);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UncollectedSalesRecord row = items.get(position);

        holder.dateView.setText(StringUtil.formatDateTime(row.getDate()));
        holder.nameView.setText(row.getName());
        holder.salesView.setText(StringUtil.formatNumber(row.getSales()));
        if (row.isWithSR()) {
            holder.srIcon.setImageDrawable(checkIcon);
        } else {
            // The icon must be cleared because rows are recycled. A reused view would otherwise
            // keep the check from an earlier record.
            holder.srIcon.setImageDrawable(null);
        }
        holder.invoicedView.setText(row.getInvoiceId());

        return convertView;
    }

    private class ViewHolder {
        TextView dateView;
        TextView nameView;
        TextView salesView;
        ImageView srIcon;
        TextView invoicedView;

    }
}
