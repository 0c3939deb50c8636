package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Item of a kit given by catalogs: how many goods of which catalogs, under which conditions.
 */
@Data
public class DiscountKitObjectItem {

    private String name;
    private List<String> goodsCode = new ArrayList<>();
    private Double goodsCount;
    private List<DiscountCondition> conditions = new ArrayList<>();
}
