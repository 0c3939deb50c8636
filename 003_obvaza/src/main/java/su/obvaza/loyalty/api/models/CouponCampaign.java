/*
 * Coupon generation campaign stored in couponCampaigns. It describes when issued coupons start and
 * stop being valid, reusing the condition and metric enums of BonusCampaign.
 */
package su.obvaza.loyalty.api.models;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Акция генерации купонов со сроком действия выданных купонов.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Document(collection = "couponCampaigns")
public class CouponCampaign extends Campaign {

    private Integer priority;
    /**
     * The begin and end conditions default to NOT_SET, the values to 0 and the metrics to DAY. An
     * unedited campaign therefore carries no validity interval rather than null fields.
     */
    private BonusCampaign.BeginCondition beginCouponIntervalCondition = BonusCampaign.BeginCondition.NOT_SET;
    private Integer beginCouponIntervalValue = 0;
    private BonusCampaign.IntervalMetric beginCouponIntervalMetric = BonusCampaign.IntervalMetric.DAY;
    private BonusCampaign.IntervalMetric beginDateWithBeginCurrentMetric = BonusCampaign.IntervalMetric.DAY;
    private BonusCampaign.IntervalMetric beginDateWithBeginNextMetric = BonusCampaign.IntervalMetric.DAY;
    /**
     * The range dates have no default and stay null until set.
     */
    private Date beginRangeDate;
    private BonusCampaign.EndCondition endCouponIntervalCondition = BonusCampaign.EndCondition.NOT_SET;
    private Integer endCouponIntervalValue = 0;
    private BonusCampaign.IntervalMetric endCouponIntervalMetric = BonusCampaign.IntervalMetric.DAY;
    private Date endRangeDate;

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.COUPON;
    }

    /** купоны выдаются только по чеку возврата */
    public boolean hasQualifierBack() {
        // Delegates to the inherited qualifier check with BACK.
        return hasQualifier(Qualifiers.BACK);
    }
}
