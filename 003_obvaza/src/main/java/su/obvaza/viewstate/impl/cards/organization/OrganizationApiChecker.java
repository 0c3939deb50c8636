/*
 * Probes whether the cash server exposes the organization REST API by requesting the organization
 * with code "0" and ignoring the result. Any exception, whatever its cause, becomes a
 * ServiceLoyaltyException suggesting a version mismatch. A call that returns normally, even with
 * no organization, counts as reachable.
 */
package su.obvaza.viewstate.impl.cards.organization;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.CashServerApiChecker;

@Service
public class OrganizationApiChecker extends CashServerApiChecker {

    private static final Logger log = LoggerFactory.getLogger(OrganizationApiChecker.class);

    @Autowired
    private ICampaignDataApi restCampaignDataApi;

    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws ServiceLoyaltyException {
        try {
            //Make a dummy API call
            restCampaignDataApi.getOrganization(loyaltyUser, "0");
        } catch (Exception e) {
            // The original exception is logged at debug level only and is not attached to the one
            // thrown.
            log.debug("", e);
            throw new ServiceLoyaltyException("Organization rest API can't be reached on Cash Server. Check the Cash Server version.");
        }
    }

}
