package com.selvonor.togolist.helper;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * True when the date falls on the current calendar day, whatever its time.
     */
    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
