/*
 * Three ways a validity period can end, each with a Russian label returned by getName.
 */
package su.obvaza.loyalty.api.models.lifelimit;

/**
 * Условие окончания срока действия.
 */
public enum EndCondition {

    NOT_SET("Не задано"),
    THROUGH("Через"),
    DATE("До даты");

    private final String name;

    EndCondition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
