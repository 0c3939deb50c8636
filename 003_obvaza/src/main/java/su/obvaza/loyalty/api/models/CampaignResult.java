package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Результат акции. Вид результата ({@link #getType()}) определяет класс; по нему же
 * результат восстанавливается из JSON.
 */
@Getter
@Setter
@ToString
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = CampaignResultImpact.class, name = "IMPACT"),
        @JsonSubTypes.Type(value = CampaignResultKitObject.class, name = "KIT_OBJECT"),
        @JsonSubTypes.Type(value = CampaignResultCoupon.class, name = "COUPON"),
        @JsonSubTypes.Type(value = CampaignResultMessageCash.class, name = "MESSAGECASH"),
        @JsonSubTypes.Type(value = CampaignResultMessageClient.class, name = "MESSAGECLIENT"),
        @JsonSubTypes.Type(value = CampaignResultMessageDisplayClient.class, name = "MESSAGEDISPLAYCLIENT"),
        @JsonSubTypes.Type(value = CampaignResultMessageReport.class, name = "MESSAGEREPORT"),
        @JsonSubTypes.Type(value = CampaignResultPositionNotification.class, name = "POSITION_NOTIFICATION")
})
public abstract class CampaignResult implements Serializable {

    /**
     * Вид результата.
     */
    public enum ResultType {
        /** воздействие (скидка, бонусы) */
        IMPACT,
        /** воздействие на набор */
        KIT_OBJECT,
        /** выдача купона */
        COUPON,
        /** сообщение кассиру */
        MESSAGECASH,
        /** сообщение на чеке покупателя */
        MESSAGECLIENT,
        /** сообщение на дисплее покупателя */
        MESSAGEDISPLAYCLIENT,
        /** отчёт */
        MESSAGEREPORT,
        /** уведомление на позиции */
        POSITION_NOTIFICATION
    }

    private ResultType type;
    private String name;
    private List<CampaignCondition> conditions;
    /** условия счётчиков */
    private List<CampaignCondition> conditionCounters;
    private List<Counter> counters;
    /** для счётчиков брать максимальный приоритет, а не приоритет акции */
    private Boolean useMaxPriorityForCounters = false;

    protected CampaignResult(ResultType type) {
        this.type = type;
    }
}
