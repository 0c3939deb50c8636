/*
 * Holds one coupon status as a filter value; the implicit constructor leaves it null, and only
 * setValue changes it afterwards.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

import su.obvaza.loyalty.api.models.coupons.Coupon;

public class CouponStatusFilter implements BaseFilter<Coupon.CouponStatus> {
    private Coupon.CouponStatus value;

    @Override
    public void setValue(Coupon.CouponStatus value) {
        this.value = value;
    }

    public Coupon.CouponStatus getValue() {
        return value;
    }
}
