/*
 * Static date helpers built on java.text. Parsing tries a fixed list of ISO 8601 patterns. Each
 * attempt uses a new strict SimpleDateFormat in the requested time zone, and a parse failure moves
 * on to the next pattern. Display formats follow the device locale and zone, while formatUtc
 * always writes UTC with US digits. A new formatter is made on every call, so nothing is shared
 * between threads.
 */
package de.mirorix.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the ISO 8601 times of the API and GPX files and formats times for display (device locale
 * and time zone) or exchange (UTC).
 */
public class DateUtils2 {

    /**
     * The longest patterns must come first, because SimpleDateFormat.parse(String) accepts
     * trailing text. If "yyyy-MM-dd" were tried first, "2021-09-24T06:39:59Z" would parse as
     * midnight. XXX accepts both "Z" and offsets such as "+02:00".
     */
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd"
    };

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Times without a zone are local; 0 if the text is no ISO time.
     */
    public static long parseIsoToMillis(String text) {
        try {
            // A null or unparsable text also ends in the catch below, so 0 cannot be told apart
            // from the epoch itself.
            return parseIso(text, TimeZone.getDefault()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Same result as parseIsoToMillis.
     */
    public static long parseDate(String text) {
        return parseIsoToMillis(text);
    }

    /**
     * Times without a zone are UTC, as in GPX files.
     */
    public static Calendar parseUtc(String text) throws ParseException {
        // The calendar is set to UTC as well, so its fields read as UTC times.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(parseIso(text, TimeZone.getTimeZone("UTC")));
        return calendar;
    }

    /**
     * For example "2021-09-24T06:39:59Z".
     */
    public static String formatUtc(long millis) {
        // Locale.US keeps ASCII digits whatever the device language; the 'Z' is a literal, which
        // is only correct because the zone is set to UTC.
        SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Same result as formatUtc.
     */
    public static String formatTimestamp(long millis) {
        return formatUtc(millis);
    }

    public static String formatDate(long millis) {
        // Device locale and time zone, medium style.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    public static String formatTimeOfDay(long millis) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(millis));
    }

    /**
     * The short weekday, e.g. "Mon".
     */
    public static String formatDay(long millis) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The full weekday, e.g. "Monday".
     */
    public static String formatWeekday(long millis) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Calendar days from the day of start to the day of end (local time); negative if end is
     * earlier.
     */
    public static int daysBetween(long startMillis, long endMillis) {
        // Both ends are cut to local midnight first, so 23:59 and 00:01 on the next day are one
        // day apart. Rounding absorbs daylight saving days of 23 or 25 hours: 23 h / 24 h = 0.96,
        // which rounds to 1.
        return (int) Math.round((startOfDay(endMillis) - startOfDay(startMillis)) / 86400000d);
    }

    private static long startOfDay(long millis) {
        // Uses the default time zone, so the day boundary is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Date parseIso(String text, TimeZone zone) throws ParseException {
        if (text == null) {
            throw new ParseException("no time", 0);
        }
        for (String pattern : ISO_PATTERNS) {
            // Locale.US fixes the digits used for parsing.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            // Strict parsing rejects values such as month 13 instead of rolling them over into the
            // next year.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Reached only when none of the patterns matches from the start of the text.
        throw new ParseException("no ISO time: " + text, 0);
    }
}
