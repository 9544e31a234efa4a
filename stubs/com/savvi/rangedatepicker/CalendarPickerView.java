/*
 * Stand-in for com.savvi.rangedatepicker.CalendarPickerView, a calendar view that no package
 * registry serves. It is a fork of Square's times-square, which is served: this class is
 * times-square's CalendarPickerView with the two init overloads that CalendarFragment calls.
 * SelectionMode and CellClickInterceptor come from the base class.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the months from minDate to maxDate with the weeks of the locale (its first day of
     * week). times-square works in the default time zone and titles the months in the locale's
     * own format, so the time zone is the default one and monthFormat is not used.
     */
    public FluentInitializer init(Date minDate, Date maxDate, TimeZone timeZone, Locale locale, DateFormat monthFormat) {
        return init(minDate, maxDate, locale);
    }

    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthFormat) {
        return init(minDate, maxDate);
    }
}
