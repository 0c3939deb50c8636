/*
 * Campaign status enum in which every constant carries a full label and a short label. fromString
 * maps text back to a constant.
 */
package su.obvaza.loyalty.api.models;

/**
 * Статус акции: полное название ({@link #getValue()}) и краткое ({@link #getShortValue()}).
 */
public enum CampaignState {

    DRAFT("Черновик", "Черновик"),
    TO_CONFIRM("На подтверждении", "На подтверждении"),
    ACTIVE("Активна", "Активна"),
    DRAFT_ACTIVE("Черновик активной акции", "Черновик активной"),
    TO_CONFIRM_DRAFT_ACTIVE("Черновик активной на подтверждении", "Черновик активной на подтверждении"),
    CLOSE("Прервана", "Прервана"),
    END_TIME("Закончила действие по времени", "Закончилась");

    private final String value;
    private final String shortValue;

    CampaignState(String value, String shortValue) {
        this.value = value;
        this.shortValue = shortValue;
    }

    public String getValue() {
        return value;
    }

    public String getShortValue() {
        return shortValue;
    }

    /**
     * Статус по краткому названию (или имени константы); null, если такого нет.
     */
    public static CampaignState fromString(String text) {
        for (CampaignState state : values()) {
            // Matches on the short label or the constant name, never on the full label. For
            // example, "Закончилась" and "END_TIME" both give END_TIME, but the full label
            // "Закончила действие по времени" gives null. Constants are checked in declaration
            // order, so the first match wins.
            if (state.shortValue.equals(text) || state.name().equals(text)) {
                return state;
            }
        }
        // Reached when nothing matched, including when text is null, since equals(null) is false
        // for both checks.
        return null;
    }
}
