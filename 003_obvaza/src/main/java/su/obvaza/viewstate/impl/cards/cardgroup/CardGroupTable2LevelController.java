/*
 * Session-scoped Spring table controller that adds no behaviour of its own. Everything comes from
 * AbstractCardGroupTableController, which receives the five injected services. With
 * ScopedProxyMode.NO, no proxy is made, so each user session gets and holds its own instance
 * directly.
 */
package su.obvaza.viewstate.impl.cards.cardgroup;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class CardGroupTable2LevelController extends AbstractCardGroupTableController
{
    /**
     * The constructor only forwards its dependencies, in the same order, to the parent
     * constructor.
     */
    @Autowired
    public CardGroupTable2LevelController(ICampaignDataApi restCampaignDataApi,
                                          DozerBeanMapper dozerBeanMapper,
                                          CardGroupApiChecker cardGroupApiChecker,
                                          LongRequestService longRequestService,
                                          ICardDataApi cardDataApi)
    {
        super(restCampaignDataApi, dozerBeanMapper, cardGroupApiChecker, longRequestService, cardDataApi);
    }
}
