/*
 * Serves one session's product list grid from the campaign data API and maps each result to
 * VOProductListItem. getCount and getData share getDataWithFilter. That method reads the "code"
 * and "name" filters from the grid query and turns each into a value and a begin flag. It then
 * requests one page from the API for the current session user. API exceptions are logged and
 * become an empty result, so the grid shows no rows rather than an error.
 */
package su.obvaza.viewstate.impl.loyaltychecker.providers;

import com.vaadin.data.provider.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.ProductSearchResult;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilterWithLike;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOProductListItem;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class ProductListItemDataProvider extends BasicAbstractBackEndDataProvider<VOProductListItem> {

    private static final Logger log = LoggerFactory.getLogger(ProductListItemDataProvider.class);

    private ICampaignDataApi restCampaignDataApi;
    private DozerBeanMapper dozerBeanMapper;

    @Autowired
    public ProductListItemDataProvider(@Lazy ICampaignDataApi restCampaignDataApi,
                                       @Lazy DozerBeanMapper dozerBeanMapper,
                                       CardApiChecker cardApiChecker) {
        super(cardApiChecker);
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
    }

    @Override
    public int getCount(Query<VOProductListItem, Map<String, BaseFilter>> query) {
        // Fetching page 0 with size 1 keeps the response minimal, because only the total element
        // count is used.
        ProductSearchResult clientSearchResult = getDataWithFilter(0, 1, query);
        // Null means the API call threw, which is reported as a count of zero.
        if (clientSearchResult == null) {
            return 0;
        }
        log.debug("Range size {}", clientSearchResult.getTotalElements());
        return  clientSearchResult.getTotalElements();
    }

    @Override
    public List<VOProductListItem> getData(Integer page, Integer pageSize, Query<VOProductListItem, Map<String, BaseFilter>> query) {
        List<VOProductListItem> productListItems = new ArrayList<>();
        ProductSearchResult productSearchResult = getDataWithFilter(page, pageSize, query);
        // A null result or empty content leaves the list empty; each product is mapped to a new VO
        // through Dozer.
        if (productSearchResult != null && CollectionUtils.isNotEmpty(productSearchResult.getContent())) {
            productSearchResult.getContent().forEach(product -> productListItems.add(dozerBeanMapper.map(product, VOProductListItem.class)));
        }
        return productListItems;
    }

    /**
     * Возвращает данные с учетом фильтра
     */
    private ProductSearchResult getDataWithFilter(Integer page, Integer pageSize, Query<VOProductListItem, Map<String, BaseFilter>> query) {

        // The filter map is keyed by column id; a missing key yields null.
        Map<String, BaseFilter> map = getFilter(query);
        BaseFilter codeFilter = map.get("code");
        BaseFilter nameFilter = map.get("name");
        String codeFilterValue = null;
        Boolean codeLike = null;
        // Any filter that is not a StringFilterWithLike, including null, leaves the code value and
        // flag null.
        if (codeFilter instanceof StringFilterWithLike) {
            codeFilterValue = ((StringFilterWithLike) codeFilter).getValue();
            codeLike = ((StringFilterWithLike) codeFilter).getBegin();
        }
        String nameFilterValue = null;
        Boolean nameLike = null;
        // The name filter is handled the same way, independently of the code filter.
        if (nameFilter instanceof StringFilterWithLike) {
            nameFilterValue = ((StringFilterWithLike) nameFilter).getValue();
            nameLike = ((StringFilterWithLike) nameFilter).getBegin();
        }

        ProductSearchResult productSearchResult = null;
        try {
            // Each of the four filter values may be null when its column is unfiltered.
            productSearchResult = restCampaignDataApi.findProductByPage(SessionService.getUser(), "", page, pageSize,
                    codeFilterValue, nameLike, nameFilterValue, codeLike);
        } catch (ServiceLoyaltyException e) {
            // The error is logged without a message; callers then see null.
            log.error("", e);
        }
        return productSearchResult;
    }
}
