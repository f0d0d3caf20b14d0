/*
 * Formats a calendar's moment as its English weekday name, worked out in the calendar's own time
 * zone.
 */
package com.sollario.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateManipUtils {

    private DateManipUtils() {
    }

    /** English day name of the calendar's date, e.g. "Monday". */
    public static String getDayOfWeek(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        // Otherwise the device's default zone applies, and near midnight the weekday could come
        // out different.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
