/*
 * Five ways a validity period can start, each with a Russian label; LifeLimit's extra begin fields
 * apply according to the chosen constant.
 */
package su.obvaza.loyalty.api.models.lifelimit;

/**
 * Условие начала срока действия.
 */
public enum BeginCondition {

    NOT_SET("Не задано"),
    THROUGH("Через"),
    DATE("С даты"),
    BEGIN_CURRENT("С начала текущего"),
    BEGIN_NEXT("С начала следующего");

    private final String name;

    BeginCondition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
