package su.obvaza.stubs.bi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the BI server ({@code IObvazaBiApi}): customer segments in groups, seeded from segments.json.
 */
@Configuration
public class BiServerStandIn {

    @Bean
    public BiServer obvazaBiApi() {
        return new BiServer(BiServerStandIn.class.getResourceAsStream("segments.json"));
    }
}
