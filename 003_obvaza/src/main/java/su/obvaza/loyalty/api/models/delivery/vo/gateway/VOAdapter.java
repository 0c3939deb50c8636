package su.obvaza.loyalty.api.models.delivery.vo.gateway;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;

/**
 * Подключение к внешнему шлюзу рассылок: шаблон адаптера и значения его настроек.
 */
@Data
public class VOAdapter implements VOEntity, Serializable {

    private Long id;
    private String name;
    private Boolean active;
    private VOTemplateAdapter templateAdapter;
    private Set<VOAdapterActualVariable> actualVariables;
}
