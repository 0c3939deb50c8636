/*
 * Binds a view state builder to a Vaadin AbstractLayout, set and read through the target
 * accessors.
 */
package su.obvaza.viewstate;

import com.vaadin.ui.AbstractLayout;

public interface LayoutViewStateBuilder extends ViewStateBuilder {

    void setTargetComponent(AbstractLayout compositionRoot);

    AbstractLayout getTargetComponent();
}
