/*
 * Request-scoped checker that compares a card being saved with the current copy on the cash
 * server, serving the CSObjectChecker base through its overrides. State arrives through three
 * setters and lasts only for one request. storeServerObject fetches the server card by the passed
 * card's id, and the comparison maps the server and cached cards to VOCard. Each callOn method
 * checks card API access again and returns silently when the API is unreachable; otherwise it
 * hands the cards to the callback, which must already be set.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.ui.Notification;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.vo.VOCard;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class CSCardChecker extends CSObjectChecker {


    @Autowired
    private ICardDataApi cardDataApi;

    @Autowired
    @Lazy
    private CardApiChecker cardApiChecker;

    @Autowired
    @Lazy
    private DozerBeanMapper dozerBeanMapper;

    @Autowired
    private SessionService sessionService;

    /**
     * The card being written; its id selects which server card storeServerObject fetches.
     */
    private Card passedCard;

    /**
     * Snapshot taken before the form commit; it is compared with the server copy to detect changes
     * made on the server during editing.
     */
    private Card cachedCard;

    /**
     * Null until storeServerObject runs, and null afterwards if getCard returned null, which
     * isServerObjectIsNull reports.
     */
    private Card serverCard;

    private ObjectExistCallback objectExistCallback;

    @Override
    protected void setObjectToUpload(Object object) {
        this.passedCard = (Card) object;
    }

    @Override
    protected void setObjectBeforeFormCommit(Object object) {
        this.cachedCard = (Card) object;
    }

    @Override
    protected void setObjectExistCallback(ObjectExistCallback objectExistCallback) {
        this.objectExistCallback = objectExistCallback;
    }

    @Override
    protected boolean isPassedArgumentIsNull() {
        return passedCard == null;
    }

    @Override
    protected String getNullArgumentExceptionLogMessage() {
        return "Passed card object must not be null";
    }

    @Override
    protected String getNullArgumentExceptionTextMessage() {
        return "Карта не существует на сервере.";
    }

    @Override
    protected String getObjectRemovedOnCashServerMessage() {
        return "Карта удалена на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected String getObjectAlteredOnCashServerMessage() {
        return "Карта изменена на сервере во время редактирования. Записать вашу версию на сервере заново?";
    }

    @Override
    protected void storeServerObject() {
        // Fails fast with an unchecked exception when the card API is unreachable, before any
        // fetch is tried.
        if (!cardApiChecker.isApiAccessible(true))
            throw new RuntimeException("Unable to access cash server.");
        final LoyaltyUser loyaltyUser = SessionService.getUser();
        try {
            // Requires passedCard to be set; the session user from the static
            // SessionService.getUser is passed along with the card id.
            serverCard = cardDataApi.getCard(loyaltyUser, passedCard.getIdcard());
        } catch (ServiceLoyaltyException e) {
            // The user sees a notification, and then the RuntimeException, which carries no cause,
            // aborts the check.
            Notification.show("Возникла ошибка при получении карты с сервера");
            throw new RuntimeException("Unable to get cs card");
        }
    }

    @Override
    protected boolean isServerObjectIsNull() {
        return serverCard == null;
    }

    @Override
    protected boolean doesServerObjectEqualToCachedObject() {
        // Only what VOCard.equals covers decides whether the server copy changed; both null counts
        // as equal, and exactly one null counts as different.
        final VOCard c1 = dozerBeanMapper.map(serverCard, VOCard.class);
        final VOCard c2 = dozerBeanMapper.map(cachedCard, VOCard.class);
        if (c1 == null)
            if (c2 == null)
                return true;
            else
                return false;

        if (c2 == null)
            return false;

        return c1.equals(c2);
    }

    @Override
    protected void callOnObjectChanged() {
        // Is card API accessible on Cash Server
        if (!cardApiChecker.isApiAccessible(true))
            return;

        // The server card is passed first and the user's card second. Unlike storeServerObject,
        // lost access here skips the callback without an exception.
        objectExistCallback.onObjectIsChanged(serverCard, passedCard);
    }

    @Override
    protected void callOnObjectNotChanged() {
        // Is card API accessible on Cash Server
        if (!cardApiChecker.isApiAccessible(true))
            return;

        objectExistCallback.onObjectTheSame(serverCard, passedCard);
    }

    @Override
    protected void callOnObjectRemoved() {
        // Is card API accessible on Cash Server
        if (!cardApiChecker.isApiAccessible(true))
            return;

        objectExistCallback.onObjectIsRemoved(passedCard);
    }
}
