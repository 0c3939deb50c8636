package su.obvaza.stubs.vpos;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.service.unload.DiscountSchemeBuilder;

/**
 * Stand-in for the virtual cash VPos ({@code IVPosDataApi}, {@code IVPosDiscountSchemeApi}): keeps the discount
 * scheme the program pushes and calculates checks with the discount engine over the goods of the cash server.
 */
@Configuration
public class VPosStandIn {

    @Bean
    public VirtualCash vPosDataApi(ICampaignDataApi restCampaignDataApi, IShopsControllerApi shopsControllerApi,
                                   DiscountSchemeBuilder discountSchemeBuilder, IPropertiesApi propertiesApi) {
        return new VirtualCash(restCampaignDataApi, shopsControllerApi, discountSchemeBuilder, propertiesApi);
    }
}
