/*
 * Receipt position badge result. The constructor sets POSITION_NOTIFICATION, and the text and
 * background colours are plain strings with no default and no format check.
 */
package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Уведомление (бейдж) на позиции чека.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CampaignResultPositionNotification extends CampaignMessage {

    private String textColor;
    private String backgroundColor;

    public CampaignResultPositionNotification() {
        super(ResultType.POSITION_NOTIFICATION);
    }
}
