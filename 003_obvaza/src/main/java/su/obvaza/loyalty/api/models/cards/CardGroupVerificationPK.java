package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;

import lombok.Data;

/**
 * Ключ привязки способа верификации к группе карт.
 */
@Data
public class CardGroupVerificationPK implements Serializable {

    private Integer idCardGroup;
    private Integer idVerification;
    private Integer inputSource;
}
