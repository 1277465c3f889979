// Stand-in for material-calendarview's DayViewFacade (see MaterialCalendarView here): what decorators set
// on a day; here only whether the day is drawn disabled (and cannot be picked).
package com.prolificinteractive.materialcalendarview;

public class DayViewFacade {

    private boolean daysDisabled;

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }
}
