/*
 * Draws a schedule grid with one column per stylist or date and one row per time slot, and layers
 * shade views, hour labels and a current-time marker over it. setSchedule derives the first hour
 * and the span of hours from the stylists' weekday start and end times, and setScheduleCount sizes
 * the columns from the screen width. setCellHeight then sizes the view and rebuilds the hour
 * labels, so these values must be in place before drawing or labelling. onDraw recomputes gridRect
 * on each pass, and updateCurrentTime reads it to place the marker, which stays hidden until the
 * first draw. updateTopLabels fills the hosting ScheduleActivity's top label row and then rebuilds
 * the shades through addOverlays.
 */
package au.com.alrirex.activity.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import app.data.BookingMgr;
import app.data.DayOffMgr;

import support.DateFormatter;

import app.support.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class ScheduleGridView extends FrameLayout {

	/**
	 * Minutes per grid row, read once when the view is built, so later changes to the preference
	 * do not reach this instance.
	 */
	private final int slotMinutes = AppPreferences.getScheduleTimeInterval();
	/**
	 * Integer division: a 15-minute interval gives 4 rows per hour, 7 gives 8 because the
	 * remainder is dropped, and 0 throws ArithmeticException during construction.
	 */
	private final int slotsPerHour = 60 / slotMinutes;

	//position data
	private int scheduleCount;
	/**
	 * Span of the grid from startHour, both in decimal hours (9.5 means 9:30), set by setSchedule
	 * or by the setters.
	 */
	private float hours;
	private float startHour;
	/**
	 * Parallel to dateList: column i shows stylistList.get(i) on dateList.get(i), so dateList
	 * needs at least as many entries as stylistList, whose size drives the column loops.
	 */
	private List<WeeklySchedule> stylistList;
	private List<Date> dateList;
	/**
	 * Must be set before setSchedule, which chooses how to compute the hour range from it;
	 * updateTopLabels reads it again to label columns with names or dates.
	 */
	private boolean oneDayMode;

	private int leftMargin;
	private int topMargin;
	private int cellHeight;
	private int cellWidth;

	//grid
	private Rect gridRect;
	private Paint fillPaint;
	private Paint linePaint;
	private Paint dashPaint;
	private Path dashPath;
	/**
	 * Minutes past grid start at the marker's last placement; updateCurrentTime returns early
	 * while the value is unchanged, including a first call made exactly at grid start.
	 */
	float lastMinuteOffset;

	//data
	private Map<Integer, List<Date>> closedDatesMap;

	//context related
	private Context context;
	private FrameLayout headerLayout;
	private FrameLayout overlayLayout;
	private FrameLayout timeLabelLayout;

	private FrameLayout currentTimeLayout;
	private LinearLayout currentTimeLabelLayout;
	private TextView currentTimeLabel;

	public ScheduleGridView(Context context) {
		super(context);
		leftMargin = (int)(70f * BaseApplication.displayDensity);
		topMargin = (int)(5f * BaseApplication.displayDensity);
		// Each row is 120/slotsPerHour dp, rounded, so an hour is about 120 dp: 15-minute slots
		// give 30 dp rows and 5-minute slots give 10 dp, then density scales this to pixels.
		cellHeight = (int)(Math.round(120f/slotsPerHour) * BaseApplication.displayDensity);
		gridRect = new Rect();
		fillPaint = new Paint();
		dashPath = new Path();
		lastMinuteOffset = 0;

		this.context = context;

		//set line paint
		linePaint = new Paint();
		linePaint.setStrokeWidth(2f);
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Paint.Style.STROKE);

		//set dash line paint
		dashPaint = new Paint();
		dashPaint.setStrokeWidth(1f);
		dashPaint.setColor(Color.GRAY);
		dashPaint.setStyle(Paint.Style.STROKE);
		// Dashes 20 px long with 10 px gaps, used for row lines that do not fall on the hour.
		dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));

		// Giving the view a background drawable clears the ViewGroup will-not-draw flag, so onDraw
		// is called and the grid gets painted.
		setBackgroundColor(Color.TRANSPARENT);

		//overlay layout
		headerLayout = new FrameLayout(context);
		overlayLayout = new FrameLayout(context);
		// Children are drawn in the order they are added, so the current-time marker added last
		// sits above the shades and hour labels.
		addView(headerLayout);
		addView(overlayLayout);

		// label
		timeLabelLayout = new FrameLayout(context);
		addView(timeLabelLayout);

		// current time
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so addView below gives it default FrameLayout.LayoutParams,
		// which onDraw and updateCurrentTime later cast and adjust.
		currentTimeLayout = (FrameLayout) inflater.inflate(R.layout.grid_current_time, null);
		currentTimeLabelLayout = (LinearLayout) currentTimeLayout.findViewById(R.id.current_time_label_layout);
		currentTimeLabel = (TextView) currentTimeLayout.findViewById(R.id.current_time_label);
		currentTimeLabel.setTextSize(getResources().getInteger(R.integer.schedule_time_label_font_size)); // default font size
		addView(currentTimeLayout);

		// load closed day
		closedDatesMap = DayOffMgr.loadAll();
	}

	private enum DayState {
		DAY_WORK, // for staff
		DAY_CLOSE, //shop no open
		DAY_OFF, //staff day off
	}

	/**
	 * Moves the passed calendar to midnight in place, and the caller sees that change; the
	 * closed-date lists compare with Date.equals to the millisecond, so only dates stored at that
	 * exact midnight match.
	 */
	private DayState getDayState(Calendar calendar, WeeklySchedule stylist) {
		// set time 0- for comparison
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		DebugLog.logDebugFormatted("GridView", "check open day : %s %s", StringUtil.formatDate(calendar.getTime()), stylist.getName());
		// The map entry under -20 is read as shop-wide closed dates and the entry under the
		// stylist's id as that person's own; either may be absent, hence the null checks below.
		List<Date> shopClosedDates = closedDatesMap.get(-20);
		List<Date> staffClosedDates = closedDatesMap.get(stylist.getId());
		//check shop close day
		if(AppPreferences.isCloseFlagByDay(calendar.get(Calendar.DAY_OF_WEEK))
				|| (shopClosedDates != null && shopClosedDates.contains(calendar.getTime()))) {
			// A shop closure, whether from the weekly flag or a listed date, wins over any staff
			// setting.
			return DayState.DAY_CLOSE;
		}
		// check staff day off
		if(!stylist.isDayEnabled(calendar.get(Calendar.DAY_OF_WEEK))
				&& (staffClosedDates == null || !staffClosedDates.contains(calendar.getTime()))) {
			return DayState.DAY_WORK;
		}
		return DayState.DAY_OFF;
	}

	/**
	 * Plain TextView subtype used for every shade put in overlayLayout; it adds no behaviour of
	 * its own.
	 */
	class ShadeTextView extends TextView {
		public ShadeTextView(Context context) {
			super(context);
		}
	}

	/**
	 * Rebuilds all shades from scratch: a non-working column gets one shade over the full grid
	 * height, and a working column gets shades above the stylist's start and below their end.
	 * Heights are cellHeight * slotsPerHour pixels per hour, times the hours covered.
	 */
	private void addOverlays() {
		// dim out other areas
		int textSize = getResources().getInteger(R.integer.booking_cell_text_size);
		// Caps shade text at the cell height in dp, e.g. 10 dp rows with a configured size of 14
		// give 10.
		float size = getCellHeight()/BaseApplication.displayDensity > textSize ? textSize : getCellHeight()/BaseApplication.displayDensity;
		overlayLayout.removeAllViews();
		Calendar calendar = new GregorianCalendar();
		for(int i = 0; i < getStylistList().size(); i++) {
			WeeklySchedule stylist = getStylistList().get(i);
			Date date = getDateList().get(i);
			calendar.setTime(date);

			if(getDayState(calendar, stylist) != DayState.DAY_WORK) {
				DebugLog.logDebugFormatted("GridView", "close day, %s %s"
						, StringUtil.formatDate(date), stylist.getName());
				ShadeTextView shade = new ShadeTextView(context);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getCellWidth(), (int)(getCellHeight() * slotsPerHour * getHours()));
				lp.leftMargin = getLeftMargin() + (getCellWidth() * i);
				lp.topMargin = getTopMargin();
				shade.setLayoutParams(lp);
				// Closed shop days are shaded black and staff days off use the day-off colour,
				// both at half opacity.
				shade.setBackgroundColor(getDayState(calendar, stylist) == DayState.DAY_CLOSE ?
						Color.BLACK : context.getResources().getColor(R.color.schedule_day_off));
				shade.setAlpha(0.5f);
				shade.setText(getDayState(calendar, stylist) == DayState.DAY_CLOSE ?
						R.string.day_close : R.string.day_off);
				shade.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); // set center
				shade.setTextColor(Color.WHITE);
				shade.setTextSize(size);
				overlayLayout.addView(shade);
			} else {
				// do start, end overlay
				float startHour = DateFormatter.toDecimalHour(stylist.getStartDateForDay(calendar.get(Calendar.DAY_OF_WEEK)));
				float endHour = DateFormatter.toDecimalHour(stylist.getEndDateForDay(calendar.get(Calendar.DAY_OF_WEEK)));
				DebugLog.logDebugFormatted("GridView", "check stylist schedule : %s %s"
						, stylist.getName(), StringUtil.formatDate(date));
				// start late
				float h1 = startHour - this.startHour;
				if (h1 > 0) {
					DebugLog.logDebugFormatted("GridView", "start late %f", h1);
					ShadeTextView shade = new ShadeTextView(context);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getCellWidth(), (int)(getCellHeight() * slotsPerHour * h1));
					lp.leftMargin = getLeftMargin() + (getCellWidth() * i);
					lp.topMargin = getTopMargin();
					shade.setLayoutParams(lp);
					shade.setBackgroundColor(Color.BLACK);
					shade.setAlpha(0.5f);
					overlayLayout.addView(shade);
				}
				// end early
				h1 = (this.startHour + this.hours) - endHour;
				if (h1 > 0) {
					DebugLog.logDebugFormatted("GridView", "end early %f", h1);
					ShadeTextView shade = new ShadeTextView(context);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getCellWidth(), (int)(getCellHeight() * slotsPerHour * h1));
					lp.leftMargin = getLeftMargin() + (getCellWidth() * i);
					// The shade starts where the stylist's end falls, (17.0 - 9.0) = 8 hours below
					// the grid top in that example.
					lp.topMargin = getTopMargin() + (int)(getCellHeight() * slotsPerHour * (endHour - this.startHour));
					shade.setLayoutParams(lp);
					shade.setBackgroundColor(Color.BLACK);
					shade.setAlpha(0.5f);
					overlayLayout.addView(shade);
				}
			}
		}
	}

	public boolean isOneDayMode() {
		return oneDayMode;
	}

	/**
	 * In one-day mode, takes the earliest start and latest end among all stylists on the first
	 * date's weekday; otherwise takes the first stylist's earliest start and latest end across
	 * every date. On an empty list, dateList.get(0) in one-day mode or stylistList.get(0)
	 * otherwise throws IndexOutOfBoundsException.
	 */
	public void setSchedule(List<WeeklySchedule> stylistList, List<Date> dateList) {
		this.stylistList = stylistList;
		this.dateList = dateList;
		// Sentinels for the min/max searches, replaced by the first real hour found.
		float openHour = Float.MAX_VALUE;
		float closeHour = -1.0f;

		if(isOneDayMode()) {
			// find min & max
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateList.get(0)); //targeted date
			for(WeeklySchedule stylist: stylistList) {
				openHour = Math.min(DateFormatter.toDecimalHour(stylist.getStartDateForDay(calendar.get(Calendar.DAY_OF_WEEK))), openHour);
				closeHour = Math.max(DateFormatter.toDecimalHour(stylist.getEndDateForDay(calendar.get(Calendar.DAY_OF_WEEK))), closeHour);
			}
		} else {
			WeeklySchedule stylist = stylistList.get(0);
			for(Date date: dateList) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				openHour = Math.min(openHour, DateFormatter.toDecimalHour(stylist.getStartDateForDay(calendar.get(Calendar.DAY_OF_WEEK))));
				DebugLog.logDebugFormatted("GridView", "check start %d %f"
						, calendar.get(Calendar.DAY_OF_WEEK), DateFormatter.toDecimalHour(stylist.getStartDateForDay(calendar.get(Calendar.DAY_OF_WEEK))));
				closeHour = Math.max(closeHour, DateFormatter.toDecimalHour(stylist.getEndDateForDay(calendar.get(Calendar.DAY_OF_WEEK))));
			}
		}
		// align the start to the time interval
		if(Math.round(openHour*60) % AppPreferences.getScheduleTimeInterval() != 0) {
			openHour = (Math.round(openHour*60) - Math.round(openHour*60)%AppPreferences.getScheduleTimeInterval())/60f;
		}
		this.startHour = openHour;
		this.hours = closeHour - openHour;
		DebugLog.logDebugFormatted("GridView", "set up grid startHour %f closeHour %f hours %f"
				, openHour, closeHour, hours);
	}

	/*
		updates top row label
		list up stylist names (1day mode) or dates
	*/
	void updateTopLabels() {
		// The context must be the ScheduleActivity holding topLabelBase, or the cast throws
		// ClassCastException.
		FrameLayout topLabelBase = (FrameLayout) ((ScheduleActivity) context).findViewById(R.id.topLabelBase);
		topLabelBase.removeAllViews();

		for(int i = 0; i < getStylistList().size(); i++) {
			DebugLog.logDebugFormatted("GridView", "placing topLabel %d ", getCellWidth());
			TextView tv = new TextView(context);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getCellWidth(), FrameLayout.LayoutParams.MATCH_PARENT);  // set all height
			lp.leftMargin = getLeftMargin() + (getCellWidth() * i);
			tv.setTextSize(getResources().getInteger(R.integer.schedule_top_label_max_font_size));
			tv.setTextColor(Color.rgb(51, 51, 51));
			tv.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			tv.setLayoutParams(lp);
			tv.setLines(1);

			String label = isOneDayMode() ?
					getStylistList().get(i).getName()
					: StringUtil.formatShortDateWeekday(getDateList().get(i));

			// set appointment count
			if(Integer.valueOf(-11).equals(getStylistList().get(i).getId())) {
				// For the column whose id is -11, a second line adds an icon glyph and the booking
				// count for that column's date.
				Spannable sp = new SpannableStringBuilder(label +"\n\uf236 "
						+ BookingMgr.countByDate(getDateList().get(i)));
				// Both spans cover one character, the glyph right after the newline, running from
				// the length of label plus newline to one past it.
				sp.setSpan(new StringUtil.IconTypefaceSpan(), (label+"\n").length(), (label+"\n ").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); //set icon
				sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), (label+"\n").length(), (label+"\n ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //set color orange
				tv.setLineSpacing(0 , 0.8f); // reduce space
				tv.setLines(2); // still 2 lines
				tv.setText(sp);
				tv.setPadding((int)(2 * BaseApplication.displayDensity), 0, (int)(2 * BaseApplication.displayDensity), (int)(1 * BaseApplication.displayDensity)); //vertical adjust
			} else {
				tv.setText(label);
				tv.setPadding((int)(2 * BaseApplication.displayDensity), 0, (int)(2 * BaseApplication.displayDensity), (int)(3 * BaseApplication.displayDensity)); //vertical adjust
			}
			// Next, the text shrinks to the cell width minus the 2 dp padding on each side, so a
			// long name or date stays within its set line count.
			DebugLog.logDebugFormatted("GridView", "topLabel %d %s %d %d"
					, i, tv.getText(), tv.getLeft(), tv.getTop());
			// auto fit to specified width
			StringUtil.shrinkTextToWidth(tv, cellWidth - ((int)(BaseApplication.displayDensity * 2) * 2)); //adjust padding
			topLabelBase.addView(tv);
		}

		// Overlays are rebuilt on every label update, so they follow any change in columns, cell
		// size or dates.
		addOverlays();
	}

	/**
	 * Places the marker at now's offset from grid start: 10:30 on a grid from 9.0 is 90 minutes
	 * down. A 1080 px grid over 9 hours gives 2 px per minute, so 180 px plus topMargin, less half
	 * the marker height to centre it.
	 */
	void updateCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		float minutesFromOpenTime = h*60 + m - getStartHour()*60;
		// no update if minutesFromOpenTime does not change
		if(lastMinuteOffset == minutesFromOpenTime) {
			return;
		}
		// before open time ?
		Calendar openTime = Calendar.getInstance();
		// Builds today's open and close times from decimal hours: 9.5 gives hour 9 and minute 0.5
		// * 60 = 30.
		openTime.set(Calendar.HOUR_OF_DAY, (int)startHour);
		openTime.set(Calendar.MINUTE, (int)(startHour % 1 * 60));
		Calendar closeTime = Calendar.getInstance();
		closeTime.set(Calendar.HOUR_OF_DAY, (int)(startHour + hours));
		closeTime.set(Calendar.MINUTE, (int)((startHour + hours) % 1 * 60));
		// Hides the marker when either isBetween check against today's close and open times holds,
		// or while gridRect is still all zero, as it is until onDraw first sets its edges.
		if(DateFormatter.isBetween(calendar.getTime(), closeTime.getTime())
			|| DateFormatter.isBetween(openTime.getTime(), calendar.getTime())
			|| (gridRect.top == 0 && gridRect.bottom == 0)) {
			currentTimeLayout.setVisibility(View.INVISIBLE);
			return;
		}

		currentTimeLayout.setVisibility(View.VISIBLE);
		// set top index
		float pixcelPerMinutes = (gridRect.bottom - gridRect.top) / (getHours() * 60);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentTimeLayout.getLayoutParams();
		// deduction half of view height to put the text center
		lp.topMargin = (int)(topMargin + minutesFromOpenTime * pixcelPerMinutes - context.getResources().getDimensionPixelSize(R.dimen.grid_current_time_height) / 2);
		DebugLog.logDebugFormatted("GridView", "minuteFromOpen %f pixcelPerMinutes %f topMargin %d currentTimeLayout.height %d"
			, minutesFromOpenTime, pixcelPerMinutes, lp.topMargin, lp.height);

		SimpleDateFormat sdf = new SimpleDateFormat(":mm");
		currentTimeLabel.setText(sdf.format(calendar.getTime()));
		// The minutes label is dimmed to 0.3 when m is 5 or less or 55 or more, and shown at 0.8
		// otherwise.
		if(m > 5 && m < 55) {
			currentTimeLabel.setAlpha(0.8f);
		} else {
			currentTimeLabel.setAlpha(0.3f);
		}

		lastMinuteOffset = minutesFromOpenTime;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public Paint getDash() {
		return dashPaint;
	}

	public List<Date> getDateList() {
		return dateList;
	}

	public float getHours() {
		return hours;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public Paint getLine() {
		return linePaint;
	}

	public int getScheduleCount() {
		return scheduleCount;
	}

	public float getStartHour() {
		return startHour;
	}

	public List<WeeklySchedule> getStylistList() {
		return stylistList;
	}

	public int getTopMargin() {
		return topMargin;
	}

	/**
	 * Repaints from the current fields on each pass: fills gridRect, then draws scheduleCount + 1
	 * column lines, one row line per slot and a solid closing line at the bottom.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//fill back for all frame
		gridRect.left = leftMargin;
		gridRect.top = topMargin;
		gridRect.right = (scheduleCount * cellWidth) + leftMargin;
		// Grid height is rows times cellHeight, e.g. 4 rows an hour over 8.5 hours at 30 px gives
		// 1020 px.
		gridRect.bottom = (int)(slotsPerHour * hours * cellHeight) + topMargin;
		DebugLog.logDebugFormatted("GridView", "fill back %d %d %d %d", leftMargin, gridRect.top, gridRect.right, gridRect.bottom);
		DebugLog.logDebugFormatted("GridView", "fill back : hours %f cellH %d topMergin %d", hours, cellHeight, topMargin);
		fillPaint.setColor(getResources().getColor(R.color.schedule_grid_background));
		fillPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(gridRect, fillPaint);
		//lines for schedule segment
		int leftSide = leftMargin;
		for (int i = 0; i <= scheduleCount; i++) {
			canvas.drawLine(leftSide, topMargin, leftSide, topMargin + (cellHeight * slotsPerHour * hours), linePaint);
			leftSide += cellWidth;
		}
		// horizontal line
		int top = topMargin;
		// Walks in minutes from the start, with a solid line on whole hours and a dashed one
		// otherwise; because setSchedule aligns startHour to the interval, each step lands on a
		// slot boundary.
		for(float i = startHour*60; i < (startHour + hours) * 60; i+=slotMinutes) {
			dashPath.reset();
			Paint paint = (i % 60 == 0) ? linePaint : dashPaint;
			dashPath.moveTo(leftMargin, top);
			dashPath.lineTo(leftMargin + (cellWidth*scheduleCount), top);
			// With 5-minute slots, only lines at minutes divisible by 10 are drawn, but top still
			// advances one row per step.
			if(slotMinutes != 5 || (i % 10) == 0) {
				canvas.drawPath(dashPath, paint);
			}
			top += cellHeight;
		}
		dashPath.reset();
		dashPath.moveTo(leftMargin, top);
		dashPath.lineTo(leftMargin + (cellWidth*scheduleCount), top);
		canvas.drawPath(dashPath, linePaint); //last line
		// update current time layout
		((FrameLayout.LayoutParams) currentTimeLayout.getLayoutParams()).rightMargin = getWidth() -  gridRect.right;
		currentTimeLabelLayout.getLayoutParams().width = leftMargin;
		DebugLog.logDebugFormatted("GridView", "currentTimeLayout width %d height %d leftMargin %d"
			, currentTimeLayout.getWidth(), currentTimeLayout.getHeight(), leftMargin);
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
		// also adjust grid height
		int height = (int)(cellHeight * getHours() * slotsPerHour) + (int)(30 * BaseApplication.displayDensity);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  height));

		DebugLog.logDebugFormatted("GridView", "setting cell height %d gridHeight %d", cellHeight, height);

		//draw time labels here
		addTimeLabels();
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public void setDash(Paint dash) {
		this.dashPaint = dash;
	}

	/**
	 * Sets the span directly, without the derivation that setSchedule performs.
	 */
	public void setHours(float hours) {
		this.hours = hours;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setLine(Paint line) {
		this.linePaint = line;
	}

	public void setOneDayMode(boolean oneDayMode) {
		this.oneDayMode = oneDayMode;
	}

	/**
	 * Splits the width evenly over the columns: in landscape, the share left by schedule_control's
	 * weight, minus 40 dp and leftMargin, at 95%; in portrait, the screen width minus leftMargin
	 * at 90%. Portrait example: 1080 px, leftMargin 210 px and 7 columns give (870 * 0.9) / 7 =
	 * 111 px.
	 */
	public void setScheduleCount(int scheduleCount) {
		this.scheduleCount = scheduleCount;
		if (BaseApplication.landscapeMode) {
			// In landscape the context must be the ScheduleActivity and schedule_control must
			// carry LinearLayout.LayoutParams, or the casts throw.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((ScheduleActivity) context).findViewById(R.id.schedule_control).getLayoutParams() ;
			float weight = lp.weight;
			setCellWidth((int) ((((BaseApplication.screenWidth * (1 - weight)) - (BaseApplication.displayDensity * 40) - leftMargin) * 0.95) / scheduleCount));
		} else {
			setCellWidth((int) (((BaseApplication.screenWidth - leftMargin) * 0.9) / scheduleCount));
		}
		DebugLog.logDebugFormatted("GridView", "setScheduleCount %d grid width %d cellWidth %d", scheduleCount, getWidth(), getCellWidth());
	}

	/**
	 * Sets the start directly, with no rounding to a slot boundary, which the on-the-hour tests in
	 * onDraw and addTimeLabels depend on.
	 */
	public void setStartHour(float startHour) {
		this.startHour = startHour;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * Adds one right-aligned label per whole hour inside the grid, using the same minute walk as
	 * onDraw so each label meets its solid line.
	 */
	private void addTimeLabels() {
		timeLabelLayout.removeAllViews();

		DebugLog.logDebug("GridView", "setTimeLabel");
		// need to loop on startHour + hours
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The first labelled hour is startHour rounded up: a grid from 8.5 starts labelling at 9,
		// one row down with 30-minute slots.
		int hour = (int)getStartHour();
		if(getStartHour() - (int)getStartHour() != 0) {
			hour++;
		}
		int top = 0;
		for(float i = startHour*60; i < (startHour + hours) * 60; i+= slotMinutes) {
			if(i % 60 == 0) {
				DebugLog.logDebugFormatted("GridView", "time label i = %f", i);
				TextView label = new TextView(context);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getLeftMargin(), FrameLayout.LayoutParams.WRAP_CONTENT);
				label.setTextSize(getResources().getInteger(R.integer.schedule_time_label_font_size));
				label.setTextColor(Color.rgb(140, 112, 84));
				label.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				label.setPadding( 0,0, (int)(7 * BaseApplication.displayDensity), 0);

				calendar.set(Calendar.HOUR_OF_DAY, hour);

				label.setText(StringUtil.formatTime(calendar.getTime()));

				// readjust top margin value
				// deduct half of height, 20 is simple static
				lp.height = (int)(20 * BaseApplication.displayDensity);
				// Each label is a fixed 20 dp tall and raised by half of that, so its centre sits
				// on the hour line.
				lp.topMargin = getTopMargin() + top - lp.height/2;

				label.setLayoutParams(lp);
				timeLabelLayout.addView(label);
				// hour advances only when a label is placed, keeping it in step with the
				// whole-hour slots.
				hour++;
			}
			top += getCellHeight();
		}
	}
}
