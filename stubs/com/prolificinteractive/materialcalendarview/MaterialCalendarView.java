// Stand-in for prolificinteractive material-calendarview's MaterialCalendarView (the only served version,
// 1.4.3, needs the old support library's ViewPager at run time): one month as a grid of day cells under a
// title with previous / next buttons. A tap picks or unpicks a day (single or multiple selection);
// decorators may draw days disabled, which cannot then be picked.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;

    private static final int SELECTED_COLOR = Color.rgb(0x90, 0xCA, 0xF9);

    private final TextView title;
    private final TextView[] weekDayLabels = new TextView[7];
    private final TextView[] cells = new TextView[42];
    private final List<CalendarDay> selectedDates = new ArrayList<CalendarDay>();
    private final List<DayViewDecorator> decorators = new ArrayList<DayViewDecorator>();
    private int selectionMode = SELECTION_MODE_SINGLE;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private CalendarDay currentMonth = firstOfMonth(new Date());
    private OnMonthChangedListener monthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only LinearLayout; the library's mcv_ attributes, such as the selection
     * colour, are not read here.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.addView(monthButton(context, "<", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(monthButton(context, ">", 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A tap only changes the selection; unlike the library, there is no listener told of
        // picked days.
        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDay day = (CalendarDay) v.getTag();
                if (day != null) {
                    setDateSelected(day, !selectedDates.contains(day));
                }
            }
        };
        for (int row = 0; row < 7; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                if (row == 0) {
                    weekDayLabels[col] = cell;
                } else {
                    cell.setOnClickListener(dayClick);
                    cells[(row - 1) * 7 + col] = cell;
                }
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    /**
     * Months change only through these buttons; the library's calendar also changes month on a
     * swipe.
     */
    private TextView monthButton(Context context, String label, final int step) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setPadding(24, 12, 24, 12);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar month = currentMonth.getCalendar();
                month.add(Calendar.MONTH, step);
                showMonth(CalendarDay.from(month));
            }
        });
        return button;
    }

    private static CalendarDay firstOfMonth(Date date) {
        Calendar calendar = CalendarDay.from(date).getCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return CalendarDay.from(calendar);
    }

    private void showMonth(CalendarDay month) {
        if (month.equals(currentMonth)) {
            return;
        }
        currentMonth = month;
        render();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, currentMonth);
        }
    }

    /** Draws the shown month: week-day names, then six weeks with the decorators applied. */
    private void render() {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int col = 0; col < 7; col++) {
            weekDayLabels[col].setText(names[(firstDayOfWeek - 1 + col) % 7 + 1]);
        }
        Calendar cal = currentMonth.getCalendar();
        int month = cal.get(Calendar.MONTH);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        for (TextView cell : cells) {
            boolean inMonth = cal.get(Calendar.MONTH) == month;
            CalendarDay day = CalendarDay.from(cal);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            boolean enabled = inMonth && !facade.areDaysDisabled();
            cell.setText(inMonth ? String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : "");
            cell.setTag(enabled ? day : null);
            cell.setEnabled(enabled);
            cell.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
            cell.setBackgroundColor(inMonth && selectedDates.contains(day) ? SELECTED_COLOR : Color.TRANSPARENT);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public State state() {
        return new State();
    }

    /**
     * Any mode other than single lets taps add days as multiple mode does; the library's none mode
     * turns selection off.
     */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
        if (mode == SELECTION_MODE_SINGLE && selectedDates.size() > 1) {
            selectedDates.subList(0, selectedDates.size() - 1).clear();
            render();
        }
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return currentMonth;
    }

    public void setCurrentDate(Date date) {
        showMonth(firstOfMonth(date));
    }

    public void setDateSelected(Date date, boolean selected) {
        setDateSelected(CalendarDay.from(date), selected);
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) {
            return;
        }
        if (!selected) {
            selectedDates.remove(day);
        } else if (!selectedDates.contains(day)) {
            if (selectionMode == SELECTION_MODE_SINGLE) {
                selectedDates.clear();
            }
            selectedDates.add(day);
        }
        render();
    }

    public void clearSelection() {
        selectedDates.clear();
        render();
    }

    public List<CalendarDay> getSelectedDates() {
        return Collections.unmodifiableList(new ArrayList<CalendarDay>(selectedDates));
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    /** The settings of the calendar; edit() changes them. */
    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /**
     * Only the first day of the week can be set here, where the library's builder also takes
     * minimum and maximum dates.
     */
    public class StateBuilder {

        private int firstDay = firstDayOfWeek;

        public StateBuilder setFirstDayOfWeek(int day) {
            firstDay = day;
            return this;
        }

        public void commit() {
            firstDayOfWeek = firstDay;
            render();
        }
    }
}
