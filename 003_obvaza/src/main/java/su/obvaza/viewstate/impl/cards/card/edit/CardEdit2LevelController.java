/*
 * Configures the shared card edit form for a card opened from a client, at location
 * `CARDS_CLIENT_CARD`. It supplies no client edit or client table controller: those hooks and
 * their locations return null. Only the card group table is wired to the level-3 controller at
 * `CARDS_CLIENT_CARD_CARDGROUP`. `applyRules` hides the client buttons and makes the card group
 * read-only.
 */
package su.obvaza.viewstate.impl.cards.card.edit;

import org.dozer.Mapper;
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
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupTable3LevelController;
import su.obvaza.viewstate.impl.cards.client.AbstractClientEditController;
import su.obvaza.viewstate.impl.cards.client.AbstractClientTableController;
import su.obvaza.viewstate.impl.cards.client.CSClientChecker;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardEdit2LevelController extends AbstractCardEditController {

    private final CardGroupTable3LevelController cardGroupTable3LevelController;

    public CardEdit2LevelController(SlidePanelService slidePanelService,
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
                                    @Lazy CardGroupTable3LevelController cardGroupTable3LevelController) {
        // All shared services go to the parent constructor unchanged.
        super(slidePanelService, freemarkerApi, cardService, restCampaignDataApi, clientApiChecker, cardApiChecker, cardGroupApiChecker, styleHandler, csClientChecker, bindAccountForm, mapper);
        this.cardGroupTable3LevelController = cardGroupTable3LevelController;
    }

    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        // Location of this form in the slide panel.
        return SlidePanelService.Location.CARDS_CLIENT_CARD;
    }

    @Override
    protected AbstractClientEditController getClientController() {
        // The client controller and both client locations are null at this level; `applyRules`
        // hides the client buttons.
        return null;
    }

    @Override
    protected SlidePanelService.Location getClientLocation() {
        return null;
    }

    @Override
    protected AbstractClientTableController getClientTableController() {
        return null;
    }

    @Override
    protected SlidePanelService.Location getClientTableLocation() {
        return null;
    }

    @Override
    protected AbstractCardGroupTableController getCardGroupTableController() {
        // The card group table opens one level deeper, paired with `CARDS_CLIENT_CARD_CARDGROUP`.
        return cardGroupTable3LevelController;
    }

    @Override
    protected SlidePanelService.Location getCardGroupTableLocation() {
        return SlidePanelService.Location.CARDS_CLIENT_CARD_CARDGROUP;
    }

    @Override
    protected void applyRules() {
        // Hides the client section's buttons and makes the card group field read-only, so the
        // client on this form is shown but cannot be changed from it.
        getClient().getButtons().setVisible(false);
        getCardgroup().setEditable(false);
    }
}
