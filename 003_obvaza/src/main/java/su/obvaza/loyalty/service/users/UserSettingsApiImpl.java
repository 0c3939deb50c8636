package su.obvaza.loyalty.service.users;

import java.util.Arrays;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IUserSettingsApi;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.UserSettings;

/**
 * Настройки таблицы акций каждого пользователя (коллекция "userSettings").
 * Пользователь без сохранённых настроек видит колонки название, даты начала и окончания, статус,
 * и акции в статусах, которые ставит кнопка "Сбросить" фильтра: активные, черновики, на подтверждении.
 */
@Service
public class UserSettingsApiImpl implements IUserSettingsApi {

    private static final String[] DEFAULT_COLUMNS = {"name", "begin", "end", "state"};
    private static final CampaignState[] DEFAULT_STATES = {CampaignState.ACTIVE, CampaignState.DRAFT, CampaignState.TO_CONFIRM};
    /** ширина колонки по умолчанию */
    private static final Integer DEFAULT_WIDTH = -1;

    private final MongoTemplate mongoTemplate;

    public UserSettingsApiImpl(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    @Override
    public UserSettings getByUserId(String userId) {
        UserSettings userSettings = mongoTemplate.findById(userId, UserSettings.class);
        if (userSettings == null) {
            userSettings = new UserSettings();
            userSettings.setUserId(userId);
            for (String column : DEFAULT_COLUMNS) {
                userSettings.getCampaignTableColumns().put(column, DEFAULT_WIDTH);
            }
            userSettings.getFilterTableStatus().addAll(Arrays.asList(DEFAULT_STATES));
        }
        return userSettings;
    }

    @Override
    public void save(UserSettings userSettings) {
        mongoTemplate.save(userSettings);
    }
}
