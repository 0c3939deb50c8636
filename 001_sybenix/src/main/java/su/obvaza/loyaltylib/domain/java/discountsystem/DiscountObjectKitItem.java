package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Item of a kit given by goods codes: how many of which goods.
 */
@Data
public class DiscountObjectKitItem {

    private String name;
    private List<String> goodsCode = new ArrayList<>();
    private List<String> extendedOptions = new ArrayList<>();
    private Double goodsCount;
}
