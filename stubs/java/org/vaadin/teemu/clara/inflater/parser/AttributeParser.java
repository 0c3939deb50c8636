// Stand-in for the Clara add-on (org.vaadin.teemu.clara), written from this project's callers.
package org.vaadin.teemu.clara.inflater.parser;

import com.vaadin.ui.Component;

/**
 * Converts a template attribute value to a setter parameter type that Clara does not convert itself
 * (e.g. {@code com.vaadin.server.Resource}).
 */
public interface AttributeParser {

    boolean isSupported(Class<?> valueType);

    Object getValueAs(String value, Class<?> valueType, Component component);
}
