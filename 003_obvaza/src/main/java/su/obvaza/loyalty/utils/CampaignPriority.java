/*
 * Two campaign start-stop priority levels, each holding a fixed integer: 1 for the lowest, 10 for
 * the highest.
 */
package su.obvaza.loyalty.utils;

/**
 * Приоритеты старта-остановки кампаний.
 */
public enum CampaignPriority {

    /**
     * Самый низкий
     */
    MIX_PRIORITY(1),
    /**
     * Самый высокий
     */
    MAX_PRIORITY(10);

    private Integer value;

    CampaignPriority(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
