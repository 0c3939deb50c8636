/*
 * Cashier message result. The constructor fixes the result type to MESSAGECASH, and
 * showCashTextToConsultant starts as false rather than null.
 */
package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Сообщение кассиру.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CampaignResultMessageCash extends CampaignMessage {

    /** показывать сообщение кассиру-консультанту на КСО */
    private Boolean showCashTextToConsultant = false;

    public CampaignResultMessageCash() {
        super(ResultType.MESSAGECASH);
    }
}
