/*
 * Configures the shared card edit form for the first level of the card slide panel, whose own
 * location is `CARDS_CARD`. Each navigation hook pairs a next-level controller with a panel
 * location. The client edit, client table and card group table controllers are the level-2 ones,
 * at locations `CARDS_CARD_CLIENT`, `CARDS_CARD_CLIENTTABLE` and `CARDS_CARD_CARDGROUP`. All
 * eleven shared services go to the parent constructor. `applyRules` only makes the card group
 * field read-only, while the client section keeps its buttons.
 */
package su.obvaza.viewstate.impl.cards.card.edit;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.account.BindAccountForm;
import su.obvaza.viewstate.impl.cards.cardgroup.AbstractCardGroupTableController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupApiChecker;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupTable2LevelController;
import su.obvaza.viewstate.impl.cards.client.AbstractClientEditController;
import su.obvaza.viewstate.impl.cards.client.AbstractClientTableController;
import su.obvaza.viewstate.impl.cards.client.CSClientChecker;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientTable2LevelController;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardEdit1LevelController extends AbstractCardEditController {

    /**
     * Level-2 controllers returned by the hooks below, together with the locations they are paired
     * with.
     */
    private final ClientEdit2LevelController clientEdit2LevelController;
    private final ClientTable2LevelController clientTable2LevelController;
    private final CardGroupTable2LevelController cardGroupTable2LevelController;

    @Autowired
    public CardEdit1LevelController(SlidePanelService slidePanelService,
                                    IFreemarkerService freemarkerApi,
                                    CardService cardService,
                                    ICampaignDataApi restCampaignDataApi,
                                    ClientApiChecker clientApiChecker,
                                    CardApiChecker cardApiChecker,
                                    CardGroupApiChecker cardGroupApiChecker,
                                    StyleHandler styleHandler,
                                    CSClientChecker csClientChecker,
                                    BindAccountForm bindAccountForm,
                                    Mapper mapper,
                                    @Lazy ClientEdit2LevelController clientEdit2LevelController,
                                    @Lazy ClientTable2LevelController clientTable2LevelController,
                                    @Lazy CardGroupTable2LevelController cardGroupTable2LevelController) {
        // Every shared dependency goes to `AbstractCardEditController`; only the level-specific
        // controllers stay here.
        super(slidePanelService, freemarkerApi, cardService, restCampaignDataApi, clientApiChecker, cardApiChecker, cardGroupApiChecker, styleHandler, csClientChecker, bindAccountForm, mapper);
        this.clientEdit2LevelController = clientEdit2LevelController;
        this.clientTable2LevelController = clientTable2LevelController;
        this.cardGroupTable2LevelController = cardGroupTable2LevelController;
    }

    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        // Location of this form itself in the slide panel.
        return SlidePanelService.Location.CARDS_CARD;
    }

    @Override
    protected AbstractClientEditController getClientController() {
        // The client hooks return a non-null controller and location here, unlike the deeper card
        // edit levels, which return null for both.
        return clientEdit2LevelController;
    }

    @Override
    protected SlidePanelService.Location getClientLocation() {
        // Panel location paired with `clientEdit2LevelController`.
        return SlidePanelService.Location.CARDS_CARD_CLIENT;
    }

    @Override
    protected AbstractClientTableController getClientTableController() {
        return clientTable2LevelController;
    }

    @Override
    protected SlidePanelService.Location getClientTableLocation() {
        // Panel location paired with `clientTable2LevelController`.
        return SlidePanelService.Location.CARDS_CARD_CLIENTTABLE;
    }

    @Override
    protected AbstractCardGroupTableController getCardGroupTableController() {
        // The card group table at this level is the level-2 controller, paired with
        // `CARDS_CARD_CARDGROUP`.
        return cardGroupTable2LevelController;
    }

    @Override
    protected SlidePanelService.Location getCardGroupTableLocation() {
        return SlidePanelService.Location.CARDS_CARD_CARDGROUP;
    }

    @Override
    protected void applyRules() {
        // The card group cannot be edited in place at this level; the client section is left
        // untouched.
        getCardgroup().setEditable(false);
    }
}
