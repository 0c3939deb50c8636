/*
 * Logback filter that refills the thread's MDC with the current session's user name and session id
 * for each logging event, without accepting or rejecting it.
 */
package su.obvaza.loyalty.utils;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import org.slf4j.MDC;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.SessionService;

/**
 * Для аппендера, подставляет в логи имя пользователя и сессию.
 */
public class LogSessionIdFilter extends Filter<ILoggingEvent> {
    @Override
    public FilterReply decide(ILoggingEvent event) {
        // Clearing first keeps an earlier event's user name from lingering on this thread when no
        // user is present now.
        MDC.clear();
        LoyaltyUser loyaltyUser = SessionService.getUserStatic();
        if (loyaltyUser != null) {
            MDC.put("userName", loyaltyUser.getUserName());
        }
        MDC.put("sessionId", SessionService.getSessionId());
        // NEUTRAL never drops events and leaves the decision to later filters.
        return FilterReply.NEUTRAL;
    }
}
