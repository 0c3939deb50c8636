/*
 * Reachability probe for the certificate server, plugged into RestApiChecker: a getServerInfo call
 * that does not throw counts as reachable, and getErrorMessage supplies the text for a failed
 * check.
 */
package su.obvaza.viewstate.impl.certificate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.RestApiChecker;

@Service
public class CertificateApiChecker extends RestApiChecker {

    @Autowired
    private ICertificateDataApi restCertificateDataApi;

    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws ServiceLoyaltyException {
        // The user argument is not needed for this probe.
        restCertificateDataApi.getServerInfo();
    }

    @Override
    protected String getErrorMessage() {
        return "Нет связи с сервером сертификатов";
    }
}
