/*
 * Holds a campaign result template whose filled fields depend on the result type: a calculation
 * expression and rate type, kit items, or a coupon number. It also carries its own conditions,
 * counter conditions, gift templates, counter templates or ready counters, and search tags.
 * Conditions and tags start empty, the other collections start as null, and each add method
 * creates its collection when it is null.
 */
package su.obvaza.loyalty.api.models.template;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.api.models.DiscountRate;

/**
 * Шаблон результата акции. Что в нём заполнено, зависит от вида результата ({@link #getResultType()}):
 * воздействие - выражение расчёта и вид ставки, набор - элементы набора, купон - номер купона.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ResultTemplate extends Template {

    private CampaignResult.ResultType resultType;
    private CampaignObjectType objectType;
    private DiscountRate.RateType rateType;
    /** выражение расчёта воздействия */
    private String calcExpr;
    private String couponNumber;
    private String maxTimes;
    private String maxTimesNotSpecified;
    private List<ConditionTemplate> conditions = new ArrayList<>();
    private List<ConditionTemplate> conditionTemplateCounters;
    private List<KitItem> kitItems;
    private List<GiftTemplate> giftTemplates;
    /** шаблоны счётчиков; если их нет (null) - действуют счётчики {@link #getCounters()} */
    private List<CounterTemplate> counterTemplates;
    private List<Counter> counters;
    private Boolean generateCounterId;
    /**
     * A set, so adding the same tag twice keeps one entry.
     */
    private Set<ResultTemplateTag> tags = new HashSet<>();
    /** шаблон старого формата (такие не импортируются) */
    private String templateString;

    /**
     * Lombok names the getter of a Boolean wrapper field getGenerateCounterId, so this is-form
     * returns the same value, which may be null.
     */
    public Boolean isGenerateCounterId() {
        return generateCounterId;
    }

    /**
     * The setter can make conditions null despite its initial empty list, hence the check.
     */
    public void addCondition(ConditionTemplate condition) {
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        conditions.add(condition);
    }

    public void addConditionTemplateCounter(ConditionTemplate condition) {
        if (conditionTemplateCounters == null) {
            conditionTemplateCounters = new ArrayList<>();
        }
        conditionTemplateCounters.add(condition);
    }

    public void addGiftTemplate(GiftTemplate giftTemplate) {
        if (giftTemplates == null) {
            giftTemplates = new ArrayList<>();
        }
        giftTemplates.add(giftTemplate);
    }

    /**
     * After the first call counterTemplates is no longer null, which by the field's rule means
     * these templates, not the ready counters, take effect.
     */
    public void addCounterTemplate(CounterTemplate counterTemplate) {
        if (counterTemplates == null) {
            counterTemplates = new ArrayList<>();
        }
        counterTemplates.add(counterTemplate);
    }

    public void addCounter(Counter counter) {
        if (counters == null) {
            counters = new ArrayList<>();
        }
        counters.add(counter);
    }

    public void addTag(ResultTemplateTag tag) {
        if (tags == null) {
            tags = new HashSet<>();
        }
        tags.add(tag);
    }

    /**
     * Метка шаблона результата (для поиска шаблонов).
     */
    public enum ResultTemplateTag {

        PERCENT("Процент"),
        SUMM("Сумма"),
        INDEX("Индекс"),
        SPECIFIED("Фикс. цена"),
        CARD("Карта"),
        PRODUCT_OPTION("Признаки товара"),
        PRODUCT_LIST("Список товаров"),
        PRODUCT_GROUP("Группа товаров"),
        COUNT("Количество"),
        COUNTERS("Счётчики");

        private final String localShortName;

        ResultTemplateTag(String localShortName) {
            this.localShortName = localShortName;
        }

        public String getLocalShortName() {
            return localShortName;
        }
    }
}
