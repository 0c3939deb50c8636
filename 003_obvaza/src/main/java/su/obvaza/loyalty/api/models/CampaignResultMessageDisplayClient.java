/*
 * Customer display message result whose constructor always passes MESSAGEDISPLAYCLIENT as its
 * result type.
 */
package su.obvaza.loyalty.api.models;

/**
 * Сообщение на дисплее покупателя.
 */
public class CampaignResultMessageDisplayClient extends CampaignMessage {

    public CampaignResultMessageDisplayClient() {
        super(ResultType.MESSAGEDISPLAYCLIENT);
    }
}
