/*
 * Serializable holder that pairs a campaign condition or result with the lookup data picked on a
 * template form. It keeps catalogs by integer key, product and card groups in two-level
 * string-keyed maps, and coupon settings, segment groups and life limits by string key. It also
 * holds an accumulation and two Valut values (valut and conditionValut). Every map starts empty
 * rather than null, so callers can put into them without a null check.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.api.models.template.ResultTemplate;

/**
 * Условие или результат акции вместе с данными, выбранными на форме шаблона
 * (каталоги, группы, купоны, валюта...).
 */
@Data
public class CampaignTemplateContainer implements Serializable {

    private CampaignCondition condition;
    private CampaignResult result;
    private ResultTemplate resultTemplate;
    /** объект результата (чек, позиция, набор) */
    private CampaignObjectType campaignType;
    private Map<Integer, Catalog> catalogMap = new HashMap<>();
    private Map<String, Map<String, CampaignProductGroup>> campaignProductGroupMap = new HashMap<>();
    private Map<String, Map<String, SimpleCardGroup>> campaignCardGroupMap = new HashMap<>();
    private Map<String, CouponSettings> campaignCouponSettings = new HashMap<>();
    private Map<String, SegmentGroup> segmentGroups = new HashMap<>();
    private Map<String, LifeLimit> lifeLimits = new HashMap<>();
    private String shopIdForProductGroups;
    private Accumulation accumulation;
    private Valut valut;
    private Valut conditionValut;
}
