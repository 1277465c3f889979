/*
 * Turns a flat list of commission rates into a sectioned list. setItems inserts a header row
 * before each run of rates that share a stylist id; the header is a StylistRate holding only a
 * stylist name. Header rows have no id, and isEnabled, getItemViewType and getItemId all use that
 * missing id to tell them apart from real records. getView draws the real records as rate tiers
 * with currency-prefixed thresholds.
 */
package app.masterdata.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.activity.admin.masterdata.BaseItemListAdapter;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.StylistRate;
import au.com.alrirex.util.StringUtil;

import app.support.DebugLog;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class StylistCommissionListAdapter extends BaseItemListAdapter {

    public StylistCommissionListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List<BaseEntity> entityList) {
        items.clear();

        Integer currentStylistId = null;
        for(int i=0; i<entityList.size(); i++) {
            StylistRate item = (StylistRate)entityList.get(i);

            // A header is added each time the stylist id differs from the previous row, so input
            // sorted by stylist gives one header per stylist. For rates A1, A2 and B1, the items
            // become header A, A1, A2, header B, B1.
            if(i==0 || !item.getStylistId().equals(currentStylistId)) {
                StylistRate dummyItem = new StylistRate();
                dummyItem.setStylistName(item.getStylistName());
                items.add(dummyItem);
            }
            items.add(item);
            currentStylistId = item.getStylistId();
        }
        DebugLog.logDebug("StylistCommissionListAdapter", "gropedGMList.size "+items.size());
        notifyDataSetChanged();
    }

    @Override
    public StylistRate getItem(int position) {
        return (StylistRate)items.get(position);
    }

    public boolean isSectionItem(int position) {
        return !isEnabled(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only header rows lack an id, so headers are not clickable.
        return getItem(position).getId()!=null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Headers report id 0.
        return items.get(position).getId()==null?0:items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 draws a section header; type 1 draws a rate record.
        return isSectionItem(position)?0:1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(getItemViewType(position)==0) {
            // A new view is inflated on every call, and convertView is not reused.
            view = inflater.inflate(R.layout.listview_section_header, null);

            TextView sectionTextView = (TextView)view.findViewById(R.id.section_name);
            sectionTextView.setText(getItem(position).getStylistName());

        } else {
            view = inflater.inflate(R.layout.stylist_commission_list_record, parent, false);

            TextView rate1TextView = (TextView) view.findViewById(R.id.rate1);
            TextView rate2TextView = (TextView) view.findViewById(R.id.rate2);
            TextView rate3TextView = (TextView) view.findViewById(R.id.rate3);
            TextView startZeroTextView = (TextView) view.findViewById(R.id.start_zero);

            TextView threshold1TextView = (TextView) view.findViewById(R.id.threshold1);
            TextView threshold2TextView = (TextView) view.findViewById(R.id.threshold2);
            TextView endDateTextView = (TextView) view.findViewById(R.id.end_date);

            String currencySign;
            try {
                Currency currenty = Currency.getInstance(Locale.getDefault());
                currencySign = currenty.getSymbol();
            } catch (IllegalArgumentException ie) {
                currencySign = "$";
            }

            // The first tier always starts at zero sales, so rate 1 is labelled from zero. Each
            // threshold is shown as the lower bound of rate 2 or rate 3; for example, a threshold
            // of 1000 reads as the currency sign, the formatted 1000 and a tilde.
            startZeroTextView.setText(currencySign+StringUtil.formatNumber(0.0)+" ~");

            StylistRate item = (StylistRate) items.get(position);
            rate1TextView.setText(StringUtil.formatTwoDecimals(item.getPrimaryRate1())+"%");
            if(item.getPrimaryRate2()==null)
                rate2TextView.setText(context.getString(R.string.not_available));
            else
                rate2TextView.setText(StringUtil.formatTwoDecimals(item.getPrimaryRate2())+"%");
            if(item.getPrimaryRate3()==null)
                rate3TextView.setText(context.getString(R.string.not_available));
            else
                rate3TextView.setText(StringUtil.formatTwoDecimals(item.getPrimaryRate3())+"%");

            if(item.getRateChangeThreshold1()==null)
                threshold1TextView.setText(context.getString(R.string.not_available));
            else
                threshold1TextView.setText(currencySign+StringUtil.formatNumber(item.getRateChangeThreshold1())+" ~");
            if(item.getRateChangeThreshold2()==null)
                threshold2TextView.setText(context.getString(R.string.not_available));
            else
                threshold2TextView.setText(currencySign+StringUtil.formatNumber(item.getRateChangeThreshold2())+" ~");

            endDateTextView.setText(StringUtil.formatDate(item.getEndDate()));
        }

        return view;
    }

    @Override
    public void moveItem(int from, int to) {
        // do nothing
    }
}
