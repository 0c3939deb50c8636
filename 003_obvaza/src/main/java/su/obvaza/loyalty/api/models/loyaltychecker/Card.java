/*
 * Card presented in a check for the virtual cash desk, with its balance and group data; a separate
 * type from cards.Card.
 */
package su.obvaza.loyalty.api.models.loyaltychecker;

import java.io.Serializable;

import lombok.Data;

/**
 * Карта, предъявленная в чеке.
 */
@Data
public class Card implements Serializable {

    private String number;
    private Double bonusBalance;
    private Integer cardMode;
    private Integer idCardGroup;
    private String nameCardGroup;
}
