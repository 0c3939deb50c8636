package su.obvaza.loyalty.api.models;

/**
 * Метки шаблона условия.
 */
public enum ConditionTags {
    /** условие по позиции чека */
    POSITION
}
