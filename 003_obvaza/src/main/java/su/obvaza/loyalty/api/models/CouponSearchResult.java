/*
 * Page of coupons. content starts as an empty list, and totalElements, null until set, counts all
 * matches rather than only this page.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import su.obvaza.loyalty.api.models.coupons.Coupon;

/**
 * Страница купонов.
 */
@Data
public class CouponSearchResult implements Serializable {

    private List<Coupon> content = new ArrayList<>();
    /** всего элементов по запросу */
    private Integer totalElements;
}
