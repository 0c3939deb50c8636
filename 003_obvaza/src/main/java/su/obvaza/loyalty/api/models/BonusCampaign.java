/*
 * Bonus campaign stored in the bonusCampaigns collection. It adds fields for the period in which
 * accrued bonuses are valid and for their write-off queue. The begin fields sit next to a
 * BeginCondition and the end fields next to an EndCondition, and both conditions default to
 * NOT_SET. Every enum carries a Russian display label returned by getName.
 */
package su.obvaza.loyalty.api.models;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Бонусная акция (начисление бонусов) со сроком действия начисленных бонусов.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Document(collection = "bonusCampaigns")
public class BonusCampaign extends Campaign {

    /**
     * Начало действия бонусов.
     */
    public enum BeginCondition {
        NOT_SET("Не задано"),
        THROUGH("Через"),
        DATE("Дата"),
        BEGIN_CURRENT("С начала текущ."),
        BEGIN_NEXT("Начиная со след.");

        private final String name;

        BeginCondition(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Окончание действия бонусов.
     */
    public enum EndCondition {
        NOT_SET("Не задано"),
        THROUGH("Через"),
        DATE("Дата");

        private final String name;

        EndCondition(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Единица интервала.
     */
    public enum IntervalMetric {
        DAY("дн."),
        WEEK("нед."),
        MONTH("мес.");

        private final String name;

        IntervalMetric(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Очередь списания бонусов.
     */
    public enum BonusWight {
        /**
         * value is the numeric rank 1, 2 or 3 and matches the order of the constants, so
         * FIRST.getValue() is 1 and THIRD.getValue() is 3.
         */
        FIRST("Первая", 1),
        SECOND("Вторая", 2),
        THIRD("Третья", 3);

        private final String name;
        private final int value;

        BonusWight(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * На какие скидочные акции начисляются бонусы.
     */
    public enum DisAppliedType {
        ALL_CAMPAIGN,
        ALLOW_CAMPAIGN,
        NO_CAMPAIGN
    }

    /**
     * A new campaign starts with begin condition NOT_SET, value 0 and metric DAY, and the same
     * defaults apply to the end fields below.
     */
    private BeginCondition beginBonusesIntervalCondition = BeginCondition.NOT_SET;
    private Integer beginBonusesIntervalValue = 0;
    private IntervalMetric beginBonusesIntervalMetric = IntervalMetric.DAY;
    private IntervalMetric beginDateWithBeginCurrentMetric = IntervalMetric.DAY;
    private IntervalMetric beginDateWithBeginNextMetric = IntervalMetric.DAY;
    /**
     * beginRangeDate and endRangeDate have no default and stay null until they are set.
     */
    private Date beginRangeDate;
    private EndCondition endBonusesIntervalCondition = EndCondition.NOT_SET;
    private Integer endBonusesIntervalValue = 0;
    private IntervalMetric endBonusesIntervalMetric = IntervalMetric.DAY;
    private Date endRangeDate;
    /**
     * weightNotSet defaults to true while weight defaults to FIRST, so a weight of FIRST on its
     * own does not show that a queue was chosen; check the flag before reading weight.
     */
    private boolean weightNotSet = true;
    private BonusWight weight = BonusWight.FIRST;
    /**
     * Unlike the other enum fields, disAppliedType has no default and is null on a new object.
     */
    private DisAppliedType disAppliedType;

    /**
     * Always returns BONUS; this fixed value tells this subclass apart from the other Campaign
     * subclasses.
     */
    @Override
    public CampaignType getCampaignType() {
        return CampaignType.BONUS;
    }
}
