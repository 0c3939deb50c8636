package su.obvaza.stubs.statistics;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the statistics servers: the ClickHouse statistics REST service ({@code IClickhouseRestApi}),
 * computing from the sales recorded in sales.json, and the statistics UI login ({@code IStatisticsUiApi}),
 * with the accounts of ui-accounts.json.
 */
@Configuration
public class StatisticsStandIn {

    @Bean
    public ClickhouseStatistics clickhouseRestApi() {
        return new ClickhouseStatistics(StatisticsStandIn.class.getResourceAsStream("sales.json"));
    }

    @Bean
    public StatisticsUi statisticsUiApi() {
        return new StatisticsUi(StatisticsStandIn.class.getResourceAsStream("ui-accounts.json"));
    }
}
