package su.obvaza.loyalty.api.models.utils;

import java.io.Serializable;

import lombok.Data;

/**
 * Состояние последней выгрузки акций на кассы.
 */
@Data
public class UnloadStatus implements Serializable {

    private String description;
    private boolean haveErrors;
}
