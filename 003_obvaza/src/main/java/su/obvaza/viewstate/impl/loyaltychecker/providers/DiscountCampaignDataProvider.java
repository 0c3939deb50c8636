/*
 * Supplies discount campaign rows for the loyalty check view, per session. The shared base class
 * receives the mapper and reaches the discount API through getCampaignApi. Discount results are
 * kept in discountCampaigns through setCampaigns. enrichVOCampaigns then merges those discounts
 * into the campaign rows: it fills in matching rows and appends rows for codes that are not yet
 * listed.
 */
package su.obvaza.viewstate.impl.loyaltychecker.providers;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.loyaltychecker.Discount;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VODiscountCampaign;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class DiscountCampaignDataProvider extends BaseCampaignDataProvider<VODiscountCampaign, DiscountCampaign, Discount> {

    /**
     * Concrete discount API, handed to the generic base under its base interface.
     */
    private final IDiscountCampaignMongoBaseApi discountCampaignMongoApi;
    /**
     * Discounts of the current check; enrichVOCampaigns iterates this list, so it must be non-null
     * by then.
     */
    private List<Discount> discountCampaigns;

    @Autowired
    public DiscountCampaignDataProvider(DozerBeanMapper dozerBeanMapper,
                             IDiscountCampaignMongoBaseApi discountCampaignMongoApi) {
        super(dozerBeanMapper);
        this.discountCampaignMongoApi = discountCampaignMongoApi;
    }

    @Override
    protected ICampaignMongoBaseApi<DiscountCampaign> getCampaignApi() {
        // The raw-type cast lets the specific API be returned as the generic base type; it
        // compiles with an unchecked warning.
        return (ICampaignMongoBaseApi) discountCampaignMongoApi;
    }

    @Override
    protected List<Discount> getCampaigns() {
        return discountCampaigns;
    }

    @Override
    protected void setCampaigns(List<Discount> campaigns) {
        this.discountCampaigns = campaigns;
    }

    @Override
    protected List<VODiscountCampaign> enrichVOCampaigns(List<VODiscountCampaign> campaigns) {
        // Matches by campaign code against VO id with null-safe equality. Example: rows with ids A
        // and B and discounts B and C update row B and append a row for C, giving three rows.
        for (Discount discount : discountCampaigns) {
            Optional<VODiscountCampaign> optional = campaigns.stream().filter(
                    voCampaign -> StringUtils.equals(voCampaign.getId(), discount.getCampaignCode())).findFirst();
            if (optional.isPresent()) {
                optional.get().setDiscountSum(discount.getDiscountSum());
                optional.get().setCampaignName(discount.getCampaignName());
            } else {
                VODiscountCampaign dummyInstance = new VODiscountCampaign();
                dummyInstance.setCampaignName(discount.getCampaignName());
                dummyInstance.setCampaignType(null);

                dummyInstance.setName(discount.getDiscountName());
                dummyInstance.setDiscountSum(discount.getDiscountSum());
                dummyInstance.setId(discount.getCampaignCode());
                campaigns.add(dummyInstance);
            }
        }
        // The same list is mutated in place and returned.
        return campaigns;
    }
}
