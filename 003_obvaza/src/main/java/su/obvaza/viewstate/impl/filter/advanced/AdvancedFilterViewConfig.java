/*
 * Exposes the filter view's option containers as Spring beans. Each container comes from one
 * FilterViewBeanFactory, which is itself declared as a bean here and injected into each method.
 */
package su.obvaza.viewstate.impl.filter.advanced;

import com.vaadin.v7.data.util.BeanItemContainer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.utils.DayOfWeek;

@Configuration
public class AdvancedFilterViewConfig {
    @Bean
    public BeanItemContainer<CampaignState> campaignStateBeanItemContainer(FilterViewBeanFactory factory) {
        return factory.getCampaignStateBeanItemContainer();
    }
    @Bean
    public BeanItemContainer<DayOfWeek> dayOfWeekBeanItemContainer(FilterViewBeanFactory factory) {
        return factory.getDayOfWeekBeanItemContainer();
    }
    /**
     * The AdvancedFilterView field that receives this bean is named
     * campaignObjectTypeBeanItemContainer, not after this bean, so the injection relies on the
     * generic type.
     */
    @Bean
    public BeanItemContainer<CampaignObjectType> resultTypeBeanItemContainer(FilterViewBeanFactory factory) {
        return factory.getCampaignObjectTypeBeanItemContainer();
    }
    @Bean
    public BeanItemContainer<ResultTemplate.ResultTemplateTag> resultTemplateTagBeanItemContainer(FilterViewBeanFactory factory) {
        return factory.getResultTemplateTagBeanItemContainer();
    }

    /**
     * This single factory instance feeds the container beans above and AdvancedFilterView.
     */
    @Bean
    public FilterViewBeanFactory getFilterViewBeanFactory() {
        return new FilterViewBeanFactory();
    }
}
