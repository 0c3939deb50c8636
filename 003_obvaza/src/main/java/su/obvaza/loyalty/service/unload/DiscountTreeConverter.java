/*
 * Maps one program campaign onto the discount engine's DiscountCampaign. convert copies the
 * campaign-level fields, fills kind-specific fields through setKindFields, and turns each
 * CampaignResult into a Discount numbered from 1. Each discount gets the campaign conditions, then
 * the time window from timeCondition, then the result's own conditions, plus an object and a rate
 * chosen by result subtype. Template text in gifts, coupons and kit items is filled with the
 * result's variable values through TemplateStringFiller. Numeric strings are read by number, which
 * yields null instead of throwing. DiscountSchemeBuilder also uses priority to order campaigns.
 */
package su.obvaza.loyalty.service.unload;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignCondition;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultCoupon;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignResultKitObject;
import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.api.models.CampaignTimeLimit;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.GiftTemplate;
import su.obvaza.loyalty.api.models.template.KitItem;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.utils.HTMLTranslator;
import su.obvaza.loyalty.utils.TemplateStringFiller;
import su.obvaza.loyaltylib.domain.java.discountsystem.ConditionTemplate;
import su.obvaza.loyaltylib.domain.java.discountsystem.Counter;
import su.obvaza.loyaltylib.domain.java.discountsystem.Coupon;
import su.obvaza.loyaltylib.domain.java.discountsystem.Discount;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaign;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCardCondition;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCondition;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCouponCondition;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountKitObject;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountKitObjectItem;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountObject;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountObjectCheck;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountObjectPosition;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRate;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateCalculate;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateIndex;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateKitObject;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateKitObjectItem;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRatePercent;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRatePrice;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountRateSum;
import su.obvaza.loyaltylib.domain.java.discountsystem.Gift;
import su.obvaza.loyaltylib.domain.java.discountsystem.InteractionType;
import su.obvaza.loyaltylib.domain.java.discountsystem.PositionMark;
import su.obvaza.loyaltylib.domain.java.discountsystem.Report;
import su.obvaza.loyaltylib.domain.java.discountsystem.TemplateValue;

/**
 * Перевод акции программы в акцию дерева движка скидок. Условия акции (и интервалы времени её действия)
 * становятся условиями каждой скидки; каждый результат акции (воздействие, набор, купон, сообщение)
 * становится скидкой со своими условиями, объектом и ставкой.
 */
final class DiscountTreeConverter {

    private static final String TIME_CONDITION_DESCRIPTION = "Время действия акции";

    private DiscountTreeConverter() {
    }

    /**
     * The campaign id must parse as a long. weightNotSet starts as true and is replaced only by
     * the bonus branches of setKindFields, which runs after that assignment.
     */
    static DiscountCampaign convert(Campaign campaign) {
        DiscountCampaign result = new DiscountCampaign();
        result.setId(Long.valueOf(campaign.getId()));
        result.setName(campaign.getName());
        result.setActive(true);
        result.setPriority(priority(campaign));
        result.setBeginDate(campaign.getBegin());
        result.setEndDate(campaign.getEnd());
        if (campaign.getWeekDayLimit() != null) {
            result.getDaysOfWeek().addAll(campaign.getWeekDayLimit());
        }
        if (CollectionUtils.isNotEmpty(campaign.getQualifiers())) {
            // Qualifiers are passed by enum name and sorted alphabetically, so their order does
            // not depend on the stored order.
            result.setQualifiers(campaign.getQualifiers().stream().map(Enum::name).sorted().collect(Collectors.toList()));
        }
        List<List<String>> tags = checkedTags(campaign.getShopGroupLabels());
        // The tag restriction is switched on only when at least one shop group has labels.
        if (!tags.isEmpty()) {
            result.setCheckedTags(tags);
            result.setTagsIsAllowed(true);
        }
        result.setWeightNotSet(true);
        result.setDiscountInteraction(InteractionType.ALL);
        setKindFields(campaign, result);

        // Discount ids restart at 1 for every campaign and follow the order of getResults.
        long discountId = 1;
        for (CampaignResult campaignResult : campaign.getResults()) {
            Discount discount = discount(campaign, campaignResult);
            discount.setId(discountId++);
            result.getDiscounts().add(discount);
        }
        return result;
    }

    /**
     * Only discount, advertising and coupon campaigns carry a priority; every other kind gives
     * null, which DiscountSchemeBuilder sorts last.
     */
    static Integer priority(Campaign campaign) {
        if (campaign instanceof su.obvaza.loyalty.api.models.DiscountCampaign discountCampaign) {
            return discountCampaign.getPriority();
        }
        if (campaign instanceof AdvertisingCampaign advertisingCampaign) {
            return advertisingCampaign.getPriority();
        }
        if (campaign instanceof CouponCampaign couponCampaign) {
            return couponCampaign.getPriority();
        }
        return null;
    }

    /**
     * Each branch matches one campaign class; a campaign that matches no branch keeps the defaults
     * set in convert.
     */
    private static void setKindFields(Campaign campaign, DiscountCampaign result) {
        if (campaign instanceof su.obvaza.loyalty.api.models.DiscountCampaign discountCampaign) {
            result.setManualActivate(discountCampaign.getManualActivate());
            if (CollectionUtils.isNotEmpty(discountCampaign.getLabels())) {
                result.setLabels(new ArrayList<>(discountCampaign.getLabels()));
            }
        } else if (campaign instanceof BonusCampaign bonus) {
            result.setWeightNotSet(bonus.isWeightNotSet());
            // Here the weight comes from its getValue(); auto-accrue campaigns derive it
            // differently below.
            result.setWeight(bonus.getWeight() == null ? null : bonus.getWeight().getValue());
            result.setBeginBonusesIntervalCondition(name(bonus.getBeginBonusesIntervalCondition()));
            result.setBeginBonusesIntervalValue(bonus.getBeginBonusesIntervalValue());
            result.setBeginBonusesIntervalMetric(name(bonus.getBeginBonusesIntervalMetric()));
            result.setBeginDateWithBeginCurrentMetric(name(bonus.getBeginDateWithBeginCurrentMetric()));
            result.setBeginDateWithBeginNextMetric(name(bonus.getBeginDateWithBeginNextMetric()));
            result.setBeginRangeDate(bonus.getBeginRangeDate());
            result.setEndBonusesIntervalCondition(name(bonus.getEndBonusesIntervalCondition()));
            result.setEndBonusesIntervalValue(bonus.getEndBonusesIntervalValue());
            result.setEndBonusesIntervalMetric(name(bonus.getEndBonusesIntervalMetric()));
            result.setEndRangeDate(bonus.getEndRangeDate());
        } else if (campaign instanceof BonusAutoAccrueCampaign bonus) {
            result.setWeightNotSet(bonus.isWeightNotSet());
            // The weight is the enum position counted from 1: the first constant gives 1 and the
            // third gives 3. Reordering that enum therefore changes the uploaded weight.
            result.setWeight(bonus.getWeight() == null ? null : bonus.getWeight().ordinal() + 1);
            result.setBeginBonusesIntervalCondition(name(bonus.getBeginBonusesIntervalCondition()));
            result.setBeginBonusesIntervalValue(bonus.getBeginBonusesIntervalValue());
            result.setBeginBonusesIntervalMetric(name(bonus.getBeginBonusesIntervalMetric()));
            result.setBeginDateWithBeginCurrentMetric(name(bonus.getBeginDateWithBeginCurrentMetric()));
            result.setBeginDateWithBeginNextMetric(name(bonus.getBeginDateWithBeginNextMetric()));
            result.setBeginRangeDate(bonus.getBeginRangeDate());
            result.setEndBonusesIntervalCondition(name(bonus.getEndBonusesIntervalCondition()));
            result.setEndBonusesIntervalValue(bonus.getEndBonusesIntervalValue());
            result.setEndBonusesIntervalMetric(name(bonus.getEndBonusesIntervalMetric()));
            result.setEndRangeDate(bonus.getEndRangeDate());
        } else if (campaign instanceof CouponCampaign coupon) {
            // срок действия выдаваемых купонов - в тех же полях, что срок действия начисленных бонусов
            result.setBeginBonusesIntervalCondition(name(coupon.getBeginCouponIntervalCondition()));
            result.setBeginBonusesIntervalValue(coupon.getBeginCouponIntervalValue());
            result.setBeginBonusesIntervalMetric(name(coupon.getBeginCouponIntervalMetric()));
            result.setBeginDateWithBeginCurrentMetric(name(coupon.getBeginDateWithBeginCurrentMetric()));
            result.setBeginDateWithBeginNextMetric(name(coupon.getBeginDateWithBeginNextMetric()));
            result.setBeginRangeDate(coupon.getBeginRangeDate());
            result.setEndBonusesIntervalCondition(name(coupon.getEndCouponIntervalCondition()));
            result.setEndBonusesIntervalValue(coupon.getEndCouponIntervalValue());
            result.setEndBonusesIntervalMetric(name(coupon.getEndCouponIntervalMetric()));
            result.setEndRangeDate(coupon.getEndRangeDate());
        }
    }

    /**
     * Builds one inner list of label codes for each shop group that has labels; groups without
     * labels are skipped. For example, groups [A, B], [] and [C] give [[A, B], [C]].
     */
    private static List<List<String>> checkedTags(List<ShopGroupLabel> groups) {
        List<List<String>> tags = new ArrayList<>();
        if (groups != null) {
            for (ShopGroupLabel group : groups) {
                if (CollectionUtils.isNotEmpty(group.getLabels())) {
                    tags.add(group.getLabels().stream().map(ShopLabel::getCode).collect(Collectors.toList()));
                }
            }
        }
        return tags;
    }

    /**
     * Joins all time limits into one expression with or, so the campaign applies inside any of
     * them. A missing start defaults to 00:00 and a missing end to 23:59, and each value is cut to
     * five characters. Limits 09:00:00 to 12:00 and blank to 18:30:00 give cf.checkTimeIn('09:00',
     * '12:00') or cf.checkTimeIn('00:00', '18:30'). With no limits the method returns null and no
     * condition is added.
     */
    private static DiscountCondition timeCondition(List<CampaignTimeLimit> timeLimits) {
        if (CollectionUtils.isEmpty(timeLimits)) {
            return null;
        }
        DiscountCondition condition = new DiscountCondition();
        condition.setCondition(timeLimits.stream()
                .map(limit -> String.format("cf.checkTimeIn('%s', '%s')",
                        StringUtils.left(StringUtils.defaultIfBlank(limit.getDateTimeStart(), "00:00"), 5),
                        StringUtils.left(StringUtils.defaultIfBlank(limit.getDateTimeEnd(), "23:59"), 5)))
                .collect(Collectors.joining(" or ")));
        condition.setDescription(TIME_CONDITION_DESCRIPTION);
        return condition;
    }

    /**
     * Conditions are added in this order: campaign conditions, then the time window, then the
     * result's conditions. The object comes from the campaign's object type and is replaced for
     * kit results.
     */
    private static Discount discount(Campaign campaign, CampaignResult campaignResult) {
        Discount discount = new Discount();
        discount.setName(campaignResult.getName());
        discount.setActive(true);
        discount.setMinPriceIgnored(Boolean.TRUE.equals(campaign.getMinPriceIgnored()));
        discount.getDiscountConditions().addAll(conditions(campaign.getConditions()));
        DiscountCondition timeCondition = timeCondition(campaign.getMultipleTimeLimits());
        if (timeCondition != null) {
            discount.getDiscountConditions().add(timeCondition);
        }
        discount.getDiscountConditions().addAll(conditions(campaignResult.getConditions()));
        discount.setDiscountObject(object(campaign.getObjectType()));

        // At most one branch matches each result; a result of any other class gets only the
        // conditions, the object and the counters.
        if (campaignResult instanceof CampaignResultImpact impact) {
            Map<String, String> values = values(impact.getValues());
            if (impact.getRate() != null) {
                discount.setDiscountRate(rate(impact.getRate().getType(), impact.getRate().getCalculateExpression()));
            }
            if (impact.getGifts() != null) {
                // Gift fields are template text filled with this impact's values before they are
                // read as numbers or booleans.
                impact.getGifts().forEach(gift -> discount.getGifts().add(gift(gift, values)));
            }
        } else if (campaignResult instanceof CampaignResultKitObject kit) {
            setKit(campaign.getResultTemplate(), kit, discount);
        } else if (campaignResult instanceof CampaignResultCoupon coupon) {
            discount.getCoupons().add(coupon(coupon));
        } else if (campaignResult instanceof CampaignResultMessageCash message) {
            // Cash, client and display texts and position marks go through
            // HTMLTranslator.translateCashText, while report values keep the raw HTML text.
            discount.setCashText(HTMLTranslator.translateCashText(message.getHtmlText()));
            discount.setShowCashTextToConsultant(Boolean.TRUE.equals(message.getShowCashTextToConsultant()));
        } else if (campaignResult instanceof CampaignResultMessageClient message) {
            discount.setClientText(HTMLTranslator.translateCashText(message.getHtmlText()));
        } else if (campaignResult instanceof CampaignResultMessageDisplayClient message) {
            discount.setClientDisplayText(HTMLTranslator.translateCashText(message.getHtmlText()));
        } else if (campaignResult instanceof CampaignResultMessageReport message) {
            Report report = new Report();
            report.setType(message.getReportType() == null ? null : message.getReportType().getType());
            report.setValue(message.getHtmlText());
            discount.getReports().add(report);
        } else if (campaignResult instanceof CampaignResultPositionNotification notification) {
            PositionMark mark = new PositionMark();
            mark.setText(HTMLTranslator.translateCashText(notification.getHtmlText()));
            mark.setTextColor(notification.getTextColor());
            mark.setBackgroundColor(notification.getBackgroundColor());
            discount.getDiscountMarks().add(mark);
        }

        // Counters are attached for every result type, after the type-specific part.
        if (campaignResult.getCounters() != null) {
            campaignResult.getCounters().forEach(counter -> discount.getCounters().add(counter(counter)));
        }
        return discount;
    }

    private static DiscountObject object(CampaignObjectType objectType) {
        // Only POSITION gives a position object; every other value, including null, gives a check
        // object.
        return objectType == CampaignObjectType.POSITION ? new DiscountObjectPosition() : new DiscountObjectCheck();
    }

    private static List<DiscountCondition> conditions(List<CampaignCondition> campaignConditions) {
        List<DiscountCondition> conditions = new ArrayList<>();
        if (campaignConditions != null) {
            for (CampaignCondition campaignCondition : campaignConditions) {
                // The condition's own type wins. When it is null and a template exists, the
                // template's type is used; with neither, the type stays null, and condition()
                // turns that into a plain condition.
                ConditionType type = campaignCondition.getType() != null || campaignCondition.getTemplate() == null
                        ? campaignCondition.getType() : campaignCondition.getTemplate().getType();
                DiscountCondition condition = condition(type);
                condition.setCondition(campaignCondition.getExpression());
                condition.setDescription(campaignCondition.getDescription());
                condition.setTemplate(template(campaignCondition.getTemplate()));
                conditions.add(condition);
            }
        }
        return conditions;
    }

    /**
     * CARD and COUPON get their dedicated condition classes; any other type, including null, gets
     * a plain DiscountCondition.
     */
    private static DiscountCondition condition(ConditionType type) {
        if (type == ConditionType.CARD) {
            return new DiscountCardCondition();
        }
        if (type == ConditionType.COUPON) {
            return new DiscountCouponCondition();
        }
        return new DiscountCondition();
    }

    /**
     * Copies a program condition template into the engine's form: the name becomes the
     * specification and the expression the definition. It adds one value for each variable except
     * static text, in the iteration order of the variables map.
     */
    private static ConditionTemplate template(su.obvaza.loyalty.api.models.template.ConditionTemplate conditionTemplate) {
        if (conditionTemplate == null) {
            return null;
        }
        ConditionTemplate template = new ConditionTemplate();
        template.setSpecification(conditionTemplate.getName());
        template.setDefinition(conditionTemplate.getExpression());
        if (conditionTemplate.getVariables() != null) {
            conditionTemplate.getVariables().values().stream()
                    .filter(variable -> variable.getType() != VariableType.STATIC_TEXT)
                    .forEach(variable -> {
                        TemplateValue value = new TemplateValue();
                        value.setLabel(variable.getLabel());
                        value.setType(name(variable.getType()));
                        value.setDefaultValue(variable.getDefaultValue());
                        template.getValues().add(value);
                    });
        }
        return template;
    }

    /**
     * Ставка по виду ставки и выражению расчёта: число - ставка с этим значением, иначе - вычисляемая ставка.
     */
    private static DiscountRate rate(su.obvaza.loyalty.api.models.DiscountRate.RateType type, String expression) {
        // With no type or a blank expression there is no rate, and callers store null.
        if (type == null || StringUtils.isBlank(expression)) {
            return null;
        }
        BigDecimal value = number(expression);
        if (value != null) {
            switch (type) {
                case PERCENT:
                    DiscountRatePercent percent = new DiscountRatePercent();
                    percent.setDiscountValue(value);
                    return percent;
                case SUM:
                    DiscountRateSum sum = new DiscountRateSum();
                    sum.setDiscountValue(value);
                    return sum;
                case PRICE:
                    DiscountRatePrice price = new DiscountRatePrice();
                    price.setDiscountValue(value);
                    return price;
                case INDEX:
                    // Index accepts whole numbers only. 3.00 strips to scale 0 and gives 3, and
                    // 300 strips to 3E+2 with scale -2 and gives 300. 2.5 keeps scale 1 and falls
                    // through to a calculated rate.
                    if (value.stripTrailingZeros().scale() <= 0) {
                        DiscountRateIndex index = new DiscountRateIndex();
                        index.setDiscountValue(value.intValue());
                        return index;
                    }
                    break;
                default:
                    break;
            }
        }
        // This point is reached for non-numeric expressions, fractional index values and numeric
        // values of any other type. The trimmed expression is sent as is, CALCULATED_PERCENT is
        // reported as PERCENT, and other types keep their own name, so SUM with price * 0.1 gives
        // a calculated rate of type SUM.
        DiscountRateCalculate calculate = new DiscountRateCalculate();
        calculate.setDiscountValue(expression.trim());
        calculate.setDiscountRateType(type == su.obvaza.loyalty.api.models.DiscountRate.RateType.CALCULATED_PERCENT
                ? su.obvaza.loyalty.api.models.DiscountRate.RateType.PERCENT.name() : type.name());
        return calculate;
    }

    /**
     * Builds the kit from the result template's kit items, not from the result itself; the result
     * supplies only the variable values and the kit flags. Without a template or kit items, the
     * object and rate stay empty. The kit object and rate replace the object that discount had
     * already set.
     */
    private static void setKit(ResultTemplate resultTemplate, CampaignResultKitObject kit, Discount discount) {
        Map<String, String> values = values(kit.getValues());
        DiscountKitObject kitObject = new DiscountKitObject();
        kitObject.setName(kit.getName());
        kitObject.setMaxTimesNotSpecified(kit.isMaxTimesNotSpecified());
        BigDecimal maxTimes = number(kit.getMaxtimes());
        // Max times is set only when it is specified and numeric; intValue drops any fraction, so
        // 2.7 gives 2.
        if (!kit.isMaxTimesNotSpecified() && maxTimes != null) {
            kitObject.setMaxtimes(maxTimes.intValue());
        }
        kitObject.setByTmc(Boolean.TRUE.equals(kit.getByTmc()));
        kitObject.setCartesian(Boolean.TRUE.equals(kit.getCartesian()));
        kitObject.setDistributeByCheck(Boolean.TRUE.equals(kit.getDistributeByCheck()));
        DiscountRateKitObject kitRate = new DiscountRateKitObject();
        if (resultTemplate != null && resultTemplate.getKitItems() != null) {
            for (KitItem kitItem : resultTemplate.getKitItems()) {
                DiscountKitObjectItem item = new DiscountKitObjectItem();
                item.setName(fill(kitItem.getName(), values));
                String catalogs = fill(kitItem.getCatalog(), values);
                if (StringUtils.isNotBlank(catalogs)) {
                    // Catalog codes are comma-separated after filling, so A, B gives the codes A
                    // and B.
                    for (String catalog : catalogs.split(",")) {
                        item.getGoodsCode().add(catalog.trim());
                    }
                }
                BigDecimal count = number(fill(kitItem.getCount(), values));
                item.setGoodsCount(count == null ? null : count.doubleValue());
                if (kitItem.getConditionTemplates() != null) {
                    for (su.obvaza.loyalty.api.models.template.ConditionTemplate conditionTemplate : kitItem.getConditionTemplates()) {
                        DiscountCondition condition = condition(conditionTemplate.getType());
                        // Unlike the plain fill used for names and counts, conditions are filled
                        // through fillCondition using the result template's variable types. The
                        // description takes the condition template's name.
                        condition.setCondition(fillCondition(conditionTemplate.getExpression(), values, resultTemplate.getVariables()));
                        condition.setDescription(conditionTemplate.getName());
                        condition.setTemplate(template(conditionTemplate));
                        item.getConditions().add(condition);
                    }
                }
                kitObject.getListKitItems().add(item);

                DiscountRateKitObjectItem itemRate = new DiscountRateKitObjectItem();
                itemRate.setDiscountKitObjectItem(item);
                // Each item gets its own rate, linked to the item object and built from the filled
                // value text; a blank or missing value gives a null rate.
                itemRate.setDiscountRate(rate(kitItem.getRateType(), fill(kitItem.getValue(), values)));
                kitRate.getKitItems().add(itemRate);
            }
        }
        discount.setDiscountObject(kitObject);
        discount.setDiscountRate(kitRate);
    }

    private static Gift gift(GiftTemplate giftTemplate, Map<String, String> values) {
        Gift gift = new Gift();
        // Boolean.parseBoolean is true only for true in any letter case, so missing or other text
        // means false; counts are truncated to int.
        gift.setCanCancel(Boolean.parseBoolean(fill(giftTemplate.getCanCancel(), values)));
        gift.setCatalogCode(fill(giftTemplate.getCatalogCode(), values));
        BigDecimal minCount = number(fill(giftTemplate.getMinCount(), values));
        gift.setMinCount(minCount == null ? null : minCount.intValue());
        BigDecimal count = number(fill(giftTemplate.getCount(), values));
        gift.setCount(count == null ? null : count.intValue());
        gift.setAsGoods(Boolean.parseBoolean(fill(giftTemplate.getAsGoods(), values)));
        return gift;
    }

    private static Coupon coupon(CampaignResultCoupon resultCoupon) {
        Coupon coupon = new Coupon();
        // The coupon number is the code template filled with the result's values; a null code
        // stays null.
        coupon.setNumber(fill(resultCoupon.getCode(), values(resultCoupon.getValues())));
        coupon.setReport(resultCoupon.getXmlTemplateId());
        coupon.setType(name(resultCoupon.getCouponType()));
        coupon.setPrefix(resultCoupon.getPrefix());
        return coupon;
    }

    private static Counter counter(su.obvaza.loyalty.api.models.Counter resultCounter) {
        Counter counter = new Counter();
        // The id field wins, and getCounterId is used when id is null or empty. The calculation is
        // read as a SUM rate, so 50 gives a fixed sum of 50 and any expression gives a calculated
        // SUM rate.
        counter.setCounterId(StringUtils.defaultIfEmpty(resultCounter.getId(), resultCounter.getCounterId()));
        counter.setRate(rate(su.obvaza.loyalty.api.models.DiscountRate.RateType.SUM, resultCounter.getCalculation()));
        return counter;
    }

    private static String fill(String text, Map<String, String> values) {
        return text == null ? null : TemplateStringFiller.fillTechParam(text, values);
    }

    private static String fillCondition(String expression, Map<String, String> values, Map<String, TemplateVariable> variables) {
        // Without an expression or variable descriptions there is nothing to type values by, so
        // the plain fill is used.
        if (expression == null || variables == null) {
            return fill(expression, values);
        }
        // Only entries with a non-null value and a variable of known type are passed on. The null
        // check is also required because Collectors.toMap throws on null values.
        Map<String, String> inputs = values.entrySet().stream()
                .filter(entry -> entry.getValue() != null && variables.get(entry.getKey()) != null
                        && variables.get(entry.getKey()).getType() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return TemplateStringFiller.fillCondition(expression, inputs, variables);
    }

    /**
     * A null map becomes an empty map, so fill and fillCondition always receive a map.
     */
    private static Map<String, String> values(Map<String, String> values) {
        return values == null ? Collections.emptyMap() : values;
    }

    /**
     * Returns trimmed decimal text as a BigDecimal, or null for blank or non-numeric input: '
     * 12.50 ' gives 12.50 and '10%' gives null.
     */
    private static BigDecimal number(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns an enum's name, or null for null, because the engine fields are strings.
     */
    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }
}
