/*
 * Template for probing whether the current session user can reach a remote API. Subclasses make
 * the call in checkApi and supply the failure text in getErrorMessage. isApiAccessible runs the
 * probe and turns the two caught exception types into a false result, optionally showing an error
 * notification.
 */
package su.obvaza.viewstate.impl.cards;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.SessionService;

/**
 * Check that LM can access a certain API.
 *
 */
public abstract class RestApiChecker {

    private static final Logger log = LoggerFactory.getLogger(RestApiChecker.class);

    protected abstract void checkApi(LoyaltyUser loyaltyUser) throws HttpClientErrorException, ServiceLoyaltyException;

    protected abstract String getErrorMessage();

    /**
     * @param showErrorMessage pops up error message if some errors occur.
     *
     * @return true, if API is accessible, false otherwise.
     */
    public boolean isApiAccessible(boolean showErrorMessage) {
        // Notifications need a Vaadin UI bound to the calling thread; without one the check still
        // runs but no message can appear.
        if (UI.getCurrent() == null) {
            log.warn("Method was invoked by different UI thread. Notification.show() doesn't work.");
        }

        log.debug("Going to check if api is accessible.");

        try {
            LoyaltyUser user = SessionService.getUser();

            checkApi(user);

            return true;
        } catch (ServiceLoyaltyException | HttpClientErrorException ex) {
            // Only ServiceLoyaltyException and HttpClientErrorException lead here; any other
            // runtime exception from the session lookup or checkApi propagates to the caller.
            if (showErrorMessage && UI.getCurrent() != null) {
                Notification.show("", getErrorMessage(), Notification.Type.ERROR_MESSAGE);
            }
            return false;
        }
    }
}
