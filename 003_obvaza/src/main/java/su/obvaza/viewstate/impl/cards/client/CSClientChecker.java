/*
 * Checks a client being edited against the copy currently held on the cash server, as the
 * client-specific part of CSObjectChecker. The setters store the client passed for upload, the
 * client cached before the form commit and the callback to notify. storeServerObject fetches the
 * server copy by the passed client's id. The comparison maps both the server and cached clients to
 * VOClient before checking equality. The three call hooks then report a changed, unchanged or
 * removed client, always sending the passed client and, where it exists, the server copy.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.ui.Notification;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

/**
 * Request scope gives each HTTP request its own instance, so the three client fields never carry
 * over between requests.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class CSClientChecker extends CSObjectChecker {

    @Autowired
    @Lazy
    private ICampaignDataApi restCampaignDataApi;

    @Autowired
    @Lazy
    private ClientApiChecker clientApiChecker;

    @Autowired
    @Lazy
    private DozerBeanMapper dozerBeanMapper;

    @Autowired
    private SessionService sessionService;

    /**
     * Client supplied for upload; its id is the key used to fetch the server copy.
     */
    private Client passedClient;
    /**
     * Snapshot taken before the form commit, used as the baseline the server copy is compared
     * against.
     */
    private Client cachedClient;
    /**
     * Stays null until storeServerObject succeeds; a null result from the API means the client is
     * absent on the server.
     */
    private Client serverClient;

    private ObjectExistCallback objectExistCallback;

    @Override
    protected void setObjectToUpload(Object object) {
        passedClient = (Client) object;
    }

    @Override
    protected void setObjectBeforeFormCommit(Object object) {
        cachedClient = (Client) object;
    }

    @Override
    protected void setObjectExistCallback(ObjectExistCallback objectExistCallback) {
        this.objectExistCallback = objectExistCallback;
    }

    @Override
    protected boolean isPassedArgumentIsNull() {
        return passedClient == null;
    }

    @Override
    protected String getNullArgumentExceptionLogMessage() {
        return "Passed client object must not be null";
    }

    @Override
    protected String getNullArgumentExceptionTextMessage() {
        return "Клиент не существует на сервере.";
    }

    @Override
    protected String getObjectRemovedOnCashServerMessage() {
        return "Клиент удален на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected String getObjectAlteredOnCashServerMessage() {
        return "Клиент изменен на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected void storeServerObject() {
        /** Fetch the current server copy of the passed client by its id */
        if (clientApiChecker.isApiAccessible(true)) {
            LoyaltyUser loyaltyUser = SessionService.getUser();
            try {
                // The numeric id is sent as its decimal string, e.g. 42 becomes "42".
                serverClient = restCampaignDataApi.getClient(loyaltyUser, String.valueOf(passedClient.getIdclient()));
            } catch (ServiceLoyaltyException exception) {
                // The user sees the notification before the exception aborts the check.
                Notification.show("Возникла ошибка при получении клиента с сервера");
                throw new RuntimeException("Unable to get cs client (card owner)");
            }
        } else {
            throw new RuntimeException("Unable to access cash server.");
        }
    }

    @Override
    protected boolean isServerObjectIsNull() {
        return serverClient == null;
    }

    @Override
    protected boolean doesServerObjectEqualToCachedObject() {

        // Both clients are compared through VOClient, so only fields that survive the Dozer
        // mapping count toward equality.
        VOClient serverVOClient = dozerBeanMapper.map(serverClient, VOClient.class);
        VOClient cachedVOClient = dozerBeanMapper.map(cachedClient, VOClient.class);

        // Both null counts as equal; exactly one null counts as unequal, e.g. server present and
        // cached null gives false.
        return serverVOClient == null ? cachedVOClient == null : (cachedVOClient != null && serverVOClient.equals(cachedVOClient));

    }

    @Override
    protected void callOnObjectChanged() {
        // When the API is unreachable, the callback is skipped silently; the same holds for the
        // other two hooks.
        if (clientApiChecker.isApiAccessible(true)) {
            objectExistCallback.onObjectIsChanged(serverClient, passedClient);
        }
    }

    @Override
    protected void callOnObjectNotChanged() {
        if (clientApiChecker.isApiAccessible(true)) {
            objectExistCallback.onObjectTheSame(serverClient, passedClient);
        }
    }

    @Override
    protected void callOnObjectRemoved() {
        if (clientApiChecker.isApiAccessible(true)) {
            // Only the passed client is sent, since no server copy exists.
            objectExistCallback.onObjectIsRemoved(passedClient);
        }
    }
}
