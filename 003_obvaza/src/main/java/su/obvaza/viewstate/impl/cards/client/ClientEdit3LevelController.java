/*
 * Session-scoped, read-only client editor for one slide-panel location. It reuses the editing flow
 * of AbstractClientEditController but supplies only its own location and a nested card table. The
 * card-editor, card-assets and organization-table hooks all return null. Construction just
 * forwards every collaborator to the base class. applyRules then switches off each action control
 * of the editor, so nothing can be confirmed or changed from this view.
 */
package su.obvaza.viewstate.impl.cards.client;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CSCardChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.AbstractCardEditController;
import su.obvaza.viewstate.impl.cards.card.table.AbstractCardTableController;
import su.obvaza.viewstate.impl.cards.card.table.CardTable6LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.AbstractCardTableExtController;
import su.obvaza.viewstate.impl.cards.organization.AbstractOrganizationTableController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationApiChecker;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

/**
 * No scoped proxy is created, so beans that inject this one receive the session instance itself.
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
public class ClientEdit3LevelController extends AbstractClientEditController {

    // Card table shown inside this read-only client view.
    @Autowired
    private CardTable6LevelController cardTable6LevelController;

    /**
     * Takes fifteen collaborators and passes all of them, in the order received, to the base
     * constructor; nothing is stored in this class.
     */
    public ClientEdit3LevelController(SlidePanelService slidePanelService,
                                      IFreemarkerService freemarkerApi,
                                      StyleHandler styleHandler,
                                      ICampaignDataApi restCampaignDataApi,
                                      DozerBeanMapper dozerBeanMapper,
                                      CardApiChecker cardApiChecker,
                                      ClientApiChecker clientApiChecker,
                                      BonusApiChecker bonusApiChecker,
                                      CSCardChecker CSCardChecker,
                                      IBonusDataApi bonusDataApi,
                                      CardService cardService,
                                      IPropertiesApi propertiesApi,
                                      OrganizationApiChecker organizationApiChecker,
                                      LongRequestService longRequestService,
                                      ICardDataApi cardDataApi) {
        super(
                slidePanelService,
                freemarkerApi,
                styleHandler,
                restCampaignDataApi,
                dozerBeanMapper,
                cardApiChecker,
                clientApiChecker,
                bonusApiChecker,
                CSCardChecker,
                bonusDataApi,
                cardService,
                propertiesApi,
                organizationApiChecker,
                longRequestService,
                cardDataApi);
    }

    /**
     * This subclass always reports the same slide-panel location for itself, whatever client is
     * shown.
     */
    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        return SlidePanelService.Location.CARDS_CLIENT_CARDTABLE_CARD_CLIENT;
    }

    /**
     * No card editor is supplied at this level. Together with the null locations and controllers
     * that follow, this leaves the card table from getCardTableController as the only nested card
     * controller offered.
     */
    @Override
    protected AbstractCardEditController getCardEdit() {
        return null;
    }

    @Override
    protected SlidePanelService.Location getCardLocation() {
        return null;
    }

    @Override
    protected AbstractCardTableExtController getCardTable() {
        return null;
    }

    @Override
    protected SlidePanelService.Location getCardTableLocation() {
        return null;
    }

    @Override
    protected CardAssetsController getCardAssetsController() {
        return null;
    }

    @Override
    protected SlidePanelService.Location getCardAssetsLocation() {
        return null;
    }

    @Override
    protected SlidePanelService.Location getOrganizationTableLocation() {
        return null;
    }

    @Override
    protected AbstractOrganizationTableController getOrganizationTableController() {
        return null;
    }


    /**
     * The one nested controller this level provides; it is injected into the field after
     * construction, so it is not available inside the constructor.
     */
    @Override
    protected AbstractCardTableController getCardTableController() {
        return cardTable6LevelController;
    }

    /**
     * Disables the OK, add-card, edit-card, remove and assets buttons, so none of their handlers
     * can be triggered from the UI.
     */
    @Override
    protected void applyRules() {
        getOkButton().setEnabled(false);
        getAddCardBtn().setEnabled(false);
        getEditCardBtn().setEnabled(false);
        getRemoveBtn().setEnabled(false);
        getAssetsBtn().setEnabled(false);
        // The organization field's edit control is hidden rather than disabled, so it does not
        // appear at all in this view.
        getOrganizationCompositeFld().getEdit().setVisible(false);
    }
}
