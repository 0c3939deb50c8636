/*
 * Lets Clara XML layouts name a FontAwesome constant where a Resource is expected, for any
 * attribute type that can hold a Resource.
 */
package su.obvaza.loyalty.utils;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Resource;
import com.vaadin.ui.Component;

import org.vaadin.teemu.clara.inflater.parser.AttributeParser;

/**
 * Парсер xml для использования шрифта "Awesome Icon" вместо ресурсов
 */
public class AwesomeIconAttributeParser implements AttributeParser {
    @Override
    public boolean isSupported(Class<?> valueType) {
        return valueType.isAssignableFrom(Resource.class);
    }

    @Override
    public Object getValueAs(String value, Class<?> valueType, Component component) {
        // The attribute text must match a constant name exactly, or valueOf throws
        // IllegalArgumentException.
        Resource res = FontAwesome.valueOf(value);
        return res;
    }
}
