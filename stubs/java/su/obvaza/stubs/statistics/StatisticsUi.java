package su.obvaza.stubs.statistics;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.IStatisticsUiApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.statistics.ui.dto.UserCredentials;

/**
 * Stand-in for the statistics UI's login ({@link IStatisticsUiApi}): checks the credentials against the accounts of
 * its data file and issues an access token for the embedded statistics page.
 */
public class StatisticsUi implements IStatisticsUiApi {
    private static final Logger log = LoggerFactory.getLogger(StatisticsUi.class);

    private final List<Account> accounts;

    public StatisticsUi(InputStream data) {
        try (InputStream in = data) {
            accounts = new ObjectMapper().readValue(in, AccountsData.class).getAccounts();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
        return UUID.randomUUID().toString();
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
