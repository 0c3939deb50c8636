package su.obvaza.stubs.counters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

import su.obvaza.loyalty.api.models.ServerInfo;

/**
 * Stand-in for the counters server (sums of the counters of a card), which can't be had here: declares an
 * in-process bean of its REST APIs over counter values kept in memory, seeded from the data file
 * {@code su/obvaza/stubs/counters/counters-server.json}.
 */
@Configuration
public class CountersServerStandIn {

    private static final String DATA_FILE = "su/obvaza/stubs/counters/counters-server.json";

    @Bean
    public CountersStandIn countersDataApi() throws IOException {
        JsonNode data;
        try (InputStream in = new ClassPathResource(DATA_FILE).getInputStream()) {
            data = new ObjectMapper().readTree(in);
        }
        List<CountersStandIn.CounterValue> values = new ArrayList<>();
        for (JsonNode node : data.path("counters")) {
            values.add(new CountersStandIn.CounterValue(node.path("id").asText(), node.path("name").asText(),
                    node.path("cardNumber").asText(), new BigDecimal(node.path("value").asText())));
        }
        return new CountersStandIn(values, new ObjectMapper().treeToValue(data.path("serverInfo"), ServerInfo.class));
    }
}
