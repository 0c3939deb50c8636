/*
 * Request-scoped checker that detects whether a certificate group changed on the server while the
 * user was editing it. Three setters supply the edited group, the snapshot taken before the form
 * commit, and the callback that receives the outcome. storeServerObject loads the server copy by
 * the edited group's code. The comparison and the callback methods read that server copy, so they
 * depend on it having been loaded first. The equality check maps both the server copy and the
 * snapshot to value objects. Callbacks fire only while the campaign API is reachable.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.ui.Notification;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class CSCertificateGroupChecker extends CSObjectChecker {

    /**
     * Edited version; its code is the key used to load the server copy.
     */
    private CertificateGroup passedCertificateGroup;
    /**
     * Snapshot of the group before the form was committed; it is the baseline that the server copy
     * is compared against.
     */
    private CertificateGroup cachedCertificateGroup;
    /**
     * Stays null until storeServerObject runs, then holds whatever the API returned for the code.
     */
    private CertificateGroup serverCertificateGroup;

    private ObjectExistCallback objectExistCallback;

    @Autowired
    @Lazy
    private ICampaignDataApi restCampaignDataApi;

    @Autowired
    @Lazy
    private CertificateGroupApiChecker certificateGroupApiChecker;

    @Autowired
    @Lazy
    private DozerBeanMapper dozerBeanMapper;

    @Autowired
    private SessionService sessionService;

    @Override
    protected void setObjectToUpload(Object object) {
        passedCertificateGroup = (CertificateGroup) object;
    }

    @Override
    protected void setObjectBeforeFormCommit(Object object) {
        cachedCertificateGroup = (CertificateGroup) object;
    }

    @Override
    protected void setObjectExistCallback(ObjectExistCallback objectExistCallback) {
        this.objectExistCallback = objectExistCallback;
    }

    @Override
    protected boolean isPassedArgumentIsNull() {
        return passedCertificateGroup == null;
    }

    @Override
    protected String getNullArgumentExceptionLogMessage() {
        return "Passed certificate group object must not be null";
    }

    @Override
    protected String getNullArgumentExceptionTextMessage() {
        return "Группа сертификатов не существует на сервере.";
    }

    @Override
    protected String getObjectRemovedOnCashServerMessage() {
        return "Группа сертификатов удалена на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected String getObjectAlteredOnCashServerMessage() {
        return "Группа сертификатов изменена на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected void storeServerObject() {
        // Reachability is checked first. If the server cannot be reached, or the lookup fails, a
        // RuntimeException ends the check before any comparison runs.
        if (certificateGroupApiChecker.isApiAccessible(true)) {
            LoyaltyUser loyaltyUser = SessionService.getUser();
            try {
                serverCertificateGroup = restCampaignDataApi.getCertificateGroup(loyaltyUser, passedCertificateGroup.getCode());
            } catch (ServiceLoyaltyException e) {
                Notification.show("Возникла ошибка при получении группы сертификатов с сервера");
                throw new RuntimeException("Unable to get cs card group");
            }
        } else {
            throw new RuntimeException("Unable to access cash server.");
        }
    }

    @Override
    protected boolean isServerObjectIsNull() {
        return serverCertificateGroup == null;
    }

    @Override
    protected boolean doesServerObjectEqualToCachedObject() {
        // Both groups are mapped to VOCertificateGroup, so equality follows
        // VOCertificateGroup.equals rather than identity of the API models.
        VOCertificateGroup c1 = dozerBeanMapper.map(serverCertificateGroup, VOCertificateGroup.class);
        VOCertificateGroup c2 = dozerBeanMapper.map(cachedCertificateGroup, VOCertificateGroup.class);

        // Two null results count as equal, and exactly one null counts as different.
        return c1 == null ? c2 == null : c2 != null && c1.equals(c2);

    }

    @Override
    protected void callOnObjectChanged() {
        // The callback must already be set. If the API has become unreachable, no callback is
        // invoked.
        if (certificateGroupApiChecker.isApiAccessible(true)) {
            objectExistCallback.onObjectIsChanged(serverCertificateGroup, passedCertificateGroup);
        }
    }

    @Override
    protected void callOnObjectNotChanged() {
        if (certificateGroupApiChecker.isApiAccessible(true)) {
            objectExistCallback.onObjectTheSame(serverCertificateGroup, passedCertificateGroup);
        }
    }

    @Override
    protected void callOnObjectRemoved() {
        if (certificateGroupApiChecker.isApiAccessible(true)) {
            objectExistCallback.onObjectIsRemoved(passedCertificateGroup);
        }
    }
}
