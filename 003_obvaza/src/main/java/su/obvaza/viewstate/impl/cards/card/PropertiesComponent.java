/*
 * Renders an object as HTML through a Freemarker template inside a full-size panel. Subclasses
 * supply the template and the parameter map for a given object. render merges the two through the
 * freemarker service and shows the result as the label's HTML value.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;

import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;

public abstract class PropertiesComponent<T> extends VerticalLayout {

    private Label properties;
    private Panel propertyPanel;
    private final IFreemarkerService freemarkerService;

    public PropertiesComponent(IFreemarkerService freemarkerService) {
        this.freemarkerService = freemarkerService;

        setId("mainCardPropertiesRoot");
        setSizeFull();
        setMargin(false);

        propertyPanel = new Panel();
        propertyPanel.setSizeFull();
        propertyPanel.setId("propertyPanel");
        propertyPanel.setStyleName("propertyPanel");
        addComponent(propertyPanel);
        // An expand ratio of 1 gives the panel all of the layout's spare space.
        setExpandRatio(propertyPanel, 1f);

        properties = new Label();
        properties.setId("properties");
        properties.setContentMode(ContentMode.HTML);
        // The label starts with undefined size, and render later gives it full width.
        properties.setSizeUndefined();
        propertyPanel.setContent(properties);

    }

    /**
     * Parameters are built first and then the template is processed. If processTemplate throws,
     * the label keeps its previous value and width.
     */
    public void render(T object) throws FreemarkerException {
        Map<String, Object> ctx = getParams(object);
        String props = freemarkerService.processTemplate(ctx, getTemplate());
        properties.setWidth("100%");
        properties.setValue(props);
    }

    protected abstract Map<String, Object> getParams(T object);

    protected abstract String getTemplate();

}
