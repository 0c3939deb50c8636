/*
 * Receipt message result whose constructor always sets the result type MESSAGECLIENT.
 */
package su.obvaza.loyalty.api.models;

/**
 * Сообщение на чеке покупателя.
 */
public class CampaignResultMessageClient extends CampaignMessage {

    public CampaignResultMessageClient() {
        super(ResultType.MESSAGECLIENT);
    }
}
