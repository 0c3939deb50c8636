/*
 * Shows the main menu screen for the current session. When activated, it puts the template-bound
 * root layout into the target container and sets the header to the main location. It then adds one
 * menu button per shared menu item, setting the visibility of two optional sections from
 * properties first. Finally it activates the menu with the current user's rights sections.
 * setTargetComponent must be called before activateViewState, and claraReadyPhase must have placed
 * the menu in mainRoots for it to appear.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.RightsSection;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.viewstate.IHeaderViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyMainViewStateBuilder;
import su.obvaza.viewstate.impl.menu.LoyaltyMenuService;
import su.obvaza.viewstate.impl.menu.WebViewOpener;
import su.obvaza.viewstate.impl.menu.component.LoyaltyMenu;

/**
 * Session scope without a proxy gives each user session its own builder, so target, mainRoots and
 * loyaltyMenu are held per session.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = {
        "main-form.xml"
})
public class LoyaltyMainViewStateBuilder implements ILoyaltyMainViewStateBuilder {

    // Stays null until setTargetComponent is called; activateViewState dereferences it.
    private SingleComponentContainer target;

    @UiField("MainRoots")
    private VerticalLayout mainRoots;

    // Built once per builder in the constructor with the injected opener, then reused on every
    // activation.
    public final LoyaltyMenu loyaltyMenu;

    private final IHeaderViewStateBuilder headerViewStateBuilder;

    private final PropertyService propertyService;

    @Autowired
    public LoyaltyMainViewStateBuilder(
            IHeaderViewStateBuilder headerViewStateBuilder,
            PropertyService propertyService,
            WebViewOpener webViewOpener
    ) {
        this.headerViewStateBuilder = headerViewStateBuilder;
        this.propertyService = propertyService;
        this.loyaltyMenu = new LoyaltyMenu(webViewOpener);
    }

    @Override
    public void claraReadyPhase() {
        mainRoots.addComponent(loyaltyMenu);
        // An expand ratio of 1 lets the menu take all spare space in the layout, and MIDDLE_CENTER
        // centres it within that space.
        mainRoots.setExpandRatio(loyaltyMenu, 1f);
        mainRoots.setComponentAlignment(loyaltyMenu, Alignment.MIDDLE_CENTER);
    }

    @Override
    public void activateViewState() {
        target.setContent(mainRoots);
        headerViewStateBuilder.setSectionLabel(SlidePanelService.Location.MAIN);

        LoyaltyUser loyaltyUser = SessionService.getUser();

        // Optional sections are shown only when enabled in the properties
        LoyaltyMenuService.MENU_ITEMS.stream()
                .peek(item -> {
                    if (item.getSection() == RightsSection.LOYALTY_CHECKER) {
                        item.setVisible(BooleanUtils.toBoolean(
                                propertyService.getProperty("loyalty.checker.enable")
                        ));
                    }
                    if (item.getSection() == RightsSection.NPS) {
                        item.setVisible(BooleanUtils.toBoolean(
                                propertyService.getProperty("nps.service.enable")
                        ));
                    }
                })
                .forEach(loyaltyMenu::createButton);
        // loyaltyUser is dereferenced here, so a null user throws NullPointerException.
        loyaltyMenu.activate(loyaltyUser.getRightsSectionsUser());
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return this.target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    // The same MAIN constant is passed to the header in activateViewState.
    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.MAIN;
    }

}
