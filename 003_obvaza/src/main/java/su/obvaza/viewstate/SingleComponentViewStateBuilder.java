package su.obvaza.viewstate;

import com.vaadin.ui.SingleComponentContainer;

/**
 * <code>ViewStateBuilder</code> with only one main component
 * @see LayoutViewStateBuilder
 *
 */
public interface SingleComponentViewStateBuilder extends ViewStateBuilder {
	void setTargetComponent(SingleComponentContainer compositionRoot);
	SingleComponentContainer getTargetComponent();
}
