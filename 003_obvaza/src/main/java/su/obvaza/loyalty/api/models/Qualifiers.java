package su.obvaza.loyalty.api.models;

/**
 * Признаки (спецификаторы) акции и счётчика.
 */
public enum Qualifiers {
    /** после закрытия чека */
    AFTER_CLOSE,
    /** только по чеку возврата */
    BACK,
    /** по валюте */
    BY_VALUT
}
