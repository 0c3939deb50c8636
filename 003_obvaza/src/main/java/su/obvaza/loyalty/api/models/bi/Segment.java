/*
 * Holds one BI segment; equality and hashCode use its single field, name.
 */
package su.obvaza.loyalty.api.models.bi;

import java.io.Serializable;

import lombok.Data;

/**
 * Сегмент клиентов BI-сервера.
 */
@Data
public class Segment implements Serializable {

    private String name;
}
