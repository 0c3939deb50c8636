/*
 * Report message result. The constructor sets the type MESSAGEREPORT, and reportType stays null
 * until set because it has no default.
 */
package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Сообщение в отчёт.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CampaignResultMessageReport extends CampaignMessage {

    private LoyaltyConstants.ReportType reportType;

    public CampaignResultMessageReport() {
        super(ResultType.MESSAGEREPORT);
    }
}
