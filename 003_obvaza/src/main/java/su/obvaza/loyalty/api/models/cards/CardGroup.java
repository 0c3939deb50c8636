/*
 * Serializable card group record whose accessors, equality and string form come from Lombok. Its
 * cardmode number maps to a type through CardGroupTypes.getCardGroupType, which returns null for a
 * null or unknown number.
 */
package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;

import lombok.Data;

/**
 * Группа карт кассового сервера.
 */
@Data
public class CardGroup implements Serializable {

    private Integer idcardgroup;
    private String name;
    private String text;
    /** тип карт группы, см. {@link CardGroupTypes} */
    private Integer cardmode;
    private String prefixbeg;
    private String prefixend;
    private Integer lenbeg;
    private Integer lenend;
    private Integer inputmask;
    private Integer currencyCode;
    private Integer discounttype;
    private BigDecimal discountvalue;
    private String pattern;
    private String regexrule;
    private Integer bonususecase;
    private Boolean showinfo;
    private Boolean notaddemptycard;
    private Boolean printinfo;
    private String regexpattern;
    private Integer searchrule;
    /**
     * Each binding's key holds a group id, a verification id and an input source.
     */
    private Collection<CardGroupVerification> cardGroupVerifications;
}
