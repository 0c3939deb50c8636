/*
 * Declares reading the current user's settings and saving changed settings.
 */
package su.obvaza.viewstate.impl.user.setting;

import su.obvaza.loyalty.api.models.UserSettings;

public interface UserSettingService {
    UserSettings getCurrentUserSettings();

    void save(UserSettings userSettings);
}
