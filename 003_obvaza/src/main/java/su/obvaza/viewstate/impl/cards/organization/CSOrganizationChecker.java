/*
 * Supplies the organization-specific hooks for a request-scoped CSObjectChecker. It keeps three
 * snapshots: the organization passed for upload, the one cached before form commit, and the one
 * fetched from the cash server. storeServerObject fetches by the passed organization's code. The
 * comparison maps the server and cached objects to VOOrganization and uses equals. The result
 * hooks report changed, same or removed to the registered ObjectExistCallback. Both the setters
 * and the callback must be supplied before the fetch and the result hooks run, because those read
 * the fields directly.
 */
package su.obvaza.viewstate.impl.cards.organization;

import com.vaadin.ui.Notification;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupApiChecker;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class CSOrganizationChecker extends CSObjectChecker {

    private static final Logger log = LoggerFactory.getLogger(CSOrganizationChecker.class);

    /**
     * The user's version, to be written; its code is the key for the server fetch.
     */
    private Organization passedOrganization;
    /**
     * The version captured before the form commit, compared against the server copy to detect
     * concurrent edits.
     */
    private Organization cachedOrganization;
    /**
     * The copy read back in storeServerObject; null here means the organization no longer exists
     * on the server.
     */
    private Organization serverOrganization;

    private ObjectExistCallback objectExistCallback;
    @Lazy
    private ICampaignDataApi restCampaignDataApi;
    @Lazy
    private CardGroupApiChecker cardGroupApiChecker;
    @Lazy
    private DozerBeanMapper dozerBeanMapper;
    @Lazy
    private SessionService sessionService;

    @Autowired
    public CSOrganizationChecker(ICampaignDataApi restCampaignDataApi,
                                 CardGroupApiChecker cardGroupApiChecker,
                                 DozerBeanMapper dozerBeanMapper,
                                 SessionService sessionService) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.cardGroupApiChecker = cardGroupApiChecker;
        this.dozerBeanMapper = dozerBeanMapper;
        this.sessionService = sessionService;
    }

    @Override
    protected void setObjectToUpload(Object object) {
        passedOrganization = (Organization) object;
    }

    @Override
    protected void setObjectBeforeFormCommit(Object object) {
        cachedOrganization = (Organization) object;
    }

    @Override
    protected void setObjectExistCallback(ObjectExistCallback objectExistCallback) {
        this.objectExistCallback = objectExistCallback;
    }

    @Override
    protected boolean isPassedArgumentIsNull() {
        return passedOrganization == null;
    }

    @Override
    protected String getNullArgumentExceptionLogMessage() {
        return "Passed organization object must not be null";
    }

    @Override
    protected String getNullArgumentExceptionTextMessage() {
        return "Организация не существует на сервере.";
    }

    @Override
    protected String getObjectRemovedOnCashServerMessage() {
        return "Организация удалена на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected String getObjectAlteredOnCashServerMessage() {
        return "Организация изменена на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected void storeServerObject() {
        // When the API is not accessible, the method throws at once instead of leaving
        // serverOrganization unchanged.
        if (cardGroupApiChecker.isApiAccessible(true)) {
            LoyaltyUser loyaltyUser = SessionService.getUser();
            try {
                // passedOrganization must be non-null here, since its code is read without a
                // check.
                serverOrganization =  restCampaignDataApi.getOrganization(loyaltyUser, passedOrganization.getCode());
            } catch (ServiceLoyaltyException e) {
                // The service exception is logged at debug level only, and the RuntimeException
                // thrown below carries no cause.
                log.debug("", e);
                Notification.show("Возникла ошибка при получении организации с сервера");
                throw new RuntimeException("Unable to get cs organization");
            }
        } else {
            throw new RuntimeException("Unable to access cash server.");
        }
    }

    @Override
    protected boolean isServerObjectIsNull() {
        return serverOrganization == null;
    }

    @Override
    protected boolean doesServerObjectEqualToCachedObject() {
        // The comparison is done on the VOOrganization form, so equality follows
        // VOOrganization.equals rather than Organization.
        VOOrganization o1 = dozerBeanMapper.map(serverOrganization, VOOrganization.class);
        VOOrganization o2 = dozerBeanMapper.map(cachedOrganization, VOOrganization.class);

        // If both are null they are equal; if only one is null they differ. Only two non-null
        // objects reach equals.
        if (o1 == null) {
            if (o2 == null) {
                return true;
            } else {
                return false;
            }
        }
        if (o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }

    @Override
    protected void callOnObjectChanged() {
        // If the API is not accessible, the callback is skipped without any notice. The same holds
        // for the other two result hooks.
        if (cardGroupApiChecker.isApiAccessible(true)) {
            objectExistCallback.onObjectIsChanged(serverOrganization, passedOrganization);
        }

    }

    @Override
    protected void callOnObjectNotChanged() {
        if (cardGroupApiChecker.isApiAccessible(true)) {
            objectExistCallback.onObjectTheSame(serverOrganization, passedOrganization);
        }
    }

    @Override
    protected void callOnObjectRemoved() {
        if (cardGroupApiChecker.isApiAccessible(true)) {
            // Only the passed organization is given, because there is no server copy when it has
            // been removed.
            objectExistCallback.onObjectIsRemoved(passedOrganization);
        }
    }

}
