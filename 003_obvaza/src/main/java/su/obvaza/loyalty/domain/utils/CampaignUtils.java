/*
 * Returns a new date on the same day as the given one, set to the given hour, minute, second and
 * millisecond, leaving the argument unchanged.
 */
package su.obvaza.loyalty.domain.utils;

import java.util.Calendar;
import java.util.Date;

public final class CampaignUtils {

    private CampaignUtils() {
    }

    /**
     * @return the day of the date at the given time of day
     */
    public static Date convertFromDateTimeFormatWithTime(Date date, int hours, int minutes, int seconds, int milliseconds) {
        // Calendar.getInstance uses the default time zone and is lenient, so the day is the local
        // day and overflowing fields roll over: hours 24 gives midnight of the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, milliseconds);
        return calendar.getTime();
    }
}
