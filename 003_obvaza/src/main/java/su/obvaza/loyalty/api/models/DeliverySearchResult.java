/*
 * Page of VODelivery mailings. content is an empty list by default, and totalElements, null until
 * set, holds the total match count.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;

/**
 * Страница рассылок.
 */
@Data
public class DeliverySearchResult implements Serializable {

    private List<VODelivery> content = new ArrayList<>();
    /** всего элементов по запросу */
    private Integer totalElements;
}
