package su.obvaza.loyalty.api.models.xml;

/**
 * Разделы синтаксиса выражений шаблонов (объекты и функции), из которых строится дерево элементов конструктора.
 */
public enum SyntaxResources {
    /** объекты чека, карты, купона */
    DISCOUNT,
    /** объекты позиции набора */
    DISCOUNT_OBJECT,
    /** функции условий */
    CONDITION_FUNCTION,
    /** функции условий по позициям */
    POSITION_CONDITION_FUNCTIONS,
    /** функции условий по счётчикам */
    CONDITION_COUNTER_FUNCTION,
    /** функции расчёта ставки */
    RATE_FUNCTION,
    /** функции расчёта ставки по счётчикам */
    RATE_COUNTER_FUNCTION
}
