/*
 * Supplies a Vaadin grid with campaign view objects, built from a list of V records that the
 * subclass holds. Fetching gathers the records' distinct campaign codes and loads all of them from
 * the campaign API as one page. The results are mapped with Dozer into T, passed through the
 * subclass's enrichment hook, and then sliced in memory by the grid's offset and limit. The
 * reported size is the count of V records. Two atomic flags gate both paths.
 */
package su.obvaza.viewstate.impl.loyaltychecker.providers;

import com.vaadin.data.provider.AbstractBackEndDataProvider;
import com.vaadin.data.provider.Query;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.loyaltychecker.VPosCampaign;
import su.obvaza.loyalty.api.models.utils.ObjectConverterType;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOCampaign;

/**
 * @param <T> Campaign exteded ui model
 * @param <R> Campaign model
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseCampaignDataProvider<T extends VOCampaign, R extends Campaign, V extends VPosCampaign>
        extends AbstractBackEndDataProvider<T, Map<String, BaseFilter>> {

    private static final Logger log = LoggerFactory.getLogger(BaseCampaignDataProvider.class);

    /**
     * Resolved from the first type argument of the direct superclass, so a subclass must extend
     * this class directly with concrete type arguments; otherwise the cast fails when the object
     * is built.
     */
    @SuppressWarnings("unchecked")
    protected final Class<T> entityClass =
            (Class<T>) ((ParameterizedType) getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[0];

    protected final DozerBeanMapper dozerBeanMapper;
    /**
     * Starts false, so the grid shows nothing and a size of 0 until setMustSearch(true) is called.
     */
    private final AtomicBoolean mustSearch = new AtomicBoolean(false);
    /**
     * When false, fetch returns an empty stream even though the size still counts the V records.
     */
    private final AtomicBoolean withFilter = new AtomicBoolean(true);

    public BaseCampaignDataProvider(DozerBeanMapper dozerBeanMapper) {
        this.dozerBeanMapper = dozerBeanMapper;
    }

    @Override
    protected Stream<T> fetchFromBackEnd(Query<T,
            Map<String, BaseFilter>> query) {
        if (!mustSearch.get()) {
            return Stream.empty();
        }

        List<R> campaigns = null;
        List<T> voCampaigns = null;
        // Any exception from the id lookup, the API, mapping or enrichment is logged, and the grid
        // then gets an empty stream.
        try {
            Set<String> ids = getIds();
            // Example: V codes A, A, B give the ids {A, B}, which are requested as page 0 with
            // size 2.
            if (CollectionUtils.isNotEmpty(ids) && withFilter.get()) {
                // the campaigns the API doesn't return become placeholders, so the page is cut from the whole list
                campaigns = getCampaignApi().getCampaignsByIdsByPage(ids, 0, ids.size(), null, getObjectConverterType());
                voCampaigns = enrichVOCampaigns(convertCampaignsToVO(campaigns));
            }
        } catch (Exception e) {
            log.warn("Find campaigns was failed", e);
        }
        // Paging happens in memory: with 50 results, offset 40 and limit 20 yield items 40 to 49.
        return CollectionUtils.isNotEmpty(voCampaigns)
                ? voCampaigns.stream().skip(query.getOffset()).limit(query.getLimit()) : Stream.empty();
    }

    @Override
    protected int sizeInBackEnd(Query<T, Map<String, BaseFilter>> query) {
        if (!mustSearch.get()) {
            return 0;
        }
        // Counts the V records, so two records with the same code count twice.
        return getCampaigns().size();
    }

    /**
     * The set drops duplicate codes, and a null or empty list gives an empty set.
     */
    private Set<String> getIds() {
        List<V> vPosCampaigns = getCampaigns();
        if (CollectionUtils.isNotEmpty(vPosCampaigns)) {
            return vPosCampaigns
                    .stream()
                    .map(VPosCampaign::getCampaignCode)
                    .collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    /**
     * Maps each campaign to a new entityClass instance, keeping the API's order; a null or empty
     * input gives an empty list.
     */
    private List<T> convertCampaignsToVO(List<R> campaigns) {
        List<T> voCampaigns = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(campaigns)) {
            campaigns.forEach(campaign -> {
                voCampaigns.add(dozerBeanMapper.map(campaign, entityClass));
            });
        }
        return voCampaigns;
    }

    /**
     * Sent with every fetch request; subclasses may override it.
     */
    protected ObjectConverterType getObjectConverterType() {
        return ObjectConverterType.SHORT;
    }

    protected abstract ICampaignMongoBaseApi<R> getCampaignApi();

    protected abstract List<V> getCampaigns();

    protected abstract void setCampaigns(List<V> campaigns);

    /**
     * Receives the mapped list, possibly empty, and its result is what fetch pages.
     */
    protected abstract List<T> enrichVOCampaigns(List<T> campaigns);

    public void setMustSearch(boolean mustSearch) {
        this.mustSearch.set(mustSearch);
    }

    public void setWithFilter(boolean withFilter) {
        this.withFilter.set(withFilter);
    }

}
