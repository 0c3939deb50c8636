/*
 * Configures the shared card edit form for the deepest card level, at location
 * `CARDS_CARD_CLIENT_CARD`. It has no level-specific dependencies, and each of the six controller
 * and location hooks returns null. `applyRules` hides the client and card group buttons and
 * disables the OK button.
 */
package su.obvaza.viewstate.impl.cards.card.edit;

import org.dozer.Mapper;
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
import su.obvaza.viewstate.impl.cards.client.AbstractClientEditController;
import su.obvaza.viewstate.impl.cards.client.AbstractClientTableController;
import su.obvaza.viewstate.impl.cards.client.CSClientChecker;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardEdit3LevelController extends AbstractCardEditController {

    /**
     * Takes only the shared services and passes all of them to the parent constructor.
     */
    public CardEdit3LevelController(SlidePanelService slidePanelService,
                                    IFreemarkerService freemarkerApi,
                                    CardService cardService,
                                    ICampaignDataApi restCampaignDataApi,
                                    ClientApiChecker clientApiChecker,
                                    CardApiChecker cardApiChecker,
                                    CardGroupApiChecker cardGroupApiChecker,
                                    StyleHandler styleHandler,
                                    CSClientChecker csClientChecker,
                                    BindAccountForm bindAccountForm,
                                    Mapper mapper) {
        super(slidePanelService, freemarkerApi, cardService, restCampaignDataApi, clientApiChecker, cardApiChecker, cardGroupApiChecker, styleHandler, csClientChecker, bindAccountForm, mapper);
    }

    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        // Location of this form in the slide panel.
        return SlidePanelService.Location.CARDS_CARD_CLIENT_CARD;
    }

    @Override
    protected AbstractClientEditController getClientController() {
        // Null here, as for every other controller and location hook in this class.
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
        // Null here, so no card group table controller is wired at this level.
        return null;
    }

    @Override
    protected SlidePanelService.Location getCardGroupTableLocation() {
        return null;
    }

    @Override
    protected void applyRules() {
        // Hides the client and card group button sets.
        getClient().getButtons().setVisible(false);
        getCardgroup().getButtons().setVisible(false);
        // The OK button is disabled.
        getOkButton().setEnabled(false);
    }
}
