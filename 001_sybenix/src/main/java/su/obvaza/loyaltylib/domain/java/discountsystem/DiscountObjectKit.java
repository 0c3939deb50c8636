/*
 * Kit discount object built from goods-code items. callSuper = false makes equals and hashCode
 * compare only this class's fields, ignoring any inherited from DiscountObject.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Kit of goods given by goods codes.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountObjectKit extends DiscountObject {

    private String name;
    private Integer maxtimes;
    private boolean maxTimesNotSpecified;
    private String kittype;
    private List<DiscountObjectKitItem> listKitItems = new ArrayList<>();
}
