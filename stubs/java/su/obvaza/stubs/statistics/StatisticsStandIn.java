package su.obvaza.stubs.statistics;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import su.obvaza.stubs.web.PageServer;

/**
 * Stand-in for the statistics servers: the ClickHouse statistics REST service ({@code IClickhouseRestApi}),
 * computing from the sales recorded in sales.json, and the statistics UI ({@code IStatisticsUiApi}), with the
 * accounts of ui-accounts.json, whose page is served on this machine at the address of the setting statistic.ui.url.
 */
@Configuration
public class StatisticsStandIn {

    @Bean
    public ClickhouseStatistics clickhouseRestApi() {
        return new ClickhouseStatistics(StatisticsStandIn.class.getResourceAsStream("sales.json"));
    }

    @Bean
    public StatisticsUi statisticsUiApi(ClickhouseStatistics clickhouseRestApi) {
        return new StatisticsUi(StatisticsStandIn.class.getResourceAsStream("ui-accounts.json"), clickhouseRestApi);
    }

    @Bean
    public PageServer statisticsUiPages(StatisticsUi statisticsUi,
            @Value("${statistic.ui.url:http://localhost:48082/loyalty/discount-statistics/}") String url) {
        URI address = URI.create(url);
        return new PageServer(address.getPort(), address.getPath(), statisticsUi::page);
    }
}
