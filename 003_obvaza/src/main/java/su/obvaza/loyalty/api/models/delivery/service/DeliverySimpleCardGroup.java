package su.obvaza.loyalty.api.models.delivery.service;

import java.io.Serializable;

import lombok.Data;

/**
 * Группа карт, выбранная в условии рассылки.
 */
@Data
public class DeliverySimpleCardGroup implements Serializable {

    private Integer idcardgroup;
    private String name;
}
