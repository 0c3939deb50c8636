/*
 * A CSV row bean: opencsv binds column 0 to the number and column 1 to the balance. Equality and
 * hash use only the number. In a HashSet, a later row with an already present number is therefore
 * dropped, and its balance is lost.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.opencsv.bean.CsvBindByPosition;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Строка групповой операции с активами: номер карты (сертификата) и сумма.
 * Строки с одинаковым номером считаются одной строкой.
 */
public class VOGroupAssets implements Serializable {

    @CsvBindByPosition(position = 0)
    private String number;

    @CsvBindByPosition(position = 1)
    private BigDecimal balance;

    /**
     * opencsv needs this no-argument constructor to create a row before filling its fields by
     * position.
     */
    public VOGroupAssets() {
    }

    public VOGroupAssets(String number, BigDecimal balance) {
        this.number = number;
        this.balance = balance;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The balance is ignored here; two rows whose numbers are both null are equal.
        return Objects.equals(number, ((VOGroupAssets) o).number);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(number);
    }
}
