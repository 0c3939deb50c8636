/*
 * Base class for message results; each subclass passes its ResultType to the protected
 * constructor.
 */
package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Результат-сообщение с HTML-текстом; название результата - его текст.
 */
@Getter
@Setter
@ToString(callSuper = true)
public abstract class CampaignMessage extends CampaignResult implements HasCampaignResultMessageFlavour {

    private String htmlText;

    protected CampaignMessage(ResultType type) {
        super(type);
    }

    /**
     * Also sets the inherited name to the same HTML text, so a later setName call is the only way
     * the two can differ.
     */
    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
        setName(htmlText);
    }
}
