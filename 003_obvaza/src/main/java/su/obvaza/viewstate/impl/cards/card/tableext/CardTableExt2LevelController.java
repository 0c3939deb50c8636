/*
 * Session-scoped Spring controller that sets up the shared card-table extension logic of
 * AbstractCardTableExtController for the client card-table screen by answering its hook methods.
 * The constructor passes the API checkers, slide-panel service, data APIs, card service and Dozer
 * mapper to the base class. It keeps the third-level card table controller and the assets
 * controller for the hooks to return. The location hooks tie the table and its assets panel to
 * fixed SlidePanelService locations. The card-edit hooks return null, and applyRules disables the
 * add and edit buttons, so this level has no card edit view.
 */
package su.obvaza.viewstate.impl.cards.card.tableext;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.AbstractCardEditController;
import su.obvaza.viewstate.impl.cards.card.table.AbstractCardTableController;
import su.obvaza.viewstate.impl.cards.card.table.CardTable3LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;

/**
 * Session scope with no proxy gives each HTTP session its own instance, which is injected directly
 * rather than through a scoped proxy.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class CardTableExt2LevelController extends AbstractCardTableExtController {

    /**
     * Returned by getCardTableController as the table this extension works on.
     */
    private final CardTable3LevelController cardTable3LevelController;
    /**
     * Returned by getCardAssetController and paired with the CARDS_CARD_CLIENT_CARDTABLE_ASSETS
     * location.
     */
    private final CardAssetsController cardAssetsController;

    @Autowired
    public CardTableExt2LevelController(CardApiChecker cardApiChecker,
                                        ClientApiChecker clientApiChecker,
                                        BonusApiChecker bonusApiChecker,
                                        SlidePanelService slidePanelService,
                                        ICampaignDataApi restCampaignDataApi,
                                        IBonusDataApi bonusDataApi,
                                        CardService cardService,
                                        Mapper mapper,
                                        CardTable3LevelController cardTable3LevelController,
                                        CardAssetsController cardAssetsController,
                                        ICardDataApi cardDataApi) {
        super(cardApiChecker,
                clientApiChecker,
                bonusApiChecker,
                slidePanelService,
                bonusDataApi,
                cardService,
                mapper,
                cardDataApi);
        this.cardTable3LevelController = cardTable3LevelController;
        this.cardAssetsController = cardAssetsController;
    }

    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        return SlidePanelService.Location.CARDS_CLIENT_CARDTABLE;
    }

    @Override
    protected AbstractCardTableController getCardTableController() {
        return cardTable3LevelController;
    }

    /**
     * No edit controller is supplied at this level, and getCardLocation likewise returns null.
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
    protected CardAssetsController getCardAssetController() {
        return cardAssetsController;
    }

    @Override
    protected SlidePanelService.Location getCardAssetLocation() {
        return SlidePanelService.Location.CARDS_CARD_CLIENT_CARDTABLE_ASSETS;
    }

    @Override
    protected void applyRules() {
        getAddNewCard().setEnabled(false);
        getEditCardBtn().setEnabled(false);
    }
}
