/*
 * Contract for one template-variable editor component: it reports its VariableType, stored value,
 * display text, validity and emptiness.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import com.vaadin.ui.Component;

import su.obvaza.loyalty.api.models.template.VariableType;

public interface Accessor<T extends Component>
{
    void wrap(T component);

    T unwrap();

    VariableType getType();

    Object getValue();

    void setValue(Object value);

    String getDisplay();

    boolean isValid();

    boolean isEmpty();
}
