package su.obvaza.stubs.bonusserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

import su.obvaza.loyalty.api.IAccountScheduledImpactControllerApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.IBonusImpactScheduleControllerApi;
import su.obvaza.loyalty.api.IBonusImpactsPlannerControllerApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.ServerInfo;

/**
 * Stand-in for the bonus server (bonus cards, accounts, PIN codes, balance operations, accrual schedules,
 * the accrual planner and its history), which can't be had here: declares in-process beans of its REST
 * APIs over state kept in memory, seeded from the data file {@code su/obvaza/stubs/bonusserver/bonus-server.json}.
 * The program's {@code CardService} asks for the bean by the name {@code bonusDataApi}.
 */
@Configuration
public class BonusServerStandIn {

    private static final String DATA_FILE = "su/obvaza/stubs/bonusserver/bonus-server.json";

    private final JsonNode data = readData();
    private final BonusLedger ledger = new BonusLedger(data);

    @Bean
    public IBonusDataApi bonusDataApi(IPropertiesApi propertiesApi) throws IOException {
        return new BonusDataApiStandIn(ledger, new ObjectMapper().treeToValue(data.path("serverInfo"), ServerInfo.class),
                () -> propertiesApi.getProperties("terminal.id").get("terminal.id"));
    }

    @Bean
    public IBonusImpactScheduleControllerApi bonusImpactScheduleControllerApi() {
        return new BonusImpactScheduleStandIn();
    }

    @Bean
    public IAccountScheduledImpactControllerApi accountScheduledImpactControllerApi() {
        return new AccountScheduledImpactStandIn();
    }

    @Bean(destroyMethod = "shutdown")
    public IBonusImpactsPlannerControllerApi bonusImpactsPlannerControllerApi(
            ObjectProvider<IBonusAutoAccrueCampaignMongoBaseApi> campaignApi) {
        return new BonusImpactsPlannerStandIn(ledger,
                (BonusImpactScheduleStandIn) bonusImpactScheduleControllerApi(),
                (AccountScheduledImpactStandIn) accountScheduledImpactControllerApi(),
                campaignApi, data.path("plannerWorking").asBoolean());
    }

    private static JsonNode readData() {
        try (InputStream in = new ClassPathResource(DATA_FILE).getInputStream()) {
            return new ObjectMapper().readTree(in);
        } catch (IOException ex) {
            throw new IllegalStateException("Can't read " + DATA_FILE, ex);
        }
    }
}
