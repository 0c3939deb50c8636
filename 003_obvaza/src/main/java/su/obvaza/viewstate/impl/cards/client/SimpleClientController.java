/*
 * Extends the inherited client card controller with a right-hand panel showing properties of the
 * client picked in the list. The constructor hands every collaborator except the properties
 * controller to the superclass and keeps that one for itself. The ready phase then builds the
 * panel around the properties controller's root component and registers a selection listener that
 * loads the chosen client into it and re-renders it. One instance lives per web session, as the
 * scope annotation sets, without a scoped proxy.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.ui.Panel;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.historychanges.ClientHistoryChangeController;

/**
 * Client controller that additionally shows the selected client's properties in a right panel
 */
@Component
@Scope(scopeName = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "cards--client-form-ui.xml")
public class SimpleClientController extends ClientController {

    /**
     * Set once in the constructor; its root component is placed in the right panel, and it is
     * given the client and re-rendered on each selection.
     */
    private ClientPropertiesController clientPropertiesController;

    @Autowired
    public SimpleClientController(
            @Lazy SlidePanelService slidePanelService,
            @Lazy ClientEdit1LevelController clientEdit1LevelController,
            @Lazy ClientPropertiesController clientPropertiesController,
            @Lazy ClientTable1LevelController clientTableController,
            @Lazy ClientApiChecker clientApiChecker,
            @Lazy CardApiChecker cardApiChecker,
            @Lazy ICampaignDataApi restCampaignDataApi,
            @Lazy DozerBeanMapper dozerBeanMapper,
            @Lazy CSClientChecker csClientChecker,
            @Lazy SessionService sessionService,
            @Lazy ClientHistoryChangeController clientHistoryChangeController
    ) {
        // The parent gets the same dependencies in its own parameter order, minus the properties
        // controller, which only this subclass uses.
        super(slidePanelService,
                clientEdit1LevelController,
                clientTableController,
                clientApiChecker,
                cardApiChecker,
                restCampaignDataApi,
                dozerBeanMapper,
                csClientChecker,
                sessionService,
                clientHistoryChangeController);
        this.clientPropertiesController = clientPropertiesController;
    }

    @Override
    public void claraReadyPhase() {
        // The inherited ready phase runs first; the panel and the listener are added to the
        // parent's view after it.
        super.claraReadyPhase();

        Panel propertiesPanel = new Panel();
        propertiesPanel.setSizeFull();
        propertiesPanel.setContent(clientPropertiesController.getMainCardPropertiesRoot());
        this.addRightPanel(propertiesPanel);

        // Each selection hands the client to the properties controller before rendering, so the
        // render uses the client just set.
        this.addSelectClientListener(voClient -> {
            clientPropertiesController.setClient(voClient);
            try {
                clientPropertiesController.render();
            } catch (FreemarkerException e) {
                // A template failure is logged and not rethrown, so the listener returns normally
                // even when rendering fails.
                log.error("Unable to render client template. Seems like template syntax error. {0}", e);
            }
        });
    }

}
