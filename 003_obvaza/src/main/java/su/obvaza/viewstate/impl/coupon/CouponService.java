/*
 * Wraps coupon-server checks from ICouponDataApi as plain booleans for the UI. A
 * ServiceLoyaltyException becomes false together with a log entry and, where applicable, a Vaadin
 * notification. Notification.show targets the current UI, so these methods are meant to be called
 * from UI request handling, such as a button listener.
 */
package su.obvaza.viewstate.impl.coupon;

import com.vaadin.ui.Notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

@Service
public class CouponService {

    private final static Logger log = LoggerFactory.getLogger(CouponService.class);

    @Autowired
    private ICouponDataApi couponDataApi;

    /**
     * Same check as the overload, with the wrong-mode notification shown.
     */
    public boolean isCouponMode() {
        return isCouponMode(true);
    }

    /**
     * The show flag only controls the wrong-mode message. A failed check always notifies and logs,
     * whatever the flag.
     */
    public boolean isCouponMode(boolean show) {
        try {
            if(couponDataApi.isServerCorrectMode()) {
                return true;
            } else {
                if(show) {
                    Notification.show("Сервер работает НЕ в режиме купонного сервера! Обратитесь к администратору.",
                            Notification.Type.ERROR_MESSAGE);
                }
                return false;
            }
        } catch (ServiceLoyaltyException ex) {
            Notification.show("Ошибка при проверке режима работы сервера. Возможно, отсутствует связь.",
                    Notification.Type.ERROR_MESSAGE);
            log.error("Coupon server mode check for {} error.", LoyaltyConstants.ServerMode.LIGHT_MODE, ex);
            return false;
        }
    }

    public boolean isAuthorized() {
        return isAuthorized(true);
    }

    /**
     * The show flag controls only the warning notification; the error is logged in every failure
     * case.
     */
    public boolean isAuthorized(boolean show) {
        try {
            return couponDataApi.isAuthorized();
        } catch (ServiceLoyaltyException ex) {
            if(show) {
                Notification.show("Ошибка при попытки авторизации.", Notification.Type.WARNING_MESSAGE);
            }
            log.error("Error during authorization", ex);
            return false;
        }
    }
}
