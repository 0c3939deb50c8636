package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Интервал времени действия акции в течение дня (время в формате ISO, например 09:00).
 */
@Data
public class CampaignTimeLimit implements Serializable {

    private String dateTimeStart;
    private String dateTimeEnd;
}
