// Stand-in for the Clara add-on (org.vaadin.teemu.clara), written from this project's callers.
package org.vaadin.teemu.clara;

import com.vaadin.ui.Component;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.vaadin.teemu.clara.binder.Binder;
import org.vaadin.teemu.clara.inflater.TemplateInflater;
import org.vaadin.teemu.clara.inflater.parser.AttributeParser;

/**
 * {@code Clara.build().withAttributeParsers(...).withController(bean).createFrom(stream)}.
 */
public class ClaraBuilder {

    private final List<AttributeParser> attributeParsers = new ArrayList<>();

    private Object controller;

    public ClaraBuilder withAttributeParsers(AttributeParser... parsers) {
        attributeParsers.addAll(Arrays.asList(parsers));
        return this;
    }

    public ClaraBuilder withController(Object controller) {
        this.controller = controller;
        return this;
    }

    /**
     * Inflates the template and, when a controller is given, binds its {@code @UiField} fields and
     * {@code @UiHandler} methods (own and inherited) to the template's components.
     *
     * @return the root component of the template
     */
    public Component createFrom(InputStream xml) {
        TemplateInflater inflater = new TemplateInflater(attributeParsers);
        Component root = inflater.inflate(xml);
        if (controller != null) {
            new Binder(controller).bind(inflater.getComponentsById());
        }
        return root;
    }
}
