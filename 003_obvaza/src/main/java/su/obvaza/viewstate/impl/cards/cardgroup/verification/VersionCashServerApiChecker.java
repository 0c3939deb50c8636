/*
 * Spring service that checks whether the cash server can serve the verification API, by calling
 * getServerInfo through the campaign data API. The response is ignored, and so is the user
 * argument. Any exception is replaced by a ServiceLoyaltyException that tells the user to check
 * the cash server version. VerificationDataProvider passes this checker to its superclass.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.CashServerApiChecker;

@Service
public class VersionCashServerApiChecker extends CashServerApiChecker {
    @Autowired
    private ICampaignDataApi restCampaignDataApi;

    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws ServiceLoyaltyException {
        try {
            restCampaignDataApi.getServerInfo();
        } catch (Exception e) {
            throw new ServiceLoyaltyException("Verification rest API can't be reached on Cash Server. " +
                    "Check the Cash Server version.");
        }
    }
}
