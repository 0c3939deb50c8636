package su.obvaza.loyalty.api.models.lifelimit;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Data;

/**
 * Срок действия (бонусов, сертификатов, счётчика): условия начала и окончания.
 */
@Data
public class LifeLimit implements Serializable {

    private String id;
    /** очередь списания */
    private Integer weight;

    private BeginCondition beginIntervalCondition;
    /** для {@link BeginCondition#THROUGH}: через сколько единиц */
    private Integer beginIntervalValue;
    private IntervalMetric beginIntervalMetric;
    /** для {@link BeginCondition#DATE} */
    private LocalDate beginRangeDate;
    /** для {@link BeginCondition#BEGIN_NEXT} */
    private IntervalMetric beginDateWithBeginNextMetric;
    /** для {@link BeginCondition#BEGIN_CURRENT} */
    private IntervalMetric beginDateWithBeginCurrentMetric;
    private String beginDateCalculate;

    private EndCondition endIntervalCondition;
    /** для {@link EndCondition#THROUGH}: через сколько единиц */
    private Integer endIntervalValue;
    private IntervalMetric endIntervalMetric;
    /** для {@link EndCondition#DATE} */
    private LocalDate endRangeDate;
    private String endDateCalculate;
}
