package su.obvaza.loyalty.api.models.delivery.variable;

/**
 * Вид поля, которым на форме редактируется переменная рассылки (условия, шлюза).
 */
public enum ComponentTypeEnum {
    TEXT_FIELD,
    PORT_FIELD,
    SEX,
    CHECK_BOX,
    LABEL,
    CARD_GROUP,
    ORGANIZATION,
    MESSAGING_GATEWAYS
}
