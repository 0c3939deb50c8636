/*
 * Session-scoped view that assembles the cards section from four controllers. Once the Clara
 * template is bound, claraReadyPhase puts each controller's root into its tab panel, captions the
 * tabs by position and registers a tab-change listener. It also takes the CARDS_MAIN_FORM slide
 * panel as the default target. activateViewState expands that location and shows or hides the
 * organization tab from a property. It then places the root layout into the target, sets the
 * header label and reloads card groups. setTargetComponent can replace the target between those
 * calls.
 */
package su.obvaza.viewstate.impl.cards;

import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.LoyaltyLocationAware;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.events.SubscribeBean;
import su.obvaza.viewstate.impl.HeaderViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.card.CardController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupController;
import su.obvaza.viewstate.impl.cards.client.ClientController;
import su.obvaza.viewstate.impl.cards.client.ClientControllerFactory;
import su.obvaza.viewstate.impl.cards.organization.OrganizationController;

/**
 * Show cards, cards groups and others card specific data.
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "cards--card-main-ui.xml")
@SubscribeBean
public class CardMainView implements SingleComponentViewStateBuilder, LoyaltyLocationAware {

    private SingleComponentContainer target;

    @Autowired
    @Lazy
    private CardController cardController;

    @Autowired
    @Lazy
    private ClientControllerFactory clientControllerFactory;

    /**
     * Filled from the factory in claraReadyPhase rather than injected, and used by the tab
     * listener afterwards.
     */
    private ClientController clientController;

    @Autowired
    @Lazy
    private CardGroupController cardGroupController;

    @Autowired
    @Lazy
    private OrganizationController organizationController;

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    @Autowired
    @Lazy
    private HeaderViewStateBuilder headerViewStateBuilder;

    @SuppressWarnings("unused")
	@UiField("mainCardRoot")
    private VerticalLayout mainCardRoot;

    /** Card, client, card group and organization tabs. */
    @UiField("mainTabSheet")
    private TabSheet mainTabSheet;

    @Permission
    @UiField("cardTab")
    private Panel cardTab;

    @UiField("clientTab")
    @Permission
    private Panel clientTab;

    @UiField("cardGroupTab")
    @Permission
    private Panel cardGroupTab;

    @UiField
	@Permission
	private Panel organizationTab;

    @Autowired
    private IPropertiesApi propertiesApi;

    @Override
    public void claraReadyPhase() {
        // The factory is asked once per ready phase, so the client tab content and the listener's
        // refresh calls act on the same controller instance.
        clientController = clientControllerFactory.getClientController();
        cardTab.setContent(cardController.getCardRoot());
        clientTab.setContent(clientController.getClientRoot());
        cardGroupTab.setContent(cardGroupController.getCardGroupRoot());
        organizationTab.setContent(organizationController.getOrganizationRoot());

        // Captions are set by index, so tabs 0 to 3 must appear in the template in card, client,
        // card group, organization order, or the labels land on the wrong panels.
        mainTabSheet.getTab(0).setCaption("Карты");
        mainTabSheet.getTab(1).setCaption("Клиенты");
        mainTabSheet.getTab(2).setCaption("Группы карт");
        mainTabSheet.getTab(3).setCaption("Организации");
        // The listener matches the selected tab component by id. Choosing the client tab rechecks
        // organization visibility and then runs the after-show actions. Choosing the card tab
        // refreshes the card table. Other tabs trigger nothing.
        mainTabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable )event -> {
            if (event.getTabSheet() != null && event.getTabSheet().getSelectedTab() != null &&
                event.getTabSheet().getSelectedTab().getId().equals(clientTab.getId())) {
                clientController.getClientTableController().checkVisibleOrganization();
                clientController.doActionsAfterShow();
            }

            if (event.getTabSheet() != null && event.getTabSheet().getSelectedTab() != null &&
                event.getTabSheet().getSelectedTab().getId().equals(cardTab.getId())) {
                cardController.refreshCardTable();
            }
        });
        // Default target only; a later setTargetComponent call replaces it.
        this.target = slidePanelService.getTargetPanel(getViewLocation());
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    @Override
    public void activateViewState() {
        // The location is expanded first, so the panel is open before its content is swapped in.
        slidePanelService.setExpanded(getViewLocation(), true);

		// Boolean.valueOf is true only for the text "true" in any letter case; a missing property
		// gives null and hides the tab, and "yes" also hides it.
		mainTabSheet.getTab(organizationTab).setVisible(Boolean.valueOf((String) propertiesApi.getProperties(new String[]{"cards.organization.show"}).get("cards.organization.show")));

        // claraReadyPhase or setTargetComponent must have set target before this call; otherwise
        // there is no container to fill.
        target.setContent(mainCardRoot);

        headerViewStateBuilder.setSectionLabel(SlidePanelService.Location.CARDS_MAIN_FORM);

        // Card groups are reloaded on every activation, not only the first.
        cardGroupController.loadingCardGroup();
    }

    public VerticalLayout getMainCardRoot() {
        return mainCardRoot;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.CARDS_MAIN_FORM;
    }

}
