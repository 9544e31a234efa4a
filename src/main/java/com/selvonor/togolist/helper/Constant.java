/*
 * Holds process-wide shared values: intent action strings, date and time formatters with fixed
 * patterns, a counter, and static references to the main, setting and category activities. Other
 * code reads them directly; BackupAndRestore, for example, formats LASTBACKUPDATE with
 * dateTimeDayMonthTimeFormat and refreshes settingActivity's list.
 */
package com.selvonor.togolist.helper;

import com.selvonor.togolist.activity.CategoryActivity;
import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.activity.SettingActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Constant {

    public static final String REPEAT_ACTION = "REPEAT_ACTION";
    public static final String REPEAT_AND_OPEN_MAPS_ACTION = "REPEAT_AND_OPEN_MAPS_ACTION";
    public static final String COMPLETE_ACTION = "COMPLETE_ACTION";


    public static final String OPEN_MAPS = "OPEN_MAPS";

    /**
     * In these patterns MM is the month, mm the minutes and HH the hour on a 24-hour clock.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final DateFormat dateTimeSecondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The output gives the weekday, month abbreviation, day, year, 12-hour time and an AM/PM
     * marker.
     */
    public static final DateFormat dateTimeDayMonthTimeFormat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm aa");
    public static final DateFormat dayMonthYearFormat = new SimpleDateFormat("MMMM dd, yyyy");

    public static int CountAdsenseWillBeenShown = 0;

    public static MainActivity mainActivity;
    /**
     * Can be null, so BackupAndRestore checks it before calling listView.invalidateViews.
     */
    public static SettingActivity settingActivity;
    public static CategoryActivity categoryActivity;
}
