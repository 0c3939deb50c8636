/*
 * Coupon-issue result. The no-args constructor fixes the type as COUPON, the name under which
 * CampaignResult's Jackson subtype list maps JSON to this class. All fields, including
 * printWithoutBarcode and values, start as null.
 */
package su.obvaza.loyalty.api.models;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Результат - выдача купона.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CampaignResultCoupon extends CampaignResult {

    /** номер (маска номера) купона */
    private String code;
    private String title;
    private String prefix;
    private String text;
    private CouponSettings.CouponType couponType;
    private CouponNumberFormat couponNumberFormat;
    private Boolean printWithoutBarcode;
    /** id формата печати купона */
    private String xmlTemplateId;
    private Map<String, String> values;

    public CampaignResultCoupon() {
        super(ResultType.COUPON);
    }
}
