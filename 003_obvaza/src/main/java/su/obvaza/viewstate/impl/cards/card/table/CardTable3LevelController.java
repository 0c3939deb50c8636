/*
 * Registers a session-scoped Spring bean that inherits all of its card-table behaviour from
 * AbstractCardTableController and only forwards its injected dependencies to that base class.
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

/**
 * With ScopedProxyMode.NO, Spring creates no scoped proxy, so each HTTP session gets its own
 * instance without a proxy in front of it.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class CardTable3LevelController extends AbstractCardTableController {


  /**
   * Spring fills every argument by constructor injection, and the arguments are passed on to super
   * in the order the base constructor declares them.
   */
  public CardTable3LevelController(ICampaignDataApi restCampaignDataApi,
      CardApiChecker cardApiChecker,
      LongRequestService longRequestService,
      CardService cardService,
      Mapper mapper, ICardDataApi cardDataApi) {
    super(restCampaignDataApi, cardApiChecker, longRequestService, cardService, mapper,
        cardDataApi);
  }
}
