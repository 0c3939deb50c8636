/*
 * Lists the seven states a mailing can be in.
 */
package su.obvaza.loyalty.api.models.delivery;

/**
 * Статус рассылки.
 */
public enum DeliveryState {
    DRAFT,
    CONFIRM,
    ACTIVE,
    DRAFT_ACTIVE,
    CONFIRM_DRAFT_ACTIVE,
    CLOSE,
    END_TIME
}
