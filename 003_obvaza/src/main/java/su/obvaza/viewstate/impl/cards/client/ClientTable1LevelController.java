/*
 * Session-scoped client table that adds nothing to AbstractClientTableController beyond hiding the
 * client search area once the bean has been built. The constructor hands its collaborators to the
 * base class and keeps no state of its own.
 */
package su.obvaza.viewstate.impl.cards.client;

import javax.annotation.PostConstruct;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
public class ClientTable1LevelController extends AbstractClientTableController {

    /**
     * Spring resolves every parameter when it creates the bean for the session; the ones passed on
     * go straight to the base constructor.
     */
    @Autowired
    public ClientTable1LevelController(ICampaignDataApi restCampaignDataApi,
                                       DozerBeanMapper dozerBeanMapper,
                                       SlidePanelService slidePanelService,
                                       ClientApiChecker cardApiChecker,
                                       LongRequestService longRequestService,
                                       SessionService sessionService,
                                       ConfirmDialogRemoveClient confirmDialogRemoveCardGroup,
                                       ClientDataProvider clientDataProvider,
                                       IPropertiesApi propertiesApi,
                                       ICardDataApi cardDataApi) {

        super(restCampaignDataApi,
                dozerBeanMapper,
                slidePanelService,
                cardApiChecker,
                longRequestService,
                confirmDialogRemoveCardGroup,
                clientDataProvider,
                propertiesApi,
                cardDataApi);
    }

    /**
     * Runs once, after Spring has constructed and injected the bean. It relies on the inherited
     * clientSearch already existing at that point; if it were still null, the call would throw a
     * NullPointerException and the bean would not be created.
     */
    @PostConstruct
    public void init() {
        clientSearch.setVisible(false);
    }
}
