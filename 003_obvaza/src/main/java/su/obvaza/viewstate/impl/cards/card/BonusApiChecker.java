/*
 * Probes whether the bonus server can be reached, for the RestApiChecker base. The check is a
 * single getServerInfo call whose return value is discarded; it is made only for the exceptions it
 * may throw.
 */
package su.obvaza.viewstate.impl.cards.card;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.RestApiChecker;

@Service
public class BonusApiChecker extends RestApiChecker
{
    @Autowired
    private IBonusDataApi bonusDataApi;

    @Override
    protected void checkApi(final LoyaltyUser loyaltyUser) throws HttpClientErrorException, ServiceLoyaltyException
    {
        bonusDataApi.getServerInfo();
    }

    @Override
    protected String getErrorMessage()
    {
        // Text for the user, meaning there is no connection to the bonus server.
        return "Нет связи с бонусным сервером";
    }
}
