package su.obvaza.loyalty.api.models.template;

/**
 * Объект, к которому обращается выражение условия.
 */
public enum ConditionTypeLM {
    /** позиция чека */
    POSITION
}
