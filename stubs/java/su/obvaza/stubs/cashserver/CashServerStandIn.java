package su.obvaza.stubs.cashserver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the cash server ("кассовый сервер"): users and their rights, cards, clients, card groups,
 * organizations, certificate groups, products and product groups, shop labels, shops, cash desks, currencies,
 * card verification rules and the catalogs unloaded to it. One in-memory state, seeded at start from
 * {@code cash-server.json}, behind the beans of each REST client interface; no network address is called.
 */
@Configuration
public class CashServerStandIn {

    @Bean
    public CashServerState cashServerState() {
        return new CashServerState();
    }

    @Bean
    public CampaignDataStandIn restCampaignDataApi(CashServerState cashServerState) {
        return new CampaignDataStandIn(cashServerState);
    }

    @Bean
    public CardDataStandIn cardDataApi(CashServerState cashServerState) {
        return new CardDataStandIn(cashServerState);
    }

    @Bean
    public ShopsStandIn shopsControllerApi(CashServerState cashServerState) {
        return new ShopsStandIn(cashServerState);
    }

    @Bean
    public VerificationsStandIn verificationsControllerApi(CashServerState cashServerState) {
        return new VerificationsStandIn(cashServerState);
    }

    @Bean
    public CatalogsStandIn catalogsControllerApi(CashServerState cashServerState) {
        return new CatalogsStandIn(cashServerState);
    }
}
