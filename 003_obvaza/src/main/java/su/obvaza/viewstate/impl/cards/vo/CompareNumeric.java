/*
 * Equality for BigDecimal and BigInteger that tolerates null. Two nulls are equal, a single null
 * is not, and otherwise the values are compared numerically.
 */
package su.obvaza.viewstate.impl.cards.vo;

import java.math.BigDecimal;
import java.math.BigInteger;

public class CompareNumeric {

    public static boolean equalBigDecimal(BigDecimal bd1, BigDecimal bd2) {
        if (bd1 == null) {
            return bd2 == null;
        }
        if (bd2 == null) {
            return false;
        }
        // compareTo ignores scale, so 1.0 and 1.00 count as equal here, while BigDecimal.equals
        // would reject them.
        return bd1.compareTo(bd2) == 0;
    }

    public static boolean equalBigInteger(BigInteger bi1, BigInteger bi2) {
        if (bi1 == null) {
            return bi2 == null;
        }
        if (bi2 == null) {
            return false;
        }
        return bi1.compareTo(bi2) == 0;
    }

}
