/*
 * Builds the text cells of a month grid for a calendar view. printMonth returns entries in the
 * form "day-COLOR-MonthName-year": GREY days from the previous month fill the week before day 1,
 * the month's own days are BLACK, today's day is BLUE, and GREY days of the next month follow.
 * Month names and lengths come from tables indexed by a zero-based month, and each call also
 * records today's day of month and weekday.
 */
package com.renrivel.utils;

import android.content.Context;

import com.renrivel.appconstants.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalenderUtil {

    private static final int DAY_OFFSET = 1;

    private Context context;

    /**
     * Set by printMonth; currentWeekDay reads 0 until the first call.
     */
    private int month, year, currentDayOfMonth;
    private int currentWeekDay;

    /**
     * method to print month as list via month number.
     *
     * @param month int value for which the month list is to be printed.
     * @param year  int value for which the year is to be printed.
     * @return List<String>
     */
    public List<String> printMonth(int month, int year) {
        this.month = month;
        this.year = year;

        Calendar c = Calendar.getInstance();
        setCurrentDayOfMonth(c.get(Calendar.DATE));
        setCurrentWeekDay(c.get(Calendar.DAY_OF_WEEK));


        String tempMonth;
        List<String> tempDayListForMonth = new ArrayList<>();
        int count = 0;
        int monthIndex = month - 1;

        int numOfDays = getNumberOfDaysOfMonth(monthIndex);
        // The first of the shown month, used for its weekday and for the leap-year test.
        GregorianCalendar calender = new GregorianCalendar(year, monthIndex, 1);
        // prevMonth holds the year of the previous month
        int prevMonth, tempPrevMonthIndex, nextMonthNumberOfDays, dayOfRestYear, dayOfYearYearIncremented;

        //check whether december
        if (monthIndex == 11) {
            prevMonth = year;
            tempPrevMonthIndex = monthIndex - 1;
            nextMonthNumberOfDays = getNumberOfDaysOfMonth(tempPrevMonthIndex);
            dayOfYearYearIncremented = year + 1;
            dayOfRestYear = 0;
        } else if (monthIndex == 0) {
            prevMonth = year - 1;
            tempPrevMonthIndex = 11;
            nextMonthNumberOfDays = getNumberOfDaysOfMonth(tempPrevMonthIndex);
            dayOfYearYearIncremented = year;
            dayOfRestYear = 1;
        } else {
            prevMonth = year;
            tempPrevMonthIndex = monthIndex - 1;
            nextMonthNumberOfDays = getNumberOfDaysOfMonth(tempPrevMonthIndex);
            dayOfYearYearIncremented = year;
            dayOfRestYear = monthIndex + 1;
        }
        // Adds one day to February's table value in leap years, both when February is shown and
        // when it is the previous month, such as when March is shown.
        if (calender.isLeapYear(calender.get(Calendar.YEAR)) && monthIndex == 1) {
            numOfDays++;
        }
        // Adds the leap day when the previous month is February.
        if (calender.isLeapYear(calender.get(Calendar.YEAR)) && tempPrevMonthIndex == 1) {
            nextMonthNumberOfDays++;
        }
        int day = calender.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK is 1 for Sunday, so dayPos counts the leading cells, e.g. a month starting
        // Wednesday (4) gets 3.
        int dayPos = day - 1;

        for (int i = 0; i < dayPos; i++) {
            // Counts up to the previous month's last day: with 30 days and dayPos 3 this gives 28,
            // 29, 30.
            tempMonth = String.valueOf(nextMonthNumberOfDays - dayPos + 1 + i) + "-GREY-" + getMonthAsString(tempPrevMonthIndex) + "-" + prevMonth;
            tempDayListForMonth.add(tempMonth);
        }
        day = 1;
        int rightNow = c.get(Calendar.MONTH);
        while (true) {
            if (count == numOfDays) {
                break;
            }
            // BLUE only when day, month and year all match the date taken at the start of this
            // call.
            if (day == getCurrentDayOfMonth() && rightNow == monthIndex && c.get(Calendar.YEAR) == year) {
                tempMonth = String.valueOf(day) + "-BLUE-" + getMonthAsString(monthIndex) + "-" + year;
            } else {
                tempMonth = String.valueOf(day) + "-BLACK-" + getMonthAsString(monthIndex) + "-" + year;
            }
            day++;
            count++;
            tempDayListForMonth.add(tempMonth);
        }
        // Trailing cells are numbered from 1 with the following month's name and year.
        for (int i = 0; i < tempDayListForMonth.size() % 7; i++) {
            tempMonth = String.valueOf(i + 1) + "-GREY-" + getMonthAsString(dayOfRestYear) + "-" + dayOfYearYearIncremented;
            tempDayListForMonth.add(tempMonth);
        }

        return tempDayListForMonth;
    }

    private String getMonthAsString(int i) {
        return Constants.MONTH_ARRAY[i];
    }

    private int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    private void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    private int getNumberOfDaysOfMonth(int i) {
        return Constants.MONTH_NO_OF_DAYS_ARRAY[i];
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }
}
