package com.bradetor.sdk.bl.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * The request time sent with signed calls, yyyyMMddHHmmss in the calendar's own time zone, e.g.
     * "20150820101010".
     */
    public static String datetimeLogin(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
