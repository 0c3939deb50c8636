package su.obvaza.loyalty.api.models.template;

/**
 * Тип переменной шаблона (определяет поле, которым переменная заполняется в акции).
 * Первый тип - тип по умолчанию для новой переменной в конструкторе шаблонов.
 */
public enum VariableType {
    INT,
    DOUBLE,
    STRING,
    TEXT,
    DATE,
    DATE_TIME,
    BOOL_TEXT,
    CHOOSE,
    SELECT,
    MULTISELECT,
    MULTI_INT,
    MULTI_DOUBLE,
    MULTI_STRING,
    MULTI_TEXT,
    CODE,
    CODES,
    BARCODE,
    BARCODES,
    PRODUCT_LIST,
    CATALOG,
    PRODUCT_GROUPS,
    PRODUCT_OPTIONS,
    CARD,
    CARDS,
    CARD_GROUPS,
    INPUT_SOURCE_CARD,
    SEGMENT_GROUP,
    COUPON_GENERATION,
    ACCUMULATION,
    VALUT,
    LIFE_LIMIT,
    TIME_LIMIT,
    STATIC_TEXT,
    UNKNOWN
}
