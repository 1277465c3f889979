// Stand-in for material-calendarview's OnMonthChangedListener (see MaterialCalendarView here).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
