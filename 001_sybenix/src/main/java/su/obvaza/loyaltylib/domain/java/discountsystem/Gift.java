/*
 * Lombok data holder for a gift; its Integer counts may be null, unlike its boolean flags.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Gift a discount gives.
 */
@Data
public class Gift {

    private boolean canCancel;
    private String catalogCode;
    private Integer minCount;
    private Integer count;
    private boolean asGoods;
}
