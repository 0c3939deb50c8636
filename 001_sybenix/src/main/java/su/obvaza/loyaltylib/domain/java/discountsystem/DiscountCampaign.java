/*
 * Lombok data holder for one campaign and its discounts; @Data generates the accessors, and its
 * equality covers every field, including the nested discounts list.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * Discount campaign: when it works and its discounts.
 */
@Data
public class DiscountCampaign {

    private Long id;
    private String name;
    private boolean active;
    private Integer priority;
    private String beginTime;
    private String endTime;
    private List<Integer> daysOfWeek = new ArrayList<>();
    /**
     * Unlike daysOfWeek and discounts, this list and the next two start as null, so callers must
     * check for null before iterating them.
     */
    private List<String> labels;
    private List<String> qualifiers;
    private List<List<String>> checkedTags;
    /**
     * A Boolean wrapper, so it can be null as well as true or false; the same holds for
     * manualActivate.
     */
    private Boolean tagsIsAllowed;
    private Integer weight;
    private boolean weightNotSet;
    private Date beginDate;
    private Date endDate;
    private Date beginRangeDate;
    private Date endRangeDate;
    private Boolean manualActivate;
    private String beginBonusesIntervalCondition;
    private Integer beginBonusesIntervalValue;
    private String beginBonusesIntervalMetric;
    private String beginDateWithBeginNextMetric;
    private String beginDateWithBeginCurrentMetric;
    private String beginBonusesDateCalculate;
    private String endBonusesIntervalCondition;
    private Integer endBonusesIntervalValue;
    private String endBonusesIntervalMetric;
    private String endBonusesDateCalculate;
    private InteractionType discountInteraction;
    private List<Discount> discounts = new ArrayList<>();
}
