package su.obvaza.loyalty.api.models.utils;

/**
 * Полнота, с которой акции читаются из хранилища.
 */
public enum ObjectConverterType {
    /** краткие сведения об акции */
    SHORT
}
