/*
 * Abstract base that holds the fields shared by every campaign kind, and each subclass fixes its
 * kind by overriding getCampaignType. Equality and hash code use only id, and subclasses inherit
 * them, so campaigns of different classes with the same id are equal. Two campaigns whose id is
 * still null are also equal, which matters when they are kept in a Set or used as map keys.
 * Collection fields start empty, but the generated setters accept null, which is why the helper
 * methods below check for null.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;

import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.template.ResultTemplate;

/**
 * Акция (общая часть всех видов акций). Акции сравниваются по идентификатору.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public abstract class Campaign implements Serializable {

    /**
     * Вид акции.
     */
    public enum CampaignType {
        DISCOUNT,
        BONUS,
        LIMIT,
        ADVERTISING,
        BONUS_AUTO_ACCRUE,
        COUPON,
        COMPOSITE
    }

    @Id
    private String id;
    /**
     * code and name start as empty strings, not null.
     */
    private String code = "";
    private String name = "";
    private CampaignState state;
    private Date create;
    private Date begin;
    private Date end;
    /** id активной акции, черновиком которой является эта акция */
    private String parentId;
    /** id составной акции, в которую входит эта акция */
    private String compositeParentId;
    /**
     * These flags are Boolean wrappers that default to false, but a setter can still set them to
     * null.
     */
    private Boolean actualWithAll = false;
    private Boolean minPriceIgnored = false;
    private Boolean noCertificate = false;
    private Boolean noCounterCertificate = false;
    private CampaignObjectType objectType;
    private ResultTemplate resultTemplate;
    private List<CampaignCondition> conditions = new ArrayList<>();
    private List<CampaignResult> results = new ArrayList<>();
    private Set<Catalog> campaignCatalogs = new HashSet<>();
    private Map<String, CouponSettings> campaignCouponSettings = new HashMap<>();
    /** группы товаров по переменной шаблона */
    private Map<String, List<CampaignProductGroup>> productGroups = new HashMap<>();
    /** группы карт по переменной шаблона */
    private Map<String, List<SimpleCardGroup>> simpleCardGroups = new HashMap<>();
    private Map<String, SegmentGroup> segmentGroups = new HashMap<>();
    /** магазин, по справочнику которого выбраны группы товаров */
    private String shopIdForProductGroup;
    private Accumulation accumulation;
    private Valut valut;
    /** валюта условия по значениям условия */
    private Map<String, Valut> conditionValut = new HashMap<>();
    private List<ShopGroupLabel> shopGroupLabels = new ArrayList<>();
    /** дни недели действия (1 - понедельник) */
    private List<Integer> weekDayLimit;
    private List<CampaignTimeLimit> multipleTimeLimits;
    private Set<Qualifiers> qualifiers = new HashSet<>();

    public abstract CampaignType getCampaignType();

    /**
     * A null qualifiers set counts as having no qualifier, so this returns false instead of
     * throwing.
     */
    public boolean hasQualifier(Qualifiers qualifier) {
        return qualifiers != null && qualifiers.contains(qualifier);
    }

    public boolean hasQualifierAfterClose() {
        return hasQualifier(Qualifiers.AFTER_CLOSE);
    }

    public boolean hasQualifierByValut() {
        return hasQualifier(Qualifiers.BY_VALUT);
    }

    /**
     * Creates the set again if it was set to null, so adding a qualifier never fails on a null
     * set.
     */
    public void addQualifier(Qualifiers qualifier) {
        if (qualifiers == null) {
            qualifiers = new HashSet<>();
        }
        qualifiers.add(qualifier);
    }

    /**
     * Does nothing when the set is null.
     */
    public void removeQualifier(Qualifiers qualifier) {
        if (qualifiers != null) {
            qualifiers.remove(qualifier);
        }
    }

    /**
     * Maps a condition-values key to a Valut. A null valut removes the key instead of storing
     * null; for example, addConditionValut("100", null) deletes the entry for "100". The map is
     * created again if it was set to null.
     */
    public void addConditionValut(String conditionValues, Valut valut) {
        if (conditionValut == null) {
            conditionValut = new HashMap<>();
        }
        if (valut == null) {
            conditionValut.remove(conditionValues);
        } else {
            conditionValut.put(conditionValues, valut);
        }
    }
}
