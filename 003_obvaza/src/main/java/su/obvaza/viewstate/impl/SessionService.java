/*
 * Tracks authenticated Vaadin sessions. login authorizes through the campaign data API, stores the
 * user as a session attribute, records the session in a set and keeps the X-Real-IP header per
 * session when present. The static getters read that attribute back. closeSession releases the
 * user's campaign locks, clears the attribute, optionally shows a message on every UI of the
 * session, and closes it. logout and logoutAll use closeSession and also drop the session from the
 * tracking set and the IP map. Changes to the set happen under this instance's monitor; the IP map
 * is a concurrent map.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.ServerException;
import su.obvaza.loyalty.api.models.LoyaltyUser;

@Service
public class SessionService {

    /**
     * Result of login; OK is returned only after authorize yields a non-null user.
     */
    public enum AuthStatus {
        OK,
        USER_NOT_FOUND,
        WRONG_PASSWORD,
        SERVER_ERROR,
        CLIENT_ERROR,
        ERROR
    }

    private final static Logger log = LoggerFactory.getLogger(SessionService.class);

    /**
     * Returns null when no Vaadin session is current, e.g. on a thread outside request handling.
     */
    public static LoyaltyUser getUserStatic() {
        if (VaadinSession.getCurrent()!= null) {
            return (LoyaltyUser) VaadinSession.getCurrent().getAttribute(SESSION_USER_ID);
        } else return null;
    }

    /**
     * The class name prefix keeps the key apart from other attributes in the same session.
     */
    private static final String SESSION_USER_ID = SessionService.class.getName() + ".userid";

    @Autowired
    @Lazy
    private ICampaignDataApi campaignDataApi;

    @Autowired
    private ICampaignLockApi campaignLockApi;

    /**
     * A plain HashSet, so every read or write goes through synchronized(this) or a synchronized
     * method.
     */
    private Set<VaadinSession> vaadinSessions = new HashSet<>();

    /**
     * Holds only sessions whose login request carried the X-Real-IP header.
     */
    private ConcurrentMap<VaadinSession, String> realIpsBySessions = new ConcurrentHashMap<>();

    public static String getSessionId() {
        if (VaadinSession.getCurrent()!= null) {
            return VaadinSession.getCurrent().getSession().getId();
        } else return null;
    }

    public AuthStatus login(String login, String password) {
        // Null or empty login returns USER_NOT_FOUND without calling the API.
        if (StringUtils.isEmpty(login)) {
            log.debug("Tring to login with empty username is detected");
            return AuthStatus.USER_NOT_FOUND;
        }

        LoyaltyUser loyaltyUserData;
        try {
            loyaltyUserData = campaignDataApi.authorize(login, password);
        } catch (ServerException e) {
            log.warn("", e);
            return AuthStatus.SERVER_ERROR;
        } catch (ClientException e) {
            log.warn("", e);
            return AuthStatus.CLIENT_ERROR;
        } catch(Exception e) {
            log.warn("Unknown error", e);
            return AuthStatus.ERROR;
        }

        // A null answer from authorize is reported as an unknown user.
        if(loyaltyUserData == null) {
            log.warn("Rest user answer = null with user name {}", login);
            return AuthStatus.USER_NOT_FOUND;
        }

        VaadinSession session = VaadinSession.getCurrent();
        VaadinRequest request = VaadinService.getCurrentRequest();
        String forwardedIp = request.getHeader("X-Real-IP");

        if(forwardedIp != null) {
            realIpsBySessions.put(session, forwardedIp);
        }
        session.setAttribute(SESSION_USER_ID, loyaltyUserData);
        // Also puts the user name on the underlying HTTP session, where code outside Vaadin can
        // read it.
        session.getSession().setAttribute("userName", loyaltyUserData.getUserName());
        // Only the set needs the lock; the map is concurrent.
        synchronized (this) {
            vaadinSessions.add(session);
        }
        return AuthStatus.OK;
    }

    public static LoyaltyUser getUser() {
        VaadinSession session = VaadinSession.getCurrent();
        LoyaltyUser user = null;
        if(session != null) {
            user = (LoyaltyUser) session.getAttribute(SESSION_USER_ID);
        }
        return user;
    }

    /**
     * Unlike getUser(), this does not check for a null session.
     */
    public static LoyaltyUser getUser(VaadinSession session) {
        return (LoyaltyUser) session.getAttribute(SESSION_USER_ID);
    }

    /**
     * Returns a copy, so callers can iterate while logins and logouts change the set.
     */
    public synchronized List<VaadinSession> getVaadinSessionList() {
        return new ArrayList<>(vaadinSessions);
    }

    public synchronized Map<VaadinSession, String> getRealIpsBySessions() {
        return new HashMap<>(realIpsBySessions);
    }

    public boolean isAuthenticated() {
        return VaadinSession.getCurrent().getAttribute(SESSION_USER_ID) != null;
    }

    /**
     * Passing an empty message means closeSession shows no notification. MDC.clear affects only
     * the calling thread's logging context.
     */
    public synchronized void logout(VaadinSession session) {
        closeSession(session, "");
        vaadinSessions.remove(session);
        realIpsBySessions.remove(session);
        MDC.clear();
    }

    public synchronized void closeSession(VaadinSession session, String message) {
        LoyaltyUser user = getUser(session);
        log.info("Logout user: {} ", user);
        // Locks are released only when a user is still attached, so a second close of the same
        // session finds null and skips the unlock.
        if (Objects.nonNull(getUser(session))) campaignLockApi.unlockCampaignByUser(user.getUid());
        session.setAttribute(SESSION_USER_ID, null);

        // The message is shown only for an open session and a non-empty message. session.access
        // and each UI's access run the notification under the proper locks.
        if (session.getState() == VaadinSession.State.OPEN && StringUtils.isNotEmpty(message)) {
            session.access(() ->
                    session.getUIs().forEach(components ->
                            components.access(() ->
                                    Notification.show(message, Notification.Type.ERROR_MESSAGE))));
        }
        session.close();
    }

    public synchronized void logoutAll(String message) {
        log.info("Logout all users ");
        // Removing through the iterator avoids ConcurrentModificationException. The monitor keeps
        // login from adding sessions during the loop.
        for (Iterator<VaadinSession> vaadinSessionIterator=vaadinSessions.iterator(); vaadinSessionIterator.hasNext(); ) {
            closeSession(vaadinSessionIterator.next(), message);
            vaadinSessionIterator.remove();
        }

        // Clears every stored IP, including entries whose session was never in the set.
        realIpsBySessions.clear();
        MDC.clear();
    }
}
