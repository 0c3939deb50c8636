/*
 * Reacts to a change in any filter field it is attached to by writing all bound field values into
 * the form bean, then calling each change handler in list order, so handlers see the updated form.
 */
package su.obvaza.viewstate.impl.filter.advanced;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;

import java.util.List;

import lombok.SneakyThrows;

public class VaadinFieldValueChangeListener implements Property.ValueChangeListener {

    private final BeanFieldGroup<VOFilterForm> voFilterFormBeanFieldGroup;

    private final List<ChangeFilterHandler> advancedFilterChangeHandlers;

    public VaadinFieldValueChangeListener(
            BeanFieldGroup<VOFilterForm> voFilterFormBeanFieldGroup,
            List<ChangeFilterHandler> advancedFilterChangeHandlers
    ){
        this.voFilterFormBeanFieldGroup = voFilterFormBeanFieldGroup;
        this.advancedFilterChangeHandlers = advancedFilterChangeHandlers;
    }

    @Override
    @SneakyThrows
    public void valueChange(Property.ValueChangeEvent event) {
        // Commit runs before the handlers. If validation fails, @SneakyThrows rethrows the checked
        // CommitException undeclared and no handler is called.
        voFilterFormBeanFieldGroup.commit();
        for (ChangeFilterHandler handler : advancedFilterChangeHandlers) {
                handler.change();
        }
    }
}
