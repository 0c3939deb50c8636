/*
 * Serializable product row of a check, with getters and setters generated by Lombok. Equality and
 * the hash code use only code and bcode, so rows that differ in name, price or quant still match
 * in sets and maps.
 */
package su.obvaza.viewstate.impl.loyaltychecker.vo;

import java.io.Serializable;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * Товар проверочного чека: код, штрихкод, название, цена и количество.
 * Товары с одним кодом и штрихкодом равны.
 */
@Getter
@Setter
public class VOProductListItem implements Serializable {

    private String code;
    private String bcode;
    private String name;
    private String price;
    private Integer quant;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VOProductListItem that = (VOProductListItem) o;
        // For example, two rows with code "1", the same bcode and quantities 2 and 5 are equal;
        // two null codes also count as equal.
        return Objects.equals(code, that.code) && Objects.equals(bcode, that.bcode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, bcode);
    }
}
