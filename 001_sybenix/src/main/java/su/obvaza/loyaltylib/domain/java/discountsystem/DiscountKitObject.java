/*
 * Kit discount object built from catalog items. With callSuper = false, Lombok's equals and
 * hashCode compare only the fields declared here, not those inherited from DiscountObject.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Kit of goods given by catalogs.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountKitObject extends DiscountObject {

    private String name;
    private Integer maxtimes;
    private boolean maxTimesNotSpecified;
    private boolean byTmc;
    private boolean cartesian;
    private boolean distributeByCheck;
    private List<DiscountKitObjectItem> listKitItems = new ArrayList<>();
}
