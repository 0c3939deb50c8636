/*
 * Header view contract that exposes its root component and sets its section label from a
 * SlidePanelService location.
 */
package su.obvaza.viewstate;

import com.vaadin.ui.Component;

import su.obvaza.viewstate.impl.SlidePanelService;

public interface IHeaderViewStateBuilder extends ViewStateBuilder {
    Component getRootBlock();

    void setSectionLabel(SlidePanelService.Location location);
}
