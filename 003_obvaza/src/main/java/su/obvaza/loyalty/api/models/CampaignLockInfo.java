package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Откуда заблокирована акция на редактирование. Время блокировки в сравнении не участвует.
 */
@Data
@EqualsAndHashCode(exclude = "time")
public class CampaignLockInfo implements Serializable {

    private Date time;
    private String ipAddress;
    private String browserName;
    private String browserVersion;
    private String os;
}
