/*
 * Registers one Dozer mapper bean named "mapper", built from six XML mapping files on the
 * classpath.
 */
package su.obvaza.loyalty.boot.webapp;

import org.dozer.DozerBeanMapper;
import org.dozer.DozerBeanMapperBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DozerMapperConfiguration {

    @Bean(name = "mapper")
    public DozerBeanMapper dozerBeanMapper() {
        // The cast lets the bean be injected where the concrete DozerBeanMapper type is required;
        // mappings from all listed files end up in the one mapper.
        return (DozerBeanMapper) DozerBeanMapperBuilder.create()
                .withMappingFiles(
                        "su/obvaza/loyalty/vaadin/dozer/mappings/config.xml",
                        "su/obvaza/loyalty/vaadin/dozer/mappings/cards.xml",
                        "su/obvaza/loyalty/vaadin/dozer/mappings/cardgroups.xml",
                        "su/obvaza/loyalty/vaadin/dozer/mappings/product_list_item.xml",
                        "su/obvaza/loyalty/vaadin/dozer/mappings/campaigns.xml",
                        "su/obvaza/loyalty/vaadin/dozer/mappings/clients.xml"
                ).build();
    }
}
