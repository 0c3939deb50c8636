package su.obvaza.viewstate.impl.loyaltychecker.vo;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;

/**
 * Акция, сработавшая в проверочном чеке
 */
@Getter
@Setter
public class VOCampaign implements Serializable {

    private String id;
    private String name;
    private CampaignState state;
    private Campaign.CampaignType campaignType;
    /**
     * Название акции, как его вернула виртуальная касса
     */
    private String campaignName;
}
