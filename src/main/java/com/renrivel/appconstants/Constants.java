package com.renrivel.appconstants;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Option-list and calendar constants.
 */
public class Constants {

    /**
     * choiceType of Utility.displayOptions for a list where one tap picks one item.
     */
    public static final String SINGLE_CHOICE = "single_choice";

    /**
     * Time part of the slot patterns: slots read like "10:00 AM - 11:30 AM" and are compared as
     * "dd-MMMM-yyyy HH:mm".
     */
    public static final String TIME_SLOT_TIME_FORMAT_12_HOUR = "hh:mm a";
    public static final String TIME_SLOT_TIME_FORMAT_24_HOUR = "HH:mm";

    /**
     * Full month names, January first, as SimpleDateFormat writes "MMMM" in the default locale,
     * so calendar cells match dates formatted as "dd-MMMM-yyyy".
     */
    public static final String[] MONTH_ARRAY = Arrays.copyOf(new DateFormatSymbols().getMonths(), 12);

    /**
     * Days of each month, January first; CalenderUtil adds the leap day to February.
     */
    public static final int[] MONTH_NO_OF_DAYS_ARRAY = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
}
