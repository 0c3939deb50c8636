/*
 * Probe for the campaign API on the cash server, plugged into CashServerApiChecker. It requests a
 * certificate group, and any exception is reported as ServiceLoyaltyException with a cash-server
 * version hint.
 */
package su.obvaza.viewstate.impl.certificate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.CashServerApiChecker;

@Service
public class CertificateGroupApiChecker extends CashServerApiChecker {

    @Autowired
    private ICampaignDataApi restCampaignDataApi;

    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws HttpClientErrorException, ServiceLoyaltyException {
        try {
            // The result is discarded; only whether the call throws matters.
            restCampaignDataApi.getCertificateGroup(loyaltyUser, "0");
        } catch (Exception e) {
            throw new ServiceLoyaltyException("Card rest API can't be reached on Cash Server. Check the Cash Server version.");
        }
    }

}
