package su.obvaza.stubs.couponserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CouponSearchResult;
import su.obvaza.loyalty.api.models.ServerInfo;
import su.obvaza.loyalty.api.models.coupons.Coupon;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.domain.coupons.CouponInfo;

/**
 * Stand-in for the coupon server's REST API ({@link ICouponDataApi}): coupons kept in memory in the order
 * they were created. The filter: number, mask and campaign id - the coupon's value contains the text
 * (case-insensitive); begin and end dates - the coupon's date equals the date; status - equal. Removal
 * without force keeps the active coupons. A new coupon of a batch is active and gets the batch's mask and
 * dates. The API gets no credentials, so the stand-in needs no authorization; the server mode and version
 * come from the data file.
 */
public class CouponDataApiStandIn implements ICouponDataApi {

    private static final String SUCCESS = "Успешно";
    private static final String EXISTS = "Не выполнено - купон уже существует";

    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final ServerInfo serverInfo;

    public CouponDataApiStandIn(List<Coupon> seed, ServerInfo serverInfo) {
        seed.forEach(coupon -> coupons.put(coupon.getNumber(), coupon));
        this.serverInfo = serverInfo;
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    public boolean isServerCorrectMode() {
        return LoyaltyConstants.ServerMode.LIGHT_MODE.name().equals(serverInfo.getServerMode());
    }

    @Override
    public synchronized Coupon getCouponByNumber(String number) {
        return copy(find(number));
    }

    @Override
    public synchronized CouponSearchResult getCouponsByPage(Integer size, Integer page, String number, String mask,
                                                           String campaignId, LocalDate beginDate, LocalDate endDate,
                                                           Coupon.CouponStatus status) {
        List<Coupon> found = filter(number, mask, campaignId, beginDate, endDate, status);
        CouponSearchResult result = new CouponSearchResult();
        result.setTotalElements(found.size());
        result.setContent(found.stream()
                .skip((long) page * size)
                .limit(size)
                .map(CouponDataApiStandIn::copy)
                .collect(Collectors.toList()));
        return result;
    }

    @Override
    public synchronized Integer getCountCouponsByFilter(String number, String mask, String campaignId, LocalDate beginDate,
                                                        LocalDate endDate, Coupon.CouponStatus status) {
        return filter(number, mask, campaignId, beginDate, endDate, status).size();
    }

    @Override
    public synchronized boolean isHasActiveCoupons(String number, String mask, String campaignId, LocalDate beginDate,
                                                   LocalDate endDate, Coupon.CouponStatus status) {
        return filter(number, mask, campaignId, beginDate, endDate, status).stream()
                .anyMatch(coupon -> coupon.getState() == Coupon.CouponStatus.ACTIVE);
    }

    @Override
    public synchronized void removeCoupons(boolean force, String number, String mask, String campaignId,
                                           LocalDate beginDate, LocalDate endDate, Coupon.CouponStatus status) {
        filter(number, mask, campaignId, beginDate, endDate, status).stream()
                .filter(coupon -> force || coupon.getState() != Coupon.CouponStatus.ACTIVE)
                .forEach(coupon -> coupons.remove(coupon.getNumber()));
    }

    @Override
    public synchronized void activateCoupon(String number) {
        Coupon coupon = find(number);
        coupon.setState(Coupon.CouponStatus.ACTIVE);
        coupon.setDateUsed(null);
    }

    @Override
    public synchronized void deactivateCoupon(String number) {
        Coupon coupon = find(number);
        coupon.setState(Coupon.CouponStatus.PAID);
        coupon.setDateUsed(LocalDateTime.now());
    }

    @Override
    public synchronized List<CouponInfo> postCouponsBatch(List<String> numbers, String prefix, LocalDate beginDate,
                                                          LocalDate endDate) {
        List<CouponInfo> result = new ArrayList<>();
        for (String number : numbers) {
            CouponInfo info = new CouponInfo();
            info.setNumber(number);
            if (coupons.containsKey(number)) {
                info.setStatus(EXISTS);
            } else {
                Coupon coupon = new Coupon();
                coupon.setNumber(number);
                coupon.setState(Coupon.CouponStatus.ACTIVE);
                coupon.setMask(prefix);
                coupon.setDateBeg(beginDate);
                coupon.setDateEnd(endDate);
                coupons.put(number, coupon);
                info.setStatus(SUCCESS);
            }
            result.add(info);
        }
        return result;
    }

    private List<Coupon> filter(String number, String mask, String campaignId, LocalDate beginDate,
                                LocalDate endDate, Coupon.CouponStatus status) {
        return coupons.values().stream()
                .filter(coupon -> number == null || StringUtils.containsIgnoreCase(coupon.getNumber(), number))
                .filter(coupon -> mask == null || StringUtils.containsIgnoreCase(coupon.getMask(), mask))
                .filter(coupon -> campaignId == null || StringUtils.containsIgnoreCase(coupon.getCampaignId(), campaignId))
                .filter(coupon -> beginDate == null || beginDate.equals(coupon.getDateBeg()))
                .filter(coupon -> endDate == null || endDate.equals(coupon.getDateEnd()))
                .filter(coupon -> status == null || status == coupon.getState())
                .collect(Collectors.toList());
    }

    private Coupon find(String number) {
        Coupon coupon = coupons.get(number);
        if (coupon == null) {
            throw new ServiceLoyaltyException("{\"exception\":\"CouponNotFoundException\",\"message\":\"Coupon not found.\"}");
        }
        return coupon;
    }

    private static Coupon copy(Coupon source) {
        Coupon copy = new Coupon();
        copy.setNumber(source.getNumber());
        copy.setState(source.getState());
        copy.setMask(source.getMask());
        copy.setCampaignId(source.getCampaignId());
        copy.setDateBeg(source.getDateBeg());
        copy.setDateEnd(source.getDateEnd());
        copy.setDateUsed(source.getDateUsed());
        return copy;
    }
}
