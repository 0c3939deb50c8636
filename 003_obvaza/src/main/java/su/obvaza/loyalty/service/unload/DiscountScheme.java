package su.obvaza.loyalty.service.unload;

/**
 * Схема (дерево акций движка скидок), которую программа выгружает на кассы, и настройка,
 * в которой хранится YAML последней выгруженной схемы.
 */
public enum DiscountScheme {
    DISCOUNT("last.discount.scheme", "Скидки"),
    SECOND_DISCOUNT("last.seconddiscount.scheme", "Второй дисконт"),
    BONUS_EARN("last.bonusearn.scheme", "Начисление бонусов"),
    BONUS_PERIODIC("last.bonusperiodic.scheme", "Автоначисление бонусов"),
    BONUS_LIMIT("last.bonuslimit.scheme", "Списание бонусов");

    private final String propertyName;
    private final String title;

    DiscountScheme(String propertyName, String title) {
        this.propertyName = propertyName;
        this.title = title;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getTitle() {
        return title;
    }
}
