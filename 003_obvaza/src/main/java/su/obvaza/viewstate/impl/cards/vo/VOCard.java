/*
 * Holds one card's data for the view layer: ids for the card, its group and its client, optional
 * loaded group and client objects, validity dates, sums, multiplier fields, a discount and status
 * values. Bean Validation annotations bound string lengths and decimal ranges, and
 * VaadinTableColumn annotations give a subset of fields headers, visibility, widths and order.
 * Fields are filled through plain setters, while getBonusStateAsString derives its text from
 * bonusState each time it is called. equals and hashCode cover the ids and scalar fields but not
 * the loaded objects or display strings, so two cards with equal ids and values compare equal even
 * when those objects differ.
 */
package su.obvaza.viewstate.impl.cards.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Digits;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

/**
 * Карта
 */
@VaadinTableBean
public class VOCard implements Serializable
{
    /**
     * Card id; compared in equals and hashed, but not printed by toString.
     */
    private String idcard;

    /**
     * Loaded group object, printed by toString but left out of equals and hashCode, which compare
     * idcardgroup instead.
     */
    private VOCardGroup cardgroup;

    /**
     * Group id kept beside cardgroup; the two have separate setters, so neither updates the other.
     */
    private Integer idcardgroup;

    /**
     * Loaded client object, excluded from equals, hashCode and toString; idclient is what equality
     * compares.
     */
    private VOClient client;

    private String idclient;

    @VaadinTableColumn(header = "Номер карты", visible = true, width = 0, order = 2)
    @NotNull(message = "Не заполнен номер карты")
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String number;

    @VaadinTableColumn(header = "Начало действия карты", visible = false, width = 0, order = 3)
    private LocalDate validitydatebeg;

    @VaadinTableColumn(header = "Завершение действия карты", visible = false, width = 0, order = 4)
    private LocalDate validitydateend;

    @VaadinTableColumn(header = "Сумма на карте", visible = false, width = 0, order = 5)
    @DecimalMax(value = "999999999999999999.99", message = "Максимальное значение в этом поле 999999999999999999,99")
    @DecimalMin(value = "-999999999999999999.99", message = "Минимальное значение в этом поле -999999999999999999,99")
    @Digits(integer = 20, fraction = 2, message = "Ожидается дробное значение с использованием до двух знаков после запятой")
    private BigDecimal cardSum;

    @VaadinTableColumn(header = "Заблокирована", visible = false, width = 0)
    private Boolean blocked;

    /**
     * Same rules as cardSum but capped at 13 integer digits of either sign, e.g. 10000000000000.00
     * fails DecimalMax.
     */
    @DecimalMax(value = "9999999999999.99", message = "Максимальное значение в этом поле 9999999999999,99")
    @DecimalMin(value = "-9999999999999.99", message = "Минимальное значение в этом поле -9999999999999,99")
    @Digits(integer = 20, fraction = 2, message = "Ожидается дробное значение с использованием до двух знаков после запятой")
    private BigDecimal lastKnownBonusBalance;

    private LocalDate lastKnownBonusBalanceDate;

    /**
     * Non-negative value up to 9999999999999.99; zero passes because DecimalMin is inclusive by
     * default.
     */
    @DecimalMax(value = "9999999999999.99", message = "Максимальное значение в этом поле 9999999999999,99")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    @Digits(integer = 20, fraction = 2, message = "Ожидается дробное значение с использованием до двух знаков после запятой")
    private BigDecimal multiplicator;

    private LocalDate multiplicatorbeg;

    private LocalDate multiplicatorend;

    /**
     * Same bounds as multiplicator, checked on its own.
     */
    @DecimalMax(value = "9999999999999.99", message = "Максимальное значение в этом поле 9999999999999,99")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    @Digits(integer = 20, fraction = 2, message = "Ожидается дробное значение с использованием до двух знаков после запятой")
    private BigDecimal multiplicatorcurrent;

    @DecimalMax(value = "100", message = "Максимальное значение в этом поле 100")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    @Digits(integer = 20, fraction = 2, message = "Ожидается дробное значение с использованием до двух знаков после запятой")
    private BigDecimal  discountpercent;

    /**
     * Up to 100 characters; takes part in equals and hashCode but is not printed by toString.
     */
    @Size(max = 100, message = "Максимальная длина строки 100 символов")
    private String pincode;

    @Min(value = 0, message = "Минимальное значение в этом поле 0")
    private Integer purchases;

    private Integer cardstatus;

    @Size(max = 255, message = "Строка не должна быть длиннее 255 символов.")
    private String status;

    /**
     * Declared as a hidden table column of width 100; excluded from equals and hashCode.
     */
    @VaadinTableColumn(header = "Номер счета", visible = false, width = 100)
    private String accountNumber;

    /**
     * Source that getBonusStateAsString reads; excluded from equals and hashCode.
     */
    private BonusCard.StatusEnum bonusState;

    /**
     * Backing field for the visible status column; getBonusStateAsString computes its text from
     * bonusState and does not read this field.
     */
    @VaadinTableColumn(header = "Статус", visible = true, width = 0)
    private String bonusStateAsString;

    /**
     * Balance as text for the visible column; not compared in equals.
     */
    @VaadinTableColumn(header = "Баланс", visible = true, width = 0)
    private String balance;

    private String shopcode;

    private Integer options;

    /**
     * Returns the description of bonusState, or a fixed placeholder meaning the status is not
     * loaded when bonusState is null, so the column has text even before the state is set.
     */
    public String getBonusStateAsString()
    {
        if (bonusState == null)
            return "<Статус не загружен>";

        return bonusState.getDescription();
    }

    @Override
    public String toString()
    {
        // Builds a bracketed list of name-value pairs for thirteen fields; StringBuilder.append
        // writes "null" for null fields, and cardgroup is printed through its own toString.
        StringBuilder sb = new StringBuilder("[");
        sb.append("number ").append(number).append(",");
        sb.append("cardgroup ").append(cardgroup).append(",");
        sb.append("idcardgroup ").append(idcardgroup).append(",");
        sb.append("validitydatebeg ").append(validitydatebeg).append(",");
        sb.append("validitydateend ").append(validitydateend).append(",");
        sb.append("cardSum ").append(cardSum).append(",");
        sb.append("blocked ").append(blocked).append(",");
        sb.append("multiplicator ").append(multiplicator).append(",");
        sb.append("multiplicatorbeg ").append(multiplicatorbeg).append(",");
        sb.append("multiplicatorend ").append(multiplicatorend).append(",");
        sb.append("multiplicatorcurrent ").append(multiplicatorcurrent).append(",");
        sb.append("iscountpercent ").append(discountpercent).append(",");
        // The last pair closes the bracket instead of adding a comma, giving a shape like [number
        // 123,...,options 5].
        sb.append("options ").append(options).append("]");
        return sb.toString();
    }

    /**
     * Compares the same twenty-one fields that hashCode hashes, so cards that are equal here
     * always produce equal hash codes as long as those fields agree.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o)
    {
        // Identity shortcut skips the field-by-field comparison.
        if (this == o)
            return true;

        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // VOCard, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        VOCard card = (VOCard) o;

        // BigDecimal fields go through CompareNumeric.equalBigDecimal, and every other field uses
        // Objects.equals, which treats two nulls as equal; the && chain stops at the first field
        // that differs.
        return Objects.equals(idcard, card.idcard) &&
                Objects.equals(idcardgroup, card.idcardgroup) &&
                Objects.equals(idclient, card.idclient) &&
                Objects.equals(number, card.number) &&
                Objects.equals(validitydatebeg, card.validitydatebeg) &&
                Objects.equals(validitydateend, card.validitydateend) &&
                CompareNumeric.equalBigDecimal(cardSum, card.cardSum) &&
                Objects.equals(blocked, card.blocked) &&
                CompareNumeric.equalBigDecimal(lastKnownBonusBalance, card.lastKnownBonusBalance) &&
                Objects.equals(lastKnownBonusBalanceDate, card.lastKnownBonusBalanceDate) &&
                CompareNumeric.equalBigDecimal(multiplicator, card.multiplicator) &&
                Objects.equals(multiplicatorbeg, card.multiplicatorbeg) &&
                Objects.equals(multiplicatorend, card.multiplicatorend) &&
                CompareNumeric.equalBigDecimal(multiplicatorcurrent, card.multiplicatorcurrent) &&
                CompareNumeric.equalBigDecimal(discountpercent, card.discountpercent) &&
                Objects.equals(pincode, card.pincode) &&
                Objects.equals(purchases, card.purchases) &&
                Objects.equals(cardstatus, card.cardstatus) &&
                Objects.equals(status, card.status) &&
                Objects.equals(shopcode, card.shopcode) &&
                Objects.equals(options, card.options);
    }

    @Override
    public int hashCode()
    {
        // Objects.hash accepts nulls and combines the fields in the order given; the loaded
        // objects and display strings are left out, as in equals.
        return Objects.hash(idcard, idcardgroup, idclient, number, validitydatebeg, validitydateend, cardSum, blocked, lastKnownBonusBalance, lastKnownBonusBalanceDate, multiplicator, multiplicatorbeg, multiplicatorend, multiplicatorcurrent, discountpercent, pincode, purchases, cardstatus, status, shopcode, options);
    }

    /**
     * Getters return fields as stored, with no defaults and no validation; the annotation
     * constraints are checked only when a validator is run over the object.
     */
    public String getIdcard()
    {
        return idcard;
    }

    public VOCardGroup getCardgroup()
    {
        return cardgroup;
    }

    public Integer getIdcardgroup()
    {
        return idcardgroup;
    }

    public VOClient getClient()
    {
        return client;
    }

    public String getIdclient()
    {
        return idclient;
    }

    public String getNumber()
    {
        return number;
    }

    public LocalDate getValiditydatebeg()
    {
        return validitydatebeg;
    }

    public LocalDate getValiditydateend()
    {
        return validitydateend;
    }

    public BigDecimal getCardSum()
    {
        return cardSum;
    }

    public Boolean getBlocked()
    {
        return blocked;
    }

    public BigDecimal getLastKnownBonusBalance()
    {
        return lastKnownBonusBalance;
    }

    public LocalDate getLastKnownBonusBalanceDate()
    {
        return lastKnownBonusBalanceDate;
    }

    public BigDecimal getMultiplicator()
    {
        return multiplicator;
    }

    public LocalDate getMultiplicatorbeg()
    {
        return multiplicatorbeg;
    }

    public LocalDate getMultiplicatorend()
    {
        return multiplicatorend;
    }

    public BigDecimal getMultiplicatorcurrent()
    {
        return multiplicatorcurrent;
    }

    public BigDecimal getDiscountpercent()
    {
        return discountpercent;
    }

    public String getPincode()
    {
        return pincode;
    }

    public Integer getPurchases()
    {
        return purchases;
    }

    public Integer getCardstatus()
    {
        return cardstatus;
    }

    public String getStatus()
    {
        return status;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public BonusCard.StatusEnum getBonusState()
    {
        return bonusState;
    }

    public String getBalance()
    {
        return balance;
    }

    public String getShopcode()
    {
        return shopcode;
    }

    public Integer getOptions()
    {
        return options;
    }

    /**
     * Setters store the value as given and trigger no validation or change to related fields; for
     * example, setCardgroup leaves idcardgroup as it was.
     */
    public void setIdcard(String idcard)
    {
        this.idcard = idcard;
    }

    public void setCardgroup(VOCardGroup cardgroup)
    {
        this.cardgroup = cardgroup;
    }

    public void setIdcardgroup(Integer idcardgroup)
    {
        this.idcardgroup = idcardgroup;
    }

    public void setClient(VOClient client)
    {
        this.client = client;
    }

    public void setIdclient(String idclient)
    {
        this.idclient = idclient;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setValiditydatebeg(LocalDate validitydatebeg)
    {
        this.validitydatebeg = validitydatebeg;
    }

    public void setValiditydateend(LocalDate validitydateend)
    {
        this.validitydateend = validitydateend;
    }

    public void setCardSum(BigDecimal cardSum)
    {
        this.cardSum = cardSum;
    }

    public void setBlocked(Boolean blocked)
    {
        this.blocked = blocked;
    }

    public void setLastKnownBonusBalance(BigDecimal lastKnownBonusBalance)
    {
        this.lastKnownBonusBalance = lastKnownBonusBalance;
    }

    public void setLastKnownBonusBalanceDate(LocalDate lastKnownBonusBalanceDate)
    {
        this.lastKnownBonusBalanceDate = lastKnownBonusBalanceDate;
    }

    public void setMultiplicator(BigDecimal multiplicator)
    {
        this.multiplicator = multiplicator;
    }

    public void setMultiplicatorbeg(LocalDate multiplicatorbeg)
    {
        this.multiplicatorbeg = multiplicatorbeg;
    }

    public void setMultiplicatorend(LocalDate multiplicatorend)
    {
        this.multiplicatorend = multiplicatorend;
    }

    public void setMultiplicatorcurrent(BigDecimal multiplicatorcurrent)
    {
        this.multiplicatorcurrent = multiplicatorcurrent;
    }

    public void setDiscountpercent(BigDecimal discountpercent)
    {
        this.discountpercent = discountpercent;
    }

    public void setPincode(String pincode)
    {
        this.pincode = pincode;
    }

    public void setPurchases(Integer purchases)
    {
        this.purchases = purchases;
    }

    public void setCardstatus(Integer cardstatus)
    {
        this.cardstatus = cardstatus;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    /**
     * The new state shows up in the next call to getBonusStateAsString, since that method reads
     * this field each time.
     */
    public void setBonusState(BonusCard.StatusEnum bonusState)
    {
        this.bonusState = bonusState;
    }

    /**
     * Stores into bonusStateAsString; the getter of the same name returns text derived from
     * bonusState, not this value.
     */
    public void setBonusStateAsString(String bonusStateAsString)
    {
        this.bonusStateAsString = bonusStateAsString;
    }

    public void setBalance(String balance)
    {
        this.balance = balance;
    }

    public void setShopcode(String shopcode)
    {
        this.shopcode = shopcode;
    }

    public void setOptions(Integer options)
    {
        this.options = options;
    }
}
