/*
 * Four kinds of mailing content, referenced by VOContentType.type.
 */
package su.obvaza.loyalty.api.models.delivery.content;

/**
 * Вид содержимого рассылки.
 */
public enum ContentTypeEnum {
    EXPIRING_BONUS,
    EVENT_ADD_BONUS,
    EVENT_SUB_BONUS,
    INFO_DELIVERY_SMS
}
