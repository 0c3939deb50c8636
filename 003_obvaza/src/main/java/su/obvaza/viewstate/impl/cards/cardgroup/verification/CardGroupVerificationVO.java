package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Способ верификации группы карт для показа в таблице: сам способ и его привязка к группе
 */
@Getter
@Setter
public class CardGroupVerificationVO implements Serializable {

    private Integer idCardGroup;
    private Integer idVerification;
    private Integer inputSource;
    private Boolean extraVerification;
    private String name;
    private String type;
    private Integer attribute;
}
