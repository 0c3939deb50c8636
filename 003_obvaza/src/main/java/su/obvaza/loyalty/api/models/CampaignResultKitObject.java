package su.obvaza.loyalty.api.models;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Результат-воздействие на набор товаров.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CampaignResultKitObject extends CampaignResult {

    /** максимальное количество наборов */
    private String maxtimes;
    private boolean maxTimesNotSpecified = true;
    /** воздействие по каждому товару отдельно */
    private Boolean byTmc = false;
    /** из каждой части набора один товар по коду */
    private Boolean cartesian = false;
    /** скидка на набор распределяется по всем позициям чека */
    private Boolean distributeByCheck = false;
    private Map<String, String> values;

    public CampaignResultKitObject() {
        super(ResultType.KIT_OBJECT);
    }
}
