package su.obvaza.stubs.delivery;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the delivery manager server ({@code IDeliveryRestApi}, {@code IDeliveryLockApi},
 * {@code IDeliveryStateChangeApi}, {@code IAdapterRestApi}): one in-process {@link DeliveryManager} seeded from
 * delivery-manager.json, behind the four REST API stand-ins.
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
}
