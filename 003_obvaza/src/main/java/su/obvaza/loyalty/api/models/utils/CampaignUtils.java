package su.obvaza.loyalty.api.models.utils;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import su.obvaza.loyalty.api.models.CampaignTimeLimit;

/**
 * Вспомогательные функции для показа акций (доступны и шаблонам FreeMarker).
 */
public class CampaignUtils {

    /**
     * @return дата того же дня в указанное время (миллисекунды - 0)
     */
    public static Date convertFromDateTimeFormatWithTime(Date date, int hours, int minutes, int seconds) {
        return su.obvaza.loyalty.domain.utils.CampaignUtils.convertFromDateTimeFormatWithTime(date, hours, minutes, seconds, 0);
    }

    /**
     * @return интервалы времени действия через запятую ("08:00 - 23:00, ..."); пустая строка, если их нет
     */
    public static String getTimeLimitsAsString(List<CampaignTimeLimit> timeLimits) {
        if (timeLimits == null) {
            return "";
        }
        return timeLimits.stream()
                .map(limit -> limit.getDateTimeStart() + " - " + limit.getDateTimeEnd())
                .collect(Collectors.joining(", "));
    }
}
