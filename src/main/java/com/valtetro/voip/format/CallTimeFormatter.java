/*
 * Turns epoch milliseconds into text with the given SimpleDateFormat pattern in the default
 * locale. When the pattern is null it falls back to day/month/year followed by 12-hour time with
 * an AM/PM marker.
 */
package com.valtetro.voip.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a call's time as "date time", the date first, so callers can split off the date.
 */
public class CallTimeFormatter {

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern == null ? "dd/MM/yyyy hh:mm a" : pattern, Locale.getDefault()).format(new Date(time));
    }
}
