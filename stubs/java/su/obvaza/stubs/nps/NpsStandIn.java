package su.obvaza.stubs.nps;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the NPS service ({@code INpsApi}): an in-process service that answers the connection check.
 */
@Configuration
public class NpsStandIn {

    @Bean
    public NpsService npsApi() {
        return new NpsService();
    }
}
