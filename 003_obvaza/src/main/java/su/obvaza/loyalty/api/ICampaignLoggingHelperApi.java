/*
 * Logs a plain message, with the user supplied by a UserResolver.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.models.UserResolver;

public interface ICampaignLoggingHelperApi {
    void logSimpleMessage(String message, UserResolver userResolver);
}
