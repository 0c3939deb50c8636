/*
 * Organization code and name kept in a condition value's deliveryOrganizations list.
 */
package su.obvaza.loyalty.api.models.delivery.service;

import java.io.Serializable;

import lombok.Data;

/**
 * Организация, выбранная в условии рассылки.
 */
@Data
public class DeliveryOrganization implements Serializable {

    private String code;
    private String name;
}
