/*
 * Builds a one-line readable description of a LifeLimit's start and end for display.
 * getHumanizedDisplayValue returns a fixed message for a null limit. Otherwise it joins the begin
 * label from getBeginDisplayValue and the end label from getEndDisplayValue with a space. Each
 * side reads its own interval condition and picks the matching fields of the limit: a count with a
 * metric name, a localized date, or a current or next period metric. A null condition and an
 * unlisted condition get separate fixed labels, so an unconfigured side reads differently from an
 * unexpected one.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.utils.DateLocalizator;

public class LifeLimitUtils {

    private LifeLimitUtils() {
        // Throwing keeps the class static-only even if the constructor is reached by reflection.
        throw new IllegalStateException("Utility class");
    }

    public static String getHumanizedDisplayValue(LifeLimit lifeLimit) {
        if (lifeLimit == null) {
            return "Срок действия - не задан!";
        }

        StringBuilder bonus = new StringBuilder();
        // The begin part always comes before the end part, each after its own fixed prefix, giving
        // one line of the shape prefix, begin, space, prefix, end.
        bonus.append("Начало - ").append(getBeginDisplayValue(lifeLimit));
        bonus.append(" ");
        bonus.append("Окончание - ").append(getEndDisplayValue(lifeLimit));
        return bonus.toString();
    }

    private static String getBeginDisplayValue(LifeLimit lifeLimit) {
        StringBuilder displayStartValue = new StringBuilder();
        // A null condition returns early with its own label, because switching on a null enum
        // would throw NullPointerException.
        if (lifeLimit.getBeginIntervalCondition() == null) {
            displayStartValue.append("Не определено");
            return displayStartValue.toString();
        }
        switch (lifeLimit.getBeginIntervalCondition()) {
            case NOT_SET:
                displayStartValue.append("Не задано");
                break;
            case THROUGH:
                // THROUGH needs both the interval value and the metric to be set; a value of 3
                // renders as "через 3 " followed by the metric's name.
                displayStartValue.append("через ").append(lifeLimit.getBeginIntervalValue()).append(" ").append(lifeLimit.getBeginIntervalMetric().getName());
                break;
            case DATE:
                displayStartValue.append(DateLocalizator.getRusDate(lifeLimit.getBeginRangeDate()));
                break;
            case BEGIN_CURRENT:
                displayStartValue.append("с начала текущ. ").append(lifeLimit.getBeginDateWithBeginCurrentMetric().getName());
                break;
            case BEGIN_NEXT:
                displayStartValue.append("начиная со след. ").append(lifeLimit.getBeginDateWithBeginNextMetric().getName());
                break;
            default:
                displayStartValue.append("Ошибка. Обратитесь к администратору.");
                break;
        }

        return displayStartValue.toString();
    }

    private static String getEndDisplayValue(LifeLimit lifeLimit) {
        StringBuilder displayEndValue = new StringBuilder();
        if (lifeLimit.getEndIntervalCondition() == null) {
            displayEndValue.append("Не определено");
            return displayEndValue.toString();
        }
        // The end side handles only NOT_SET, THROUGH and DATE, so BEGIN_CURRENT or BEGIN_NEXT here
        // fall to the default error label.
        switch (lifeLimit.getEndIntervalCondition()) {
            case NOT_SET:
                displayEndValue.append("Не задано");
                break;
            case THROUGH:
                displayEndValue.append("через ").append(lifeLimit.getEndIntervalValue()).append(" ").append(lifeLimit.getEndIntervalMetric().getName());
                break;
            case DATE:
                displayEndValue.append(DateLocalizator.getRusDate(lifeLimit.getEndRangeDate()));
                break;
            default:
                displayEndValue.append("Ошибка. Обратитесь к администратору.");
                break;
        }

        return displayEndValue.toString();
    }

}
