/*
 * Describes one mailing: its state, type, gateway adapter, dates, schedule, conditions, contents
 * and its own variable values. There is no name field; getName returns deliveryName, so the
 * VOEntity name and deliveryName always agree, and Lombok generates no setName.
 */
package su.obvaza.loyalty.api.models.delivery.vo;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOCondition;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContent;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;

/**
 * Рассылка.
 */
@Data
public class VODelivery implements VOEntity, Serializable {

    private Long id;
    private String deliveryName;
    private DeliveryState deliveryState;
    private VODeliveryType deliveryType;
    private VOAdapter adapter;
    private LocalDate createDate;
    private LocalDate beginDate;
    private LocalDate endDate;
    /** расписание рассылки (выражение cron) */
    private String cronExpression;
    /** дата и время отправки информационной рассылки */
    private LocalDateTime infoDeliverySmsDate;
    private List<VOCondition> conditions;
    private List<VOContent> contents;
    /**
     * Starts as an empty list, while conditions and contents start null, so those two need a null
     * check before use.
     */
    private List<VODeliveryActualVariable> deliveryActualVariables = new ArrayList<>();

    /**
     * Название рассылки ({@link #getDeliveryName()}).
     */
    @Override
    public String getName() {
        // Reads deliveryName, so setDeliveryName also changes the name seen through VOEntity.
        return deliveryName;
    }
}
