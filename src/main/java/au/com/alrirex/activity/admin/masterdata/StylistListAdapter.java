/*
 * Lists stylists as WeeklySchedule rows, each showing a name and one working-hours cell per
 * weekday, with drag reordering through StylistMgr. setItems replaces the backing list. getView
 * fills each row and calls bindDayTime once for every Calendar day from Sunday to Saturday.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.StylistMgr;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tapnail.R;

public class StylistListAdapter extends BaseItemListAdapter {

	private List<WeeklySchedule> stylists;

	public StylistListAdapter(Context context) {
		super(context);
		stylists = new ArrayList<WeeklySchedule>();
	}

	private void bindDayTime(View view, WeeklySchedule ws, int day) {
		TextView tv = null;
		// Chooses the text cell for the Calendar day. The default branch covers SUNDAY, the only
		// other value getView passes.
		switch (day) {
		  case Calendar.MONDAY:
		  	tv = (TextView)view.findViewById(R.id.mon_time);
		  break;
		  case Calendar.TUESDAY:
		  	tv = (TextView)view.findViewById(R.id.tue_time);
		  break;
		  case Calendar.WEDNESDAY:
		  	tv = (TextView)view.findViewById(R.id.wed_time);
		  break;
		  case Calendar.THURSDAY:
		  	tv = (TextView)view.findViewById(R.id.thu_time);
		  break;
		  case Calendar.FRIDAY:
		  	tv = (TextView)view.findViewById(R.id.fri_time);
		  break;
		  case Calendar.SATURDAY:
		  	tv = (TextView)view.findViewById(R.id.sat_time);
		  break;
		  default:
		  	tv = (TextView)view.findViewById(R.id.sun_time);
			break;
		}
		String close = context.getString(R.string.day_close);
		String off = context.getString(R.string.day_off);
		// The cell is italic if the shop is closed that day or ws.isDayEnabled(day) holds. When
		// both hold, the later close text replaces the day-off text. Otherwise the cell shows the
		// start and end times joined with " - ".
		if (AppPreferences.isCloseFlagByDay(day)|| ws.isDayEnabled(day)) {
		  // show in italic when shop closed or day off
		  tv.setTypeface(null, Typeface.ITALIC);
			if (ws.isDayEnabled(day)) {
				// day off section
				tv.setText(off);
			}
			if (AppPreferences.isCloseFlagByDay(day)) {
				// global close section
				tv.setText(close);
			}
		} else {
		  tv.setText(String.format("%s - %s", StringUtil.formatTime(ws.getStartDateForDay(day)),
		                StringUtil.formatTime(ws.getEndDateForDay(day))));
		}
	}

	@Override
	public void setItems(List<BaseEntity> items) {
		// The caller's list is kept directly rather than copied.
		stylists = (List)items;
		notifyDataSetChanged();
	}

	@Override
	public void moveItem(int src, int dest) {
		// Stored order changes only when the row lands on another position; refresh then reloads
		// the list.
		if (src != dest) {
			StylistMgr.moveViewOrder(getItem(src), getItem(dest));
			callback.refresh();
		}
	}

	@Override
	public WeeklySchedule getItem(int position) {
		return stylists.get(position);
	}

	@Override
	public int getCount() {
		return stylists.size();
	}

	@Override
	public long getItemId(int position) {
		return stylists.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.stylist_list_record, parent, false);
		}

		WeeklySchedule ws = stylists.get(position);

		TextView tv = (TextView) row.findViewById(R.id.name);
		tv.setText(ws.getName());

		// sun - sat
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			// Calendar.SUNDAY through Calendar.SATURDAY covers seven consecutive constants, one
			// call per day cell.
			bindDayTime(row, ws, day);
		}

		bindCommon(row, ws);

		return row;
	}

}
