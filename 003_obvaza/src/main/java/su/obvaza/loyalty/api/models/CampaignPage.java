package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Страница таблицы акций: по id акции - пара (акция, её черновик или null).
 */
@Data
public class CampaignPage implements Serializable {

    private Map<String, Pair<Campaign, Campaign>> campaigns = new LinkedHashMap<>();
}
