/*
 * Contract of the coupon server client. It reads a coupon by number, and it pages, counts, checks
 * or removes coupons matching one shared filter. It also activates or deactivates single coupons
 * and creates coupons in a batch. The filter is number, mask, campaign id, begin date, end date
 * and status, in that order, in every filtered call.
 */
package su.obvaza.loyalty.api;

import java.time.LocalDate;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CouponSearchResult;
import su.obvaza.loyalty.api.models.coupons.Coupon;
import su.obvaza.loyalty.api.models.coupons.Coupon.CouponStatus;
import su.obvaza.loyalty.domain.coupons.CouponInfo;

/**
 * Клиент сервера купонов.
 */
public interface ICouponDataApi extends ServerAccessibilityChecker, ServerInfoChecker {
    boolean isAuthorized() throws ServiceLoyaltyException;

    boolean isServerCorrectMode() throws ServiceLoyaltyException;

    Coupon getCouponByNumber(String number) throws ServiceLoyaltyException;

    /**
     * size comes before page here, followed by the shared filter.
     */
    CouponSearchResult getCouponsByPage(Integer size, Integer page, String number, String mask, String campaignId,
                                        LocalDate beginDate, LocalDate endDate, Coupon.CouponStatus status)
            throws ServiceLoyaltyException;

    Integer getCountCouponsByFilter(String number, String mask, String campaignId, LocalDate beginDate, LocalDate endDate,
                                    Coupon.CouponStatus status) throws ServiceLoyaltyException;

    boolean isHasActiveCoupons(String number, String mask, String campaignId, LocalDate beginDate, LocalDate endDate,
                               Coupon.CouponStatus status);

    /**
     * The force flag comes before the shared filter. isHasActiveCoupons takes the same filter and
     * declares no checked exception.
     */
    void removeCoupons(boolean force, String number, String mask, String campaignId, LocalDate beginDate, LocalDate endDate,
                       Coupon.CouponStatus status) throws ServiceLoyaltyException;

    void activateCoupon(String number) throws ServiceLoyaltyException;

    void deactivateCoupon(String number) throws ServiceLoyaltyException;

    /**
     * Takes numbers, a prefix and begin and end dates, returns a CouponInfo list and declares no
     * checked exceptions.
     */
    List<CouponInfo> postCouponsBatch(List<String> numbers, String prefix, LocalDate beginDate, LocalDate endDate);
}
