/*
 * Turns a Quartz cron string into the next time it fires after now, formatted as "dd-MM-yyyy
 * HH:mm:ss" in the JVM's default zone. A blank input gives "Не задано" and an unparsable one gives
 * "Ошибочное значение", so callers always get display text.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;

/**
 * Утилита для поиска ближайшей к текущему моменту времени даты исполнения задания по расписанию
 */
public class CronNextExecutionTimeUtil {
    private CronNextExecutionTimeUtil() {
    }

    public static String getNextExecutionTime(String expression) {
        String nextExecution = "Не задано";
        Date nextExecutionDate;

        try {
            if (StringUtils.isNotEmpty(expression)) {
                // For DAILY ("0 0 0 * * ?") evaluated at 10:15, the next valid time is 00:00:00 of
                // the following day.
                nextExecutionDate = new CronExpression(expression).getNextValidTimeAfter(Date.from(Instant.now()));
                DateTimeFormatter inputFormat = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                // The Date is converted through Instant to a zoned time because DateTimeFormatter
                // cannot format a java.util.Date directly.
                nextExecution = inputFormat.format(nextExecutionDate.toInstant().atZone(ZoneId.systemDefault()));
            }
        } catch (ParseException ignored) {
            nextExecution = "Ошибочное значение";
        }
        return nextExecution;
    }
}
