package su.obvaza.loyalty.api.models.delivery.vo.content;

import java.io.Serializable;

import lombok.Data;

/**
 * Макрос, который можно вставить в содержимое рассылки.
 */
@Data
public class VOContentVariable implements Serializable {

    private String variableName;
    private String variableTemplate;
    private String description;
}
