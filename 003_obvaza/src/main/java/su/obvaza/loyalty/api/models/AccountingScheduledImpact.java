package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Запись истории начислений автоначисления бонусов по расписанию.
 */
@Data
public class AccountingScheduledImpact implements Serializable {

    private Date date;
    private String actionId;
    private String cardNumber;
    /** начислено баллов, в сотых */
    private Long amount;
    private String campaignId;
    private String campaignName;
}
