package su.obvaza.viewstate.impl.coupon.serverview;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Data;

/**
 * Параметры пакетного создания купонов на сервере купонов
 */
@Data
public class CouponGenEntity implements Serializable {

    private String prefixCoupon;
    private LocalDate beginDate;
    private LocalDate endDate;
}
