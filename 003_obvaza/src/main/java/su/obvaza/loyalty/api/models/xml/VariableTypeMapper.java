package su.obvaza.loyalty.api.models.xml;

import java.util.Locale;

import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Соответствие вида поля конструктора типу переменной шаблона.
 */
public final class VariableTypeMapper {

    private VariableTypeMapper() {
    }

    /**
     * @return тип переменной с тем же именем, что и вид поля; {@link VariableType#UNKNOWN}, если такого нет
     */
    public static VariableType convertToVariableType(ConstructorWidgetType widgetType) {
        if (widgetType != null) {
            String name = widgetType.name().toUpperCase(Locale.ROOT);
            for (VariableType type : VariableType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return VariableType.UNKNOWN;
    }
}
