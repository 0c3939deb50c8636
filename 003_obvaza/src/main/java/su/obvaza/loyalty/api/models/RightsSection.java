package su.obvaza.loyalty.api.models;

/**
 * Разделы программы, к которым у пользователя есть доступ (id кнопок меню совпадают с именами констант).
 */
public enum RightsSection {
    DISCOUNT,
    BONUS,
    LIMIT,
    ADVERT,
    BONUS_AUTO_ACCRUE,
    COUPON,
    CARD,
    CERTIFICATE,
    DELIVERY,
    ADMIN,
    LOYALTY_CHECKER,
    NPS
}
