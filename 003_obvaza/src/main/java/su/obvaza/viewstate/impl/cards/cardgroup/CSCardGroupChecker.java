/*
 * Request-scoped card group implementation of the CSObjectChecker hooks. It holds three copies of
 * a group: the one the user wants to save, the one taken before the form was committed, and one
 * fetched fresh from the cash server. storeServerObject loads the server copy by the id of the
 * passed group. The comparison maps the server and cached copies to VOCardGroup and compares
 * those, and the three call-on methods report the outcome to the ObjectExistCallback. The setters
 * must run first, since the fetch and the callbacks read the passed group and the callback fields.
 */
package su.obvaza.viewstate.impl.cards.cardgroup;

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
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class CSCardGroupChecker extends CSObjectChecker {

    @Autowired @Lazy private ICampaignDataApi restCampaignDataApi;
    @Autowired @Lazy private CardGroupApiChecker cardGroupApiChecker;
    @Autowired @Lazy private DozerBeanMapper dozerBeanMapper;
    @Autowired private SessionService sessionService;

    /**
     * Passed is the group to be written, cached is its state before the form commit, and server is
     * filled by storeServerObject. Each stays null until its setter or the fetch sets it.
     */
    private CardGroup passedCardGroup;
    private CardGroup cachedCardGroup;
    private CardGroup serverCardGroup;
    private ObjectExistCallback objectExistCallback;


    /**
     * The casts are unchecked, so passing anything other than a CardGroup throws
     * ClassCastException here, not later.
     */
    @Override protected void setObjectToUpload(Object object) { this.passedCardGroup = (CardGroup) object; }
    @Override protected void setObjectBeforeFormCommit(Object object) { this.cachedCardGroup = (CardGroup) object; }
    @Override protected void setObjectExistCallback(ObjectExistCallback objectExistCallback) {
        this.objectExistCallback = objectExistCallback;
    }

    @Override protected boolean isPassedArgumentIsNull() { return passedCardGroup == null; }
    @Override protected String getNullArgumentExceptionLogMessage() { return "Passed card group object must not be null"; }
    @Override protected String getNullArgumentExceptionTextMessage() { return "Группа карт не существует на сервере."; }
    /**
     * The removed and altered messages both ask the user whether to write their own version to the
     * server again.
     */
    @Override protected String getObjectRemovedOnCashServerMessage() { return "Группа карт удалена на сервере во время редактирования. Записать вашу версию на сервере заново?"; }
    @Override protected String getObjectAlteredOnCashServerMessage() { return "Группа карт изменена на сервере во время редактирования. Записать вашу версию на сервере заново?"; }

    /**
     * Store current cash server state of card group object
     * @throws RuntimeException if getCardGroup(id) returned error.
     */
    @Override
    protected void storeServerObject() {
        // When the API check fails this throws at once, and serverCardGroup is not overwritten.
        if (!cardGroupApiChecker.isApiAccessible(true)) {
            throw new RuntimeException("Unable to access cash server.");
        }

        LoyaltyUser loyaltyUser = sessionService.getUser();
        try {
            // The id is converted to a String for the REST call, and passedCardGroup must already
            // be set or this throws NullPointerException. A null result is stored as is, and
            // isServerObjectIsNull later reports it.
            this.serverCardGroup = restCampaignDataApi.getCardGroup(loyaltyUser, String.valueOf(passedCardGroup.getIdcardgroup()));
        } catch (ServiceLoyaltyException e) {
            // The user is notified, then the checked ServiceLoyaltyException is converted into an
            // unchecked RuntimeException.
            Notification.show("Возникла ошибка при получении группы карт с сервера");
            throw new RuntimeException("Unable to get cs card group");
        }
    }

    /**
     * Returns true if object is null
     * @return true if object is null
     */
    @Override
    protected boolean isServerObjectIsNull() {
        boolean isServerCardGroupNull = (this.serverCardGroup == null);

        return isServerCardGroupNull;
    }

    /**
     * Compare two objects
     * @return result of comparison
     */
    @Override
    protected boolean doesServerObjectEqualToCachedObject() {
        // Both domain objects are mapped to VOCardGroup, so equality is judged by
        // VOCardGroup.equals rather than by CardGroup's own.
        VOCardGroup c1 = dozerBeanMapper.map(serverCardGroup, VOCardGroup.class);
        VOCardGroup c2 = dozerBeanMapper.map(cachedCardGroup, VOCardGroup.class);

        // Two nulls count as equal, and exactly one null counts as different.
        if ((c1 == null) && (c2 == null))
            return true;
        if ((c1 == null) || (c2 == null))
            return false;

        return c1.equals(c2);
    }

    /**
     * Called when objects are not equaled. Server side object changed
     */
    @Override
    protected void callOnObjectChanged() {
        // Each callback method repeats the accessibility check and returns quietly when it fails,
        // so the callback is then never told the outcome.
        if (!cardGroupApiChecker.isApiAccessible(true))
            return;

        // The server copy is passed first and the object to save second, which is the order
        // ObjectExistCallback declares.
        this.objectExistCallback.onObjectIsChanged(this.serverCardGroup, this.passedCardGroup);
    }

    /**
     * Called when objects are equaled. Server side object unchanged
     */
    @Override
    protected void callOnObjectNotChanged() {
        if (!cardGroupApiChecker.isApiAccessible(true))
            return;

        this.objectExistCallback.onObjectTheSame(this.serverCardGroup, this.passedCardGroup);
    }

    /**
     * Called when server side object is removed
     */
    @Override
    protected void callOnObjectRemoved() {
        if (!cardGroupApiChecker.isApiAccessible(true))
            return;

        // Only the group to save is passed, because in this case there is no server copy.
        this.objectExistCallback.onObjectIsRemoved(this.passedCardGroup);
    }
}
