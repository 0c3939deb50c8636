package su.obvaza.stubs.salesrenderer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the sales renderer service ({@code ISalesRendererControllerApi}): renders receipts as HTML, the
 * cash receipts it knows of are seeded from receipts.json.
 */
@Configuration
public class SalesRendererStandIn {

    @Bean
    public SalesRenderer salesRendererControllerApi() {
        return new SalesRenderer(SalesRendererStandIn.class.getResourceAsStream("receipts.json"));
    }
}
