/*
 * Lombok data holder for one discount: @Data generates accessors, equals, hashCode and toString
 * over all fields. Each list field starts as an empty ArrayList, so a new Discount returns empty
 * lists rather than null until a setter replaces them.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Discount of a campaign: on what object, under which conditions, at which rate.
 */
@Data
public class Discount {

    private Long id;
    private String name;
    private String clientText;
    private String clientDisplayText;
    private String cashText;
    private boolean showCashTextToConsultant;
    private DiscountObject discountObject;
    private List<DiscountCondition> discountConditions = new ArrayList<>();
    private DiscountRate discountRate;
    private boolean minPriceIgnored;
    private boolean active;
    private List<Coupon> coupons = new ArrayList<>();
    private List<Counter> counters = new ArrayList<>();
    private List<Gift> gifts = new ArrayList<>();
    private List<Report> reports = new ArrayList<>();
    private List<PositionMark> discountMarks = new ArrayList<>();
}
