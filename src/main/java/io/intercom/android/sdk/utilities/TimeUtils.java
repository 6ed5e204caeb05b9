/*
 * Turns a Unix timestamp in seconds into a relative "ago" label against the current clock, in long
 * or shortened wording.
 */
package io.intercom.android.sdk.utilities;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public String getFormattedTime(long timeInSeconds, boolean shortened) {
        // Zero or negative timestamps give "Never" without reading the clock.
        if (timeInSeconds <= 0) {
            return "Never";
        }
        String time;
        Date now = new Date();
        Date then = new Date(timeInSeconds * 1000);

        // Each unit is truncated on its own and only the largest non-zero one is shown, so 10 days
        // gives weeks = 1 and "1 weeks ago". Years count whole 52-week blocks, so 364 days already
        // reads as one year.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - then.getTime());
        long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - then.getTime());
        long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - then.getTime());
        long weeks = days / 7;
        long years = weeks / 52;

        if (years > 0) {
            time = years + (shortened ? "y ago" : " years ago");
        } else if (weeks > 0) {
            time = weeks + (shortened ? "w ago" : " weeks ago");
        } else if (days > 0) {
            time = days + (shortened ? "d ago" : " days ago");
        } else if (hours > 0) {
            time = hours + (shortened ? "h ago" : " hours ago");
        } else if (minutes >= 1) {
            time = minutes + (shortened ? "m ago" : " mins ago");
        } else {
            // Reached for times under a minute old and for future timestamps, whose negative
            // differences pass none of the checks above.
            time = shortened ? "Just now" : " Just now";
        }
        return time;
    }
}
