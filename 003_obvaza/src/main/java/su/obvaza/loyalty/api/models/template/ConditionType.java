/*
 * Lists the three kinds of condition template, each with a Russian display name that
 * getConditionName returns.
 */
package su.obvaza.loyalty.api.models.template;

/**
 * Вид шаблона условия.
 */
public enum ConditionType {

    COMMON("Общее"),
    CARD("По карте"),
    COUPON("По купону");

    private final String conditionName;

    ConditionType(String conditionName) {
        this.conditionName = conditionName;
    }

    public String getConditionName() {
        return conditionName;
    }
}
