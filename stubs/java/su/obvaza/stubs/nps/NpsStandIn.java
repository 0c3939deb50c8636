package su.obvaza.stubs.nps;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.stubs.web.PageServer;

/**
 * Stand-in for the NPS service ({@code INpsApi}): an in-process service that answers the connection check, and the
 * service's web page, served on this machine at the port and context path of the settings nps.service.*.
 */
@Configuration
public class NpsStandIn {

    @Bean
    public NpsService npsApi() {
        return new NpsService();
    }

    @Bean
    public PageServer npsPage(PropertyService propertyService) {
        return new PageServer(Integer.parseInt(propertyService.getProperty("nps.service.port")),
                propertyService.getProperty("nps.service.contextPath"), uri -> "<html><body><h1>Сервис NPS</h1></body></html>");
    }
}
