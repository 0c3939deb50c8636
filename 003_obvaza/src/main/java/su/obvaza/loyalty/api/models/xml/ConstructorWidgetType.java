package su.obvaza.loyalty.api.models.xml;

/**
 * Вид поля, которым элемент синтаксиса заполняется в конструкторе шаблонов.
 * Имена видов совпадают с именами {@link su.obvaza.loyalty.api.models.template.VariableType} без учёта регистра.
 */
public enum ConstructorWidgetType {
    Unknown
}
