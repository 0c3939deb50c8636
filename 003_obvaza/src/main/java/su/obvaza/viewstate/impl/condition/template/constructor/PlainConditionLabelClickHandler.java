/*
 * Prototype-scoped, so each injection point gets its own handler and counter. Each click asks
 * TokenTranslator to create a component for a new static-text variable with the text "текст", and
 * appends it to the layout. setCssTextLayout must be called before the first click, or the
 * addition fails on a null layout.
 */
package su.obvaza.viewstate.impl.condition.template.constructor;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;

import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;

/**
 * Добавляет в живой текст шаблона условия новый статический текст
 */
@org.springframework.stereotype.Component
@Scope("prototype")
public class PlainConditionLabelClickHandler implements Button.ClickListener {

    private final TokenTranslator tokenTranslator;
    private CssLayout cssTextLayout;
    /**
     * Keys of the added texts start at 200 and rise by one per click; the first is "200", the next
     * "201".
     */
    private int counter = 200;

    @Autowired
    public PlainConditionLabelClickHandler(TokenTranslator tokenTranslator) {
        this.tokenTranslator = tokenTranslator;
    }

    public void setCssTextLayout(CssLayout cssTextLayout) {
        this.cssTextLayout = cssTextLayout;
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        // The post-increment uses the current value as the key and then advances the counter for
        // the next click.
        Component component = tokenTranslator.createComponent(counter++ + "",
                new TemplateVariable(VariableType.STATIC_TEXT, "текст"), cssTextLayout);
        component.setSizeUndefined();
        cssTextLayout.addComponent(component);
    }
}
