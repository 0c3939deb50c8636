package su.obvaza.viewstate.impl.certificate.vo;

import java.io.Serializable;

import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.viewstate.impl.utils.CurrencyUtil;

/**
 * Сертификат группы для показа в списке сертификатов.
 * Номер диапазона, которому на сервере сертификатов не нашлось сертификата, показывается
 * фиктивным сертификатом ({@code entityIsFake}).
 */
public class VOCertificate implements Serializable {

    private String number;
    /**
     * Баланс в сотых долях единицы
     */
    private Long balance;
    private BonusCard.StatusEnum status;
    private String displayedBalance;
    private boolean entityIsFake;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

    public BonusCard.StatusEnum getStatus() {
        return status;
    }

    public void setStatus(BonusCard.StatusEnum status) {
        this.status = status;
    }

    public String getDisplayedNumber() {
        return number;
    }

    /**
     * @return заданный текст баланса, иначе баланс с копейками
     */
    public String getDisplayedBalance() {
        if (displayedBalance != null) {
            return displayedBalance;
        }
        return balance != null ? CurrencyUtil.addTrailingZeroesLong(balance) : "";
    }

    public void setDisplayedBalance(String displayedBalance) {
        this.displayedBalance = displayedBalance;
    }

    public boolean isEntityIsFake() {
        return entityIsFake;
    }

    public void setEntityIsFake(boolean entityIsFake) {
        this.entityIsFake = entityIsFake;
    }
}
