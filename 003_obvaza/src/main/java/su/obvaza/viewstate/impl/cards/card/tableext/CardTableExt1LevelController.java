/*
 * Gives the reusable card table form concrete parts: the second-level table controller, the
 * 22-level edit controller and the card assets controller. It also sets the slide panel locations
 * under CARDS_CLIENT_CARDTABLE where the table, editor and assets views open. It adds no rules of
 * its own, so open only stores the callback and reloads the table.
 */
package su.obvaza.viewstate.impl.cards.card.tableext;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.AbstractCardEditController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit22LevelController;
import su.obvaza.viewstate.impl.cards.card.table.AbstractCardTableController;
import su.obvaza.viewstate.impl.cards.card.table.CardTable2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;

/**
 * Spring keeps one instance per HTTP session. Because proxyMode is NO, no scoped proxy is created,
 * so this bean must be obtained while a session is active.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardTableExt1LevelController extends AbstractCardTableExtController {
    private final CardTable2LevelController cardTable2LevelController;
    private final CardEdit22LevelController cardEdit22LevelController;
    private final CardAssetsController cardAssetsController;

    /**
     * Passes the shared services to the parent and keeps the three controllers that the overrides
     * below return.
     */
    @Autowired
    public CardTableExt1LevelController(CardApiChecker cardApiChecker,
                                         ClientApiChecker clientApiChecker,
                                         BonusApiChecker bonusApiChecker,
                                         SlidePanelService slidePanelService,
                                         IBonusDataApi bonusDataApi,
                                         CardService cardService,
                                         Mapper mapper,
                                         CardTable2LevelController cardTable2LevelController,
                                         CardEdit22LevelController cardEdit22LevelController,
                                         CardAssetsController cardAssetsController,
                                         ICardDataApi cardDataApi) {
        super(cardApiChecker, clientApiChecker, bonusApiChecker,
                slidePanelService, bonusDataApi, cardService, mapper, cardDataApi);
        this.cardTable2LevelController = cardTable2LevelController;
        this.cardEdit22LevelController = cardEdit22LevelController;
        this.cardAssetsController = cardAssetsController;
    }

    @Override
    protected AbstractCardTableController getCardTableController() {
        return this.cardTable2LevelController;
    }

    @Override
    protected AbstractCardEditController getCardEdit() {
        return this.cardEdit22LevelController;
    }

    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        return SlidePanelService.Location.CARDS_CLIENT_CARDTABLE;
    }

    /**
     * The card editor opens in this slide panel for both create and edit, and its close handlers
     * collapse it again.
     */
    @Override
    protected SlidePanelService.Location getCardLocation() {
        return SlidePanelService.Location.CARDS_CLIENT_CARDTABLE_CARD;
    }

    @Override
    protected CardAssetsController getCardAssetController() {
        return cardAssetsController;
    }

    @Override
    protected SlidePanelService.Location getCardAssetLocation() {
        // The assets view opens in this slide panel, and the assets close handler collapses it.
        return SlidePanelService.Location.CARDS_CLIENT_CARDTABLE_ASSETS;
    }

    /**
     * Left empty, so the table is loaded with no extra restrictions at this level.
     */
    @Override
    protected void applyRules() {
        // no rules to apply at this level
    }
}
