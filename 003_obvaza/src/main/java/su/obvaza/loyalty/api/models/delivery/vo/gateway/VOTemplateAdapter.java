/*
 * Gateway adapter template entity with just an id and name, matching VOEntity through Lombok
 * getters.
 */
package su.obvaza.loyalty.api.models.delivery.vo.gateway;

import java.io.Serializable;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;

/**
 * Шаблон адаптера внешнего шлюза (вид шлюза).
 */
@Data
public class VOTemplateAdapter implements VOEntity, Serializable {

    private Long id;
    private String name;
}
