/*
 * Plain data holder for a cash-server card. It carries identifiers, the nested group and client
 * alongside their bare ids, the number, date ranges, sums and balances, multiplier settings, a pin
 * code and integer status fields.
 */
package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Карта кассового сервера.
 */
@Data
public class Card implements Serializable {

    private String idcard;
    /**
     * The nested group and idcardgroup are separate fields, as are client and idclient, so setting
     * one leaves the other unchanged.
     */
    private CardGroup cardgroup;
    private Integer idcardgroup;
    private Client client;
    private String idclient;
    private String number;
    private Date validitydatebeg;
    private Date validitydateend;
    private BigDecimal cardSum;
    private Integer blocked;
    private BigDecimal lastKnownBonusBalance;
    private Date lastKnownBonusBalanceDate;
    private BigDecimal multiplicator;
    private Date multiplicatorbeg;
    private Date multiplicatorend;
    private BigDecimal multiplicatorcurrent;
    private BigDecimal discountpercent;
    private String pincode;
    private Integer purchases;
    private Integer cardstatus;
    private String shopcode;
    private Integer options;
}
