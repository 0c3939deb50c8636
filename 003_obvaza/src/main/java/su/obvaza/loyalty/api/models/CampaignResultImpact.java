/*
 * Impact result whose constructor sets the type to IMPACT, the Jackson subtype name that maps JSON
 * to this class. rate, gifts and values start as null, unlike the pre-filled collections in
 * Campaign.
 */
package su.obvaza.loyalty.api.models;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import su.obvaza.loyalty.api.models.template.GiftTemplate;

/**
 * Результат-воздействие: ставка скидки/бонусов и подарки.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CampaignResultImpact extends CampaignResult {

    private DiscountRate rate;
    private List<GiftTemplate> gifts;
    /** значения переменных шаблона результата */
    private Map<String, String> values;

    public CampaignResultImpact() {
        super(ResultType.IMPACT);
    }
}
