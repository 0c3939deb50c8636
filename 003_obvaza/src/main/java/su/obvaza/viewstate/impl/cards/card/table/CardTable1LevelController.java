/*
 * Session-scoped Spring component with ScopedProxyMode.NO, so each HTTP session gets its own
 * instance, injected directly rather than through a proxy. The constructor passes all six
 * dependencies to AbstractCardTableController unchanged and adds no behaviour.
 */
package su.obvaza.viewstate.impl.cards.card.table;

import org.dozer.Mapper;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardTable1LevelController extends AbstractCardTableController {

    public CardTable1LevelController(ICampaignDataApi restCampaignDataApi,
            CardApiChecker cardApiChecker,
            LongRequestService longRequestService,
            CardService cardService,
            Mapper mapper,
            ICardDataApi cardDataApi) {
        // The argument order must match the superclass constructor's parameter order.
        super(restCampaignDataApi, cardApiChecker,
                longRequestService, cardService, mapper, cardDataApi);
    }

}
