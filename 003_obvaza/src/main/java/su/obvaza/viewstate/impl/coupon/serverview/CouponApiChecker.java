/*
 * Coupon-server reachability check that fills both hooks of RestApiChecker. checkApi throws
 * ServiceLoyaltyException when ICouponDataApi.isAccessServer() returns false, and getErrorMessage
 * gives the accompanying text.
 */
package su.obvaza.viewstate.impl.coupon.serverview;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.RestApiChecker;

/**
 * Check that LM can reach the coupon server
 */
@Service
public class CouponApiChecker extends RestApiChecker {

    @Autowired
    private ICouponDataApi couponDataApi;

    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws ServiceLoyaltyException {
        // The loyaltyUser argument is not used; the result depends only on the coupon server
        // answering.
        if (!couponDataApi.isAccessServer()) {
            throw new ServiceLoyaltyException("Coupon server can't be reached.");
        }
    }

    @Override
    protected String getErrorMessage() {
        return "Нет связи с сервером купонов";
    }
}
