/*
 * Probes whether the campaign data REST API on the cash server can be reached, as the
 * client-specific check behind CashServerApiChecker.
 */
package su.obvaza.viewstate.impl.cards.client;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.CashServerApiChecker;

@Service
public class ClientApiChecker extends CashServerApiChecker {

    @Autowired
    private ICampaignDataApi restCampaignDataApi;

    /**
     * Reports unavailability by throwing rather than returning a value; the loyaltyUser argument
     * is not used.
     */
    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws ServiceLoyaltyException {
        boolean isApiAccessible = restCampaignDataApi.isAccessServer();
        if (!isApiAccessible) {
            throw new ServiceLoyaltyException("Client rest API can't be reached on Cash Server. Check the Cash Server version.");
        }
    }

}
