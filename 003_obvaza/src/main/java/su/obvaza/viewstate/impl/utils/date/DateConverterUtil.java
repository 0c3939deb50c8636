/*
 * Converts between java.util.Date and java.time values through the JVM's default time zone, so
 * results shift if that zone changes. The static helpers return null for null input. The two
 * Object-typed converters pick a direction from the runtime type, and return null with a debug log
 * for any other type or any failed conversion.
 */
package su.obvaza.viewstate.impl.utils.date;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DateConverterUtil {
    private static final Logger log = LoggerFactory.getLogger(DateConverterUtil.class);

    /**
     * Throws so that no instance is built, even through reflection.
     */
    private DateConverterUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Gives midnight at the start of that day in the default zone.
     */
    public static Date localDateToDateBeginTime(LocalDate beginDate) {
        return beginDate != null ? Date.from(LocalDateTime.of(beginDate, LocalTime.MIN).atZone(ZoneId.systemDefault()).toInstant()) : null;
    }

    /**
     * LocalTime.MAX carries nanoseconds, but Date keeps only milliseconds, so the result is
     * 23:59:59.999 local time on that day.
     */
    public static Date localDateToDateEndTime(LocalDate endDate) {
        return endDate != null ? Date.from(LocalDateTime.of(endDate, LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant()) : null;
    }

    /**
     * A Date becomes a LocalDateTime and a LocalDateTime becomes a Date; the caller must cast the
     * result.
     */
    public static Object convertDateTime(final Object date) {
        if (date == null) {
            return null;
        }
        try {
            if (date instanceof Date) {
                return ((Date) date).toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime();
            } else if (date instanceof LocalDateTime) {
                return Date.from(((LocalDateTime) date)
                        .atZone(ZoneId.systemDefault())
                        .toInstant());
            }
        } catch (Exception e) {
            log.debug("Conversion error", e);
            return null;
        }
        log.debug("Object type wasn't found. Must be Date or LocalDateTime");
        return null;
    }

    public static Object convertDate(final Object date) {
        if (date == null) {
            return null;
        }

        try {
            if (date instanceof Date) {
                // Wrapping in java.sql.Date drops the time of day and keeps the calendar date as
                // seen in the default zone.
                return new java.sql.Date(((Date) date).getTime()).toLocalDate();
            } else if (date instanceof LocalDate) {
                // The result is a java.sql.Date at local midnight of that day.
                return java.sql.Date.valueOf((LocalDate) date);
            }
        } catch (final Exception e) {
            log.debug("Conversion error", e);
            return null;
        }
        log.debug("Object type wasn't found. Must be Date or LocalDate");
        return null;
    }

    public static LocalDate dateToLocalDate(Date date) {
        return date != null ? date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : null;
    }

    public static LocalDateTime dateToLocalDateTime(Date date) {
        return date != null ? date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime() : null;
    }
}
