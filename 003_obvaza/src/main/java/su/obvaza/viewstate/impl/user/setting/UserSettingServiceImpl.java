/*
 * A session-scoped bean that loads the logged-in user's settings through the loyalty settings API
 * and keeps them in a short-lived in-memory cache. The user is fixed once, at construction, from
 * the session, so every read uses that user's uid. Reads try the cache first and fall back to the
 * API. Saves write to the API and then refresh the cache, so the next read returns the saved
 * object.
 */
package su.obvaza.viewstate.impl.user.setting;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.IUserSettingsApi;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.UserSettings;
import su.obvaza.viewstate.impl.SessionService;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION)
public class UserSettingServiceImpl implements UserSettingService {
    private static final String USER_SETTING = "USER_SETTING";

    /**
     * A single-entry cache under a fixed key. The entry expires ten seconds after it is written,
     * so a read after that fetches from the API again.
     */
    private final Cache<String, UserSettings> cache = CacheBuilder.newBuilder()
                    .expireAfterWrite(10, TimeUnit.SECONDS)
                    .<String, UserSettings>build();
    private final IUserSettingsApi iUserSettingsApi;
    private final LoyaltyUser loyaltyUser;

    public UserSettingServiceImpl(IUserSettingsApi iUserSettingsApi) {
        this.iUserSettingsApi = iUserSettingsApi;
        this.loyaltyUser = SessionService.getUser();
    }

    @Override
    public UserSettings getCurrentUserSettings() {
        UserSettings userSettings = cache.getIfPresent(USER_SETTING);
        if (userSettings == null) {
            userSettings = iUserSettingsApi.getByUserId(loyaltyUser.getUid());
            // A null result is not cached, so a user with no settings causes an API call on every
            // read.
            if (userSettings != null) {
                cache.put(USER_SETTING, userSettings);
            }
        }
        return userSettings;
    }

    @Override
    public void save(UserSettings userSettings) {
        iUserSettingsApi.save(userSettings);
        // The cache is updated only after the API call returns; if save throws, the previous
        // cached copy remains.
        cache.put(USER_SETTING, userSettings);
    }
}
