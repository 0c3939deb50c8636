/*
 * Mailing type entity; id and name satisfy VOEntity through Lombok getters, and type holds the
 * DeliveryTypeEnum constant.
 */
package su.obvaza.loyalty.api.models.delivery.vo;

import java.io.Serializable;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.DeliveryTypeEnum;
import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;

/**
 * Вид рассылки.
 */
@Data
public class VODeliveryType implements VOEntity, Serializable {

    private Long id;
    private String name;
    private DeliveryTypeEnum type;
}
