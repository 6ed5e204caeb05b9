/*
 * Converts between server timestamp strings and Date values, and renders dates as relative phrases
 * such as "5 mins ago" or "just now", or as short month/day/year text. Incoming strings are first
 * trimmed to second precision and parsed as UTC. An unparseable string yields null from the parser
 * and an empty string from the string-taking helpers.
 */
package com.talnoren.updatezenandroid.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    private static final Logger LOGGER = new Logger(DateUtils.class);

    /**
     * Uses the device's default locale and time zone, unlike the two UTC formatters below.
     */
    private static final DateFormat ABBREVIATED_DATE_FORMAT = new SimpleDateFormat("MM/dd/yy");

    private static final DateFormat DATE_FORMATTER;
    static {

        // Accepts second precision only. dateFromISO8601DateString trims input to this shape
        // before parsing.
        DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    private static final DateFormat DUE_DATE_FORMATTER;
    static {

        DUE_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        DUE_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    /**
     * Requires a non-null string. The string is cut at the first "." to drop the fractional
     * seconds and zone suffix; failing that, it is cut at "Z". A value ending "14:13:55.256Z" is
     * read as 14:13:55 UTC. A parse failure is logged and returns null.
     */
    public static Date dateFromISO8601DateString(String rawDate) {

        int loc = rawDate.indexOf(".");
        // The test is loc > 0, so a "." or "Z" at index 0 is left in place.
        if (loc > 0) {

            rawDate = rawDate.substring(0, loc);

        } else {

            loc = rawDate.indexOf("Z");
            if (loc > 0) {

                rawDate = rawDate.substring(0, loc);

            }

        }

        Date date;

        try {

            date = DATE_FORMATTER.parse(rawDate);

        } catch (ParseException e) {

            LOGGER.error("Encountered ParseException while trying to convert a String date to a Date!", e);
            date = null;

        }

        return date;

    }

    /**
     * 2014-10-23T14:13:55.256Z
     */
    public static String stringFromDueDate(Date date) {

        return DUE_DATE_FORMATTER.format(date);

    }

    /**
     * Empty when the string does not parse.
     */
    public static String createRelativeTimeStringFromDate(String rawDateString) {

        Date date = dateFromISO8601DateString(rawDateString);

        return date == null ? "" : createRelativeTimeStringFromDate(date);

    }

    public static String createRelativeTimeStringFromDate(Date date) {

        // Example: a date 10 seconds old gives "a few seconds ago", which is rewritten to "just
        // now". A future date is clamped to now, so it also reads "just now" rather than "in …".
        Date now = new Date();

        // Future dates are clamped to now
        return fromDate(date.compareTo(now) > 0 ? now : date).replace("a few seconds ago", "just now");

    }

    /**
     * Empty when the string does not parse.
     */
    public static String getAbbreviatedDateString(String rawDateString) {

        Date date = dateFromISO8601DateString(rawDateString);

        return date == null ? "" : ABBREVIATED_DATE_FORMAT.format(date);

    }

    private DateUtils() {

    }

    // Describes the distance between the date and now, e.g. "5 mins ago" or "in a day"
    private static String fromDate(Date date)
    {

        String format;

        // t is negative for past dates. Its sign only chooses between "in" and "ago" at the end;
        // the thresholds use the absolute value.
        long t = date.getTime() - System.currentTimeMillis();

        long seconds = t / 1000L;
        long absSeconds = seconds < 0L ? -seconds : seconds;
        long minutes = absSeconds / 60L;
        long hours = minutes / 60L;
        long days = hours / 24L;
        long years = days / 365L;
        long quantity;

        // Units come from integer division. For example, 90 s ago gives minutes = 1 and "a minute
        // ago"; 3 h gives "3 hours ago"; 60 days gives 60/30 = 2 and "2 months ago"; 400 days
        // gives years = 1 and "a year ago".
        if (absSeconds < 45L) {

            format = "a few seconds";
            quantity = absSeconds;

        } else if (minutes <= 1L) {

            format = "a minute";
            quantity = minutes;

        } else if (minutes < 45L) {

            format = "%s mins";
            quantity = minutes;

        } else if (hours <= 1L) {

            format = "an hour";
            quantity = hours;

        } else if (hours < 22L) {

            format = "%s hours";
            quantity = hours;

        } else if (days <= 1L) {

            format = "a day";
            quantity = days;

        } else if (days <= 25L) {

            format = "%s days";
            quantity = days;

        } else if (days <= 45L) {

            format = "a month";
            quantity = days;

        } else if (days < 345L) {

            format = "%s months";
            // Months are counted as 30-day blocks.
            quantity = days / 30L;

        } else if (years <= 1L) {

            format = "a year";
            quantity = years;

        } else {

            format = "%s years";
            quantity = years;

        }
        // Only the plural phrases contain %s; singular phrases are used as they are.
        if (format.contains("%")) {

            format = String.format(format, String.valueOf(quantity), Locale.US);

        }

        return String.format(t > 0L ? "in %s" : "%s ago", format);

    }

}
