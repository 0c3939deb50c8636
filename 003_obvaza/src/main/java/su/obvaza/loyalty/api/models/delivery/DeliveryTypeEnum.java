package su.obvaza.loyalty.api.models.delivery;

/**
 * Вид рассылки.
 */
public enum DeliveryTypeEnum {
    /** о сгорающих бонусах */
    EXPIRING_BONUS_TYPE,
    /** по событию с бонусами */
    EVENT_TYPE,
    /** информационная */
    INFORMATION_DELIVERY_TYPE
}
