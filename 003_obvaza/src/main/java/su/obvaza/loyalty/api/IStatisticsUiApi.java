package su.obvaza.loyalty.api;

import su.obvaza.loyalty.statistics.ui.dto.UserCredentials;

public interface IStatisticsUiApi {
    /**
     * @return токен доступа к UI статистики
     */
    String login(UserCredentials credentials);
}
