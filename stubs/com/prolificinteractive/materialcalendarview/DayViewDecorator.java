// Stand-in for material-calendarview's DayViewDecorator (see MaterialCalendarView here): picks the days it
// decorates and sets their look on a DayViewFacade.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
