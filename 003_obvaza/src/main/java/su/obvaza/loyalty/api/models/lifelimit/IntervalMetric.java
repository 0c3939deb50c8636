/*
 * Day, week or month unit for validity intervals, labelled with short Russian abbreviations.
 */
package su.obvaza.loyalty.api.models.lifelimit;

/**
 * Единица интервала срока действия.
 */
public enum IntervalMetric {

    DAY("дн."),
    WEEK("нед."),
    MONTH("мес.");

    private final String name;

    IntervalMetric(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
