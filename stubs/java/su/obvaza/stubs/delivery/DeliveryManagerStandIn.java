package su.obvaza.stubs.delivery;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.UriComponentsBuilder;

import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.stubs.web.PageServer;

/**
 * Stand-in for the delivery manager server ({@code IDeliveryRestApi}, {@code IDeliveryLockApi},
 * {@code IDeliveryStateChangeApi}, {@code IAdapterRestApi}): one in-process {@link DeliveryManager} seeded from
 * delivery-manager.json, behind the four REST API stand-ins. Also the new delivery service's login page
 * (delivery.new.enable), served on this machine at the port of the setting delivery.service.port: it names the user
 * it was given.
 */
@Configuration
public class DeliveryManagerStandIn {

    @Bean
    public DeliveryManager deliveryManager() {
        return new DeliveryManager(DeliveryManagerStandIn.class.getResourceAsStream("delivery-manager.json"));
    }

    @Bean
    public DeliveryRestApi deliveryRestApi(DeliveryManager deliveryManager) {
        return new DeliveryRestApi(deliveryManager);
    }

    @Bean
    public DeliveryLockApi deliveryLockApi(DeliveryManager deliveryManager) {
        return new DeliveryLockApi(deliveryManager);
    }

    @Bean
    public DeliveryStateChangeApi deliveryStateChangeApi(DeliveryManager deliveryManager) {
        return new DeliveryStateChangeApi(deliveryManager);
    }

    @Bean
    public AdapterRestApi adapterRestApi(DeliveryManager deliveryManager) {
        return new AdapterRestApi(deliveryManager);
    }

    @Bean
    public PageServer newDeliveryServicePage(PropertyService propertyService) {
        return new PageServer(Integer.parseInt(propertyService.getProperty("delivery.service.port")), "/login", uri -> {
            String username = UriComponentsBuilder.fromUri(uri).build().getQueryParams().getFirst("username");
            return "<html><body><h1>Сервис рассылок</h1><p>Пользователь: "
                    + HtmlUtils.htmlEscape(username == null ? "" : URLDecoder.decode(username, StandardCharsets.UTF_8)) + "</p></body></html>";
        });
    }
}
