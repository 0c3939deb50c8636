package su.obvaza.loyalty.api.models.licence;

import java.io.Serializable;

import lombok.Data;

/**
 * Ответ на проверку (загрузку) лицензии: код результата и сообщение.
 */
@Data
public class LicenceResponse implements Serializable {

    private LoyaltyLicenceError code;
    private String message;
}
