package su.obvaza.loyalty.api.models.xml;

/**
 * Вид поля, которым элемент синтаксиса заполняется в конструкторе шаблонов.
 * Имена видов совпадают с именами {@link su.obvaza.loyalty.api.models.template.VariableType} без учёта регистра.
 */
public enum ConstructorWidgetType {
    INT,
    DOUBLE,
    STRING,
    DATE,
    MULTI_INT,
    MULTI_STRING,
    CODE,
    CODES,
    BARCODE,
    BARCODES,
    CATALOG,
    PRODUCT_GROUPS,
    CARD_GROUPS,
    SEGMENT_GROUP,
    COUPON_GENERATION,
    ACCUMULATION,
    VALUT,
    LIFE_LIMIT,
    Unknown
}
