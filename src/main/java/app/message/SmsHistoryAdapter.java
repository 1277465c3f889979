/*
 * Backs a list of SMS credit records, one row per CreditLog showing its time, credit added,
 * messages sent, balance and memo. setRecords replaces the whole list and refreshes the view;
 * until then the list is empty.
 */
package app.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.CreditLog;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class SmsHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced whole by setRecords and never null unless a caller passes null, since getCount
     * reads its size.
     */
    private List<CreditLog> records = new ArrayList<>();

    public SmsHistoryAdapter(Context context) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setRecords(List<CreditLog> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A passed-in row is reused, and every field below is overwritten so no stale value
        // survives.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sms_history_list_record, null);
        }

        TextView dateTime = (TextView) convertView.findViewById(R.id.date_time);
        TextView credit = (TextView) convertView.findViewById(R.id.credit);
        TextView sent = (TextView) convertView.findViewById(R.id.sent);
        TextView balance = (TextView) convertView.findViewById(R.id.balance);
        TextView memo = (TextView) convertView.findViewById(R.id.memo);

        CreditLog log = records.get(position);
        // Only a first record with no time is shown as the opening balance; a null time at any
        // other position goes to formatShortDateTime.
        if (position == 0 && log.getDateTime() == null) {
            dateTime.setText(context.getText(R.string.opening_balance));
        } else {
            dateTime.setText(StringUtil.formatShortDateTime(log.getDateTime()));
        }
        // A zero delta shows as a blank cell rather than 0.
        credit.setText(log.getPositiveDelta() == 0 ? null : Integer.toString(log.getPositiveDelta()));
        sent.setText(log.getNegativeDelta() == 0 ? null : Integer.toString(log.getNegativeDelta()));
        balance.setText(Integer.toString(log.getBalance()));
        memo.setText(log.getStatusMessage());
        // A timed record with positive credit and no status message is labelled as a purchase. For
        // example, +100 with an empty status shows the purchase text.
        if (log.getDateTime() != null && log.getPositiveDelta() > 0 && StringUtil.isEmpty(log.getStatusMessage())) {
            memo.setText(context.getString(R.string.purchase));
        }

        return convertView;
    }

}
