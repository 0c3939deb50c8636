package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;

import lombok.Data;

/**
 * Привязка способа верификации к группе карт.
 */
@Data
public class CardGroupVerification implements Serializable {

    private CardGroupVerificationPK pk;
    /** дополнительная верификация: 1 - да, 0 - нет */
    private Integer extraVerification;
}
