/*
 * Formats whole amounts in hundredths as decimal strings with a comma separator, returning null
 * for null input; for example, 12345 becomes "123,45".
 */
package su.obvaza.viewstate.impl.utils;

import java.math.BigDecimal;

public abstract class CurrencyUtil {
    public static String addTrailingZeroes(Integer value) {
        if (value == null) {
            return null;
        }
        // movePointLeft(2) shifts the value to scale 2, so 5 becomes "0.05" and -150 becomes
        // "-1.50" before the dot is turned into a comma.
        return new BigDecimal(value).movePointLeft(2).toString().replace(".", ",");
    }

    public static String addTrailingZeroesLong(Long value) {
        return value == null ? null
                : new BigDecimal(value)
                .movePointLeft(2)
                .toString()
                .replace(".", ",");
    }
}
