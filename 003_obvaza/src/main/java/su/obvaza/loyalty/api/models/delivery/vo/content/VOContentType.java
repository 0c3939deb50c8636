/*
 * Content type entity; id and name satisfy VOEntity through Lombok getters, and type holds the
 * ContentTypeEnum constant.
 */
package su.obvaza.loyalty.api.models.delivery.vo.content;

import java.io.Serializable;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.content.ContentTypeEnum;
import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;

/**
 * Вид содержимого рассылки.
 */
@Data
public class VOContentType implements VOEntity, Serializable {

    private Long id;
    private String name;
    private ContentTypeEnum type;
}
