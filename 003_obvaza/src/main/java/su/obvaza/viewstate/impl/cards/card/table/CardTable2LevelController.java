/*
 * Session-scoped Spring controller with the same superclass and constructor arguments as the
 * first-level table controller. Here four dependencies are marked @Lazy, so each HTTP session gets
 * its own instance.
 */
package su.obvaza.viewstate.impl.cards.card.table;

import org.dozer.Mapper;
import org.springframework.context.annotation.Lazy;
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
public class CardTable2LevelController extends AbstractCardTableController {

    public CardTable2LevelController(@Lazy ICampaignDataApi restCampaignDataApi,
            @Lazy CardApiChecker cardApiChecker,
            @Lazy LongRequestService longRequestService,
            @Lazy CardService cardService,
            Mapper mapper,
            ICardDataApi cardDataApi) {
        super(restCampaignDataApi, cardApiChecker,
                longRequestService, cardService, mapper, cardDataApi);
    }

}
