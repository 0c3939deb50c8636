package su.obvaza.stubs.statistics;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.IStatisticsUiApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.discountcampaignstatistics.DiscountCampaignStatistics;
import su.obvaza.loyalty.statistics.ui.dto.UserCredentials;

/**
 * Stand-in for the statistics UI ({@link IStatisticsUiApi}): its login checks the credentials against the accounts of
 * its data file and issues an access token; its page discount_statistic (served by {@link StatisticsStandIn}) shows a
 * discount campaign's figures for a period, computed by the ClickHouse stand-in, to the holders of an issued token.
 */
public class StatisticsUi implements IStatisticsUiApi {
    private static final Logger log = LoggerFactory.getLogger(StatisticsUi.class);

    private final List<Account> accounts;

    private final ClickhouseStatistics clickhouse;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public StatisticsUi(InputStream data, ClickhouseStatistics clickhouse) {
        try (InputStream in = data) {
            accounts = new ObjectMapper().readValue(in, AccountsData.class).getAccounts();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.clickhouse = clickhouse;
    }

    /**
     * @return a new access token
     * @throws ClientException when the user name or the password is wrong
     */
    @Override
    public String login(UserCredentials credentials) {
        boolean known = accounts.stream().anyMatch(account -> account.getUsername().equals(credentials.getUsername())
                && account.getPassword().equals(credentials.getPassword()));
        if (!known) {
            log.warn("Statistics UI login refused for {}", credentials.getUsername());
            throw new ClientException("Неверное имя пользователя или пароль");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /**
     * The page discount_statistic?accessToken=&discCode=&discName=&shopIds=&startDate=&endDate= (dates yyyy-MM-dd).
     *
     * @return the page; null (refused) when the access token was not issued by {@link #login}
     */
    public String page(URI request) {
        Map<String, String> parameters = parameters(request.getRawQuery());
        if (!tokens.contains(String.valueOf(parameters.get("accessToken")))) {
            return null;
        }
        String startDate = parameters.get("startDate");
        String endDate = parameters.get("endDate");
        DiscountCampaignStatistics statistics = clickhouse.getDiscountCampaignStatistics(parameters.get("discCode"),
                startDate == null ? null : LocalDate.parse(startDate), endDate == null ? null : LocalDate.parse(endDate));
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Статистика акции</title></head><body>"
                + "<h3>" + StringEscapeUtils.escapeHtml4(parameters.get("discName")) + " (код "
                + StringEscapeUtils.escapeHtml4(parameters.get("discCode")) + ")</h3>"
                + "<p>Период: " + startDate + " - " + endDate + "</p><table>"
                + row("Всего чеков", statistics.getDocumentAmount())
                + row("Среднее кол-во чеков в день", statistics.getAverageDocumentAmount())
                + row("Средний чек, руб", statistics.getAverageDocumentSum())
                + row("Доля чеков, %", statistics.getDocumentSharePercent())
                + row("Всего сумма скидки, руб", statistics.getTotalDiscountSum())
                + row("Средняя сумма скидки на чек, руб", statistics.getDocumentDiscountSum())
                + "</table></body></html>";
    }

    private static String row(String name, Object value) {
        return "<tr><td>" + name + "</td><td>" + value + "</td></tr>";
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String parameter : query.split("&")) {
                String[] nameValue = parameter.split("=", 2);
                try {
                    parameters.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return parameters;
    }

    @Data
    private static class AccountsData {
        private List<Account> accounts;
    }

    @Data
    private static class Account {
        private String username;
        private String password;
    }
}
