/*
 * Coupon with its number, status, mask, campaign id, a date-only validity range and the date and
 * time it was used.
 */
package su.obvaza.loyalty.api.models.coupons;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Купон сервера купонов.
 */
@Data
public class Coupon implements Serializable {

    private String number;
    /**
     * Holds only ACTIVE, RESERVED, PAID or null.
     */
    private CouponStatus state;
    private String mask;
    private String campaignId;
    private LocalDate dateBeg;
    private LocalDate dateEnd;
    /**
     * A LocalDateTime, unlike the date-only range fields.
     */
    private LocalDateTime dateUsed;

    /**
     * Статус купона.
     */
    public enum CouponStatus {
        ACTIVE,
        RESERVED,
        PAID
    }
}
