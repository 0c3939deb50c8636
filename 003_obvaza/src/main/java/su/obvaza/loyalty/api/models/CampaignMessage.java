package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Результат-сообщение с HTML-текстом.
 */
@Getter
@Setter
@ToString(callSuper = true)
public abstract class CampaignMessage extends CampaignResult implements HasCampaignResultMessageFlavour {

    private String htmlText;

    protected CampaignMessage(ResultType type) {
        super(type);
    }
}
