/*
 * Serves coupon pages and counts to a Vaadin grid from the loyalty coupon API, and runs filtered
 * removal, an active-coupon check and a filtered count through the same filter set. Every public
 * entry point goes through FilterExecutor.execute, which reads the filter map once, turns each
 * known filter key into a typed argument and then chooses the API call by Action. Filter reading
 * also refreshes isEnableRemovingActiveCoupons, so that flag reflects the state filter of the most
 * recent call. The bean is session scoped, so the flag and rangeSize are kept per user session.
 */
package su.obvaza.viewstate.impl.coupon.serverview;

import com.vaadin.data.provider.Query;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CouponSearchResult;
import su.obvaza.loyalty.api.models.coupons.Coupon;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.CouponStatusFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.DateFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilter;
import su.obvaza.viewstate.impl.loyaltychecker.providers.BasicAbstractBackEndDataProvider;

/**
 * Провайдер данных для показа списка купонов на сервере
 * */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class CouponDataProvider extends BasicAbstractBackEndDataProvider<Coupon> {

    //==========================================================================
    // Fields
    //==========================================================================
    private static final Logger log = LoggerFactory.getLogger(CouponDataProvider.class);

    /**
     * Total element count from the last getCount call; it is only stored, logged and returned.
     */
    private Integer rangeSize = 0;
    private final ICouponDataApi couponDataApi;
    /**
     * True when the last filter read had no usable status filter or asked for ACTIVE coupons, and
     * false for any other status; getCouponStatus rewrites it on every filtered call.
     */
    private boolean isEnableRemovingActiveCoupons;

    // Класс для выполнения разных действий по фильтру
    private final FilterExecutor filterExecutor = new FilterExecutor();

    //==========================================================================
    // Constructors
    //==========================================================================
    @Autowired
    public CouponDataProvider(CouponApiChecker couponApiChecker, ICouponDataApi couponDataApi) {
        super(couponApiChecker);
        this.couponDataApi = couponDataApi;
        // Starts true so that removing active coupons is allowed before any filter has been read.
        this.isEnableRemovingActiveCoupons = true;
    }

    //==========================================================================
    // Methods
    //==========================================================================

    /**
     * Метод для получение списка купонов по фильтру и странице
     * */
    @Override
    public List<Coupon> getData(Integer page, Integer pageSize, Query<Coupon, Map<String, BaseFilter>> query) {
        // A failed API call yields null here, because execute logs and swallows
        // ServiceLoyaltyException.
        CouponSearchResult couponSearchResult = getCouponWithFilter(page, pageSize, query);
        // Both a null result and a result with no content give an empty list, so the grid never
        // receives null.
        if (ObjectUtils.isEmpty(couponSearchResult)
                || CollectionUtils.isEmpty(couponSearchResult.getContent())) {
            return Collections.emptyList();
        }

        return couponSearchResult.getContent();
    }

    /**
     * Returns the requested status only when the filter really is a CouponStatusFilter; a missing
     * filter or one of another type gives null, which means no status restriction.
     */
    private Coupon.CouponStatus getCouponStatus(BaseFilter stateCouponFilter) {
        Coupon.CouponStatus statusCoupon = null;
        if (stateCouponFilter != null && CouponStatusFilter.class.isInstance(stateCouponFilter)) {
            statusCoupon = ((CouponStatusFilter) stateCouponFilter).getValue();
        }

        // The flag is updated as a side effect. For example, a state filter holding ACTIVE gives
        // true, a state filter holding another status gives false, and no state filter gives true.
        isEnableRemovingActiveCoupons = (statusCoupon == null || statusCoupon == Coupon.CouponStatus.ACTIVE);

        return statusCoupon;
    }

    /**
     * Метод для получение размера списка с фильтром
     * */
    @Override
    public int getCount(Query<Coupon, Map<String, BaseFilter>> query) {
        // Reads the state filter here so the removal flag is current even when the page request
        // below fails and returns null.
        BaseFilter stateCouponFilter = getFilter(query).get("state");
        getCouponStatus(stateCouponFilter);

        // Получаем размер запроса
        CouponSearchResult couponSearchResult = getCouponWithFilter(0, 5, query);

        // A null result means the API call failed or returned nothing, so the grid is told there
        // are no rows.
        if (couponSearchResult == null) {
            return 0;
        }

        rangeSize = couponSearchResult.getTotalElements();

        log.debug("Coupon size {}", rangeSize);

        return rangeSize;
    }

    /**
     * Метод для получения списка купонов с сервера, с фильтрами или без фильтров
     * */
    private CouponSearchResult getCouponWithFilter(Integer page, Integer pageSize, Query<Coupon, Map<String, BaseFilter>> query) {
        // GETPAGE always returns a CouponSearchResult or null, which makes this cast hold.
        return (CouponSearchResult) filterExecutor.execute(page, pageSize, query, Action.GETPAGE);
    }

    /**
     * Метод для удаления купонов
     * */
    public void removeCoupons(Query<Coupon, Map<String, BaseFilter>> query, boolean isForce) {
        // Forced removal maps to REMOVE_ALL, and execute later sends it to the API as isForce
        // true; page and pageSize go in as null because removal does not use them.
        Action action = (isForce) ? Action.REMOVE_ALL : Action.REMOVE;
        filterExecutor.execute(null, null, query, action);
    }

    public Boolean isHasActiveCoupons(Query<Coupon, Map<String, BaseFilter>> query) {
        return (Boolean) filterExecutor.execute(null,null, query,
                Action.ISHASACTIVECOUPONS);
    }

    public int getCountCouponsByFilter(Query<Coupon, Map<String, BaseFilter>> query) {
        // GET_COUNT_COUPONS_BY_FILTER returns the API count, or 0 if the call fails, so the cast
        // and unboxing get an Integer.
        return (Integer) filterExecutor.execute(null,null, query,
                Action.GET_COUNT_COUPONS_BY_FILTER);
    }

    public boolean isEnableRemovingActiveCoupons() {
        return isEnableRemovingActiveCoupons;
    }

    /**
     * Класс запуска функции с фильтром.
     * Кроме запроса списка используется для удаление купонов.
     * */
    private class FilterExecutor {
        /**
         * Метод для выполнения запроса
         * */
        public Object execute(Integer page, Integer pageSize, Query<Coupon, Map<String, BaseFilter>> query, Action action) {

            // The keys read below are the filter names the grid must use; entries under other keys
            // are ignored.
            Map<String, BaseFilter> map = getFilter(query);

            BaseFilter numberCouponFilter = map.get("number");
            BaseFilter stateCouponFilter = map.get("state");
            BaseFilter maskCouponFilter = map.get("mask");

            BaseFilter beginDateFilter = map.get("dateBeg");
            BaseFilter endDateFilter = map.get("dateEnd");
            BaseFilter campaignIdFilter = map.get("campaignId");

            String numberCoupon = null;
            // A filter of the wrong type is treated like a missing one, and its argument stays
            // null.
            if (numberCouponFilter != null && StringFilter.class.isInstance(numberCouponFilter)) {
                numberCoupon = ((StringFilter) numberCouponFilter).getValue();
            }

            // This call also refreshes isEnableRemovingActiveCoupons for every action, including
            // removal and counting.
            Coupon.CouponStatus statusCoupon = getCouponStatus(stateCouponFilter);

            String maskCoupon = null;
            if (maskCouponFilter != null && StringFilter.class.isInstance(maskCouponFilter)) {
                maskCoupon = ((StringFilter) maskCouponFilter).getValue();
            }

            LocalDate beginDate = null;
            if (beginDateFilter != null && DateFilter.class.isInstance(beginDateFilter)) {
                beginDate = ((DateFilter) beginDateFilter).getValue();
            }

            LocalDate endDate = null;
            if (endDateFilter != null && DateFilter.class.isInstance(endDateFilter)) {
                endDate = ((DateFilter) endDateFilter).getValue();
            }

            String campaignId = null;
            if (campaignIdFilter != null && StringFilter.class.isInstance(campaignIdFilter)) {
                campaignId = ((StringFilter) campaignIdFilter).getValue();
            }

            // REMOVE and REMOVE_ALL share one branch, and the code alone decides the force flag.
            // This works only while every Action code stays distinct.
            int[] removeCodes = {Action.REMOVE.getCode(), Action.REMOVE_ALL.getCode()};
            if (ArrayUtils.contains(removeCodes, action.getCode())) {
                // Если код удаления

                boolean isForce = (action.getCode() == Action.REMOVE_ALL.getCode());

                try {
                    couponDataApi.removeCoupons(isForce, numberCoupon, maskCoupon,
                            campaignId, beginDate, endDate, statusCoupon);
                } catch (ServiceLoyaltyException e) {
                    // A removal failure is only logged, so the caller cannot tell success from
                    // failure because null is returned in both cases.
                    log.error("", e);
                }

                return null;
            } else if (action.getCode() == Action.ISHASACTIVECOUPONS.getCode()) {
                // If a state filter is present but does not resolve to ACTIVE, no active coupons
                // can match, so the answer is false without a server call. A state filter of the
                // wrong type also resolves to null and lands here.
                if (stateCouponFilter != null && Coupon.CouponStatus.ACTIVE != statusCoupon) {
                    return false;
                }

                // The status argument is fixed to ACTIVE, so the check ignores which status the
                // filter named.
                return couponDataApi.isHasActiveCoupons(numberCoupon, maskCoupon,
                        campaignId, beginDate, endDate, Coupon.CouponStatus.ACTIVE);
            } else if (action.getCode() == Action.GET_COUNT_COUPONS_BY_FILTER.getCode()) {
                try {
                    return couponDataApi.getCountCouponsByFilter(numberCoupon, maskCoupon,
                            campaignId, beginDate, endDate, statusCoupon);
                } catch (ServiceLoyaltyException e) {
                    log.error("", e);
                    // A failed count reads as zero matching coupons.
                    return 0;
                }
            }

            // Действие GETPAGE
            CouponSearchResult couponSearchResult = null;
            try {
                // The API takes pageSize before page, the reverse of this method's parameter
                // order.
                couponSearchResult = couponDataApi.getCouponsByPage(pageSize, page, numberCoupon, maskCoupon,
                        campaignId, beginDate, endDate, statusCoupon);
            } catch (ServiceLoyaltyException e) {
                log.error("", e);
            }
            return couponSearchResult;
        }
    }

    /**
     * Enum для списка команд
     * */
    enum Action {
        /**
         * Each constant carries an integer code, and execute dispatches on these codes rather than
         * on the constants themselves.
         */
        REMOVE(0),
        REMOVE_ALL(1),
        ISHASACTIVECOUPONS(2),
        GETPAGE(3),
        GET_COUNT_COUPONS_BY_FILTER(4);

        int code;

        Action(int value) {
            code = value;
        }

        public int getCode() {
            return code;
        }
    }
}
