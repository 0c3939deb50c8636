/*
 * Loads UserSettings by user id and saves a UserSettings object back.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.models.UserSettings;

public interface IUserSettingsApi {
    UserSettings getByUserId(String userId);

    void save(UserSettings userSettings);
}
