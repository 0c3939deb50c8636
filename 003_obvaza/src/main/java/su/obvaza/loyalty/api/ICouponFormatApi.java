/*
 * Coupon format storage: list all, find by id with two methods, get the default, check existence,
 * save and delete.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.CouponFormat;

public interface ICouponFormatApi {
    List<CouponFormat> findAll();

    CouponFormat findOne(String id);

    CouponFormat getCouponFormatById(String id);

    CouponFormat getDefaultCouponFormat();

    boolean isCouponFormatExist(String id);

    void save(CouponFormat couponFormat);

    void delete(CouponFormat couponFormat);
}
