/*
 * Serves pages of deliveries to a Vaadin grid by turning each grid query into a call on the
 * delivery REST API. Both fetchFromBackEnd and sizeInBackEnd go through getPageWithQuery, which
 * reads the sort direction for "deliveryName" and the filter values from the query's filter map.
 * getPage then makes the API call and returns null when a client or unknown delivery error is
 * caught. The row count comes from a one-row request whose total count is read. The set of
 * delivery states is per-session state set from outside and sent with every request; it stays null
 * until setDeliveryStates is called.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.data.provider.AbstractBackEndDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.data.provider.QuerySortOrder;
import com.vaadin.shared.data.sort.SortDirection;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.DeliverySearchResult;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.AdapterFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.DateFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.DeliveryTypeFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilter;

/**
 * Data provider for delivery grid
 */
@Component
@Scope("session")
public class DeliveryDataProvider extends AbstractBackEndDataProvider<VODelivery, Map<String, BaseFilter>> {

    /**
     * Logger
     */
    private final static Logger log = LoggerFactory.getLogger(DeliveryDataProvider.class);

    /**
     * RestApi for delivery request
     */
    private final IDeliveryRestApi deliveryRestApi;

    /**
     * Set of displayed delivery states
     */
    private Set<DeliveryState> deliveryStates;

    public DeliveryDataProvider(IDeliveryRestApi deliveryRestApi) {
        this.deliveryRestApi = deliveryRestApi;
    }

    @Override
    protected Stream<VODelivery> fetchFromBackEnd(Query<VODelivery, Map<String, BaseFilter>> query) {
        // When isAccessServer reports no access, the grid gets no rows and the API is not called.
        if(!deliveryRestApi.isAccessServer()) return Stream.empty();

        List<VODelivery> deliveries = getVODeliveryWithQuery(query);
        // A caught API error gives null here, so the grid shows no rows rather than failing.
        if(deliveries != null) {
            return deliveries.stream();
        }
        return Stream.empty();
    }

    /**
     * Get delivery list by query
     *
     * @param query request parameters
     * @return list of deliveries
     */
    private List<VODelivery> getVODeliveryWithQuery(Query query) {
        // A null limit makes getPageWithQuery use the grid's own query limit.
        DeliverySearchResult deliveryPage = getPageWithQuery(query, null);
        if(deliveryPage != null) {
            return deliveryPage.getContent();
        }
        return null;
    }

    /**
     * Get page of delivery by query
     *
     * @param query request parameters
     * @param limit size of result page
     * @return delivery page
     */
    private DeliverySearchResult getPageWithQuery(Query query, final Integer limit) {
        // The direction is set from inside a lambda, so it is held in an AtomicReference. Only a
        // sort on "deliveryName" is used, and other columns are ignored. If several sort orders
        // name it, the last one wins. With no such order, orderName stays null.
        AtomicReference<String> order = new AtomicReference<>();
        if (query.getSortOrders() != null && !query.getSortOrders().isEmpty()) {
            query.getSortOrders().forEach(o -> {
                if (((QuerySortOrder) o).getSorted().equals("deliveryName")) {

                    if (((QuerySortOrder) o).getDirection() == SortDirection.ASCENDING) {
                        order.set("asc");
                    }

                    if (((QuerySortOrder) o).getDirection() == SortDirection.DESCENDING) {
                        order.set("desc");
                    }
                }
            });
        }
        String orderName = order.get();

        // getFilter gives an empty map when the query has no filter, so each lookup below returns
        // null instead of throwing.
        Map<String, BaseFilter> map = getFilter(query);

        BaseFilter deliveryNameFilter = map.get("deliveryName");
        BaseFilter beginDateFilter = map.get("beginDate");
        BaseFilter endDateFilter = map.get("endDate");
        BaseFilter adapterFilter = map.get("adapter");
        BaseFilter deliveryTypeFilter = map.get("deliveryType");

        String deliveryName = null;
        // Each filter is used only when it has the expected type. A missing filter or one of
        // another type leaves its parameter null.
        if (deliveryNameFilter != null && StringFilter.class.isInstance(deliveryNameFilter)) {
            deliveryName = ((StringFilter) deliveryNameFilter).getValue();
        }
        LocalDate beginDate = null;
        if (beginDateFilter != null && DateFilter.class.isInstance(beginDateFilter)) {
            beginDate = ((DateFilter) beginDateFilter).getValue();
        }
        LocalDate endDate = null;
        if (endDateFilter != null && DateFilter.class.isInstance(endDateFilter)) {
            endDate = ((DateFilter) endDateFilter).getValue();
        }

        Long deliveryTypeId = null;
        if (deliveryTypeFilter != null && DeliveryTypeFilter.class.isInstance(deliveryTypeFilter)) {
            // Only the id of the chosen delivery type is sent, not the whole object.
            deliveryTypeId = ((DeliveryTypeFilter) deliveryTypeFilter).getValue().getId();
        }

        Long adapterId = null;
        if (adapterFilter != null && AdapterFilter.class.isInstance(adapterFilter)) {
            adapterId = ((AdapterFilter) adapterFilter).getValue().getId();
        }

        // sizeInBackEnd passes a limit of 1, so only one row is fetched while the total is read.
        // fetchFromBackEnd passes null, so the grid's limit is used. The offset always comes from
        // the query.
        if(limit == null) {
            return getPage(query.getLimit(), query.getOffset(), deliveryName, orderName, beginDate, endDate, deliveryTypeId, adapterId, deliveryStates);
        } else {
            return getPage(limit, query.getOffset(), deliveryName, orderName, beginDate, endDate, deliveryTypeId, adapterId, deliveryStates);
        }

    }

    @Override
    protected int sizeInBackEnd(Query<VODelivery, Map<String, BaseFilter>> query) {
        if(!deliveryRestApi.isAccessServer()) return 0;

        // For example, a one-row page whose total count is 250 makes the grid report 250 rows.
        DeliverySearchResult page = getPageWithQuery(query, 1);
        if(page != null) {
            return page.getTotalElements();
        } else {
            // A null page means a caught API error or an empty reply, and it is counted as zero
            // rows.
            log.warn("Page is null");
            return 0;
        }
    }

    private static Map<String, BaseFilter> getFilter(final Query<VODelivery, Map<String, BaseFilter>> query) {
        // A new empty map is created each time the query carries no filter.
        return query.getFilter().orElseGet(HashMap::new);
    }

    /**
     * Get page of deliveries by parameters
     *
     * @param limit size of result page
     * @param offset list offset
     * @param deliveryName name of delivery
     * @param orderName sort direction by delivery name, e.g. 'asc'
     * @param beginDate first allowed date
     * @param endDate last allowed date
     * @param deliveryTypeId delivery type
     * @param adapterId adapter id
     * @param deliveryStates set of allowed delivery states
     * @return delivery page, or null if the request failed
     */
    private DeliverySearchResult getPage(Integer limit, Integer offset, String deliveryName, String orderName, LocalDate beginDate, LocalDate endDate, Long deliveryTypeId, Long adapterId, Set<DeliveryState> deliveryStates) {
        try {
            // Only DeliveryClientException and DeliveryUnknownException are caught here, after
            // logging; any other exception reaches the grid.
            return deliveryRestApi.getDelivery(limit, offset, deliveryName, orderName, beginDate, endDate, deliveryTypeId, adapterId, deliveryStates);
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
        }
        return null;
    }

    /**
     * Set states of displayed deliveries
     *
     * @param deliveryStates set of states
     */
    public void setDeliveryStates(Set<DeliveryState> deliveryStates) {
        // The reference is stored and read by every later fetch and count in this session.
        this.deliveryStates = deliveryStates;
    }

    public Set<DeliveryState> getDeliveryStates() {
        return deliveryStates;
    }
}
