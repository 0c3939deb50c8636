/*
 * Shared base for the result-template services of one campaign kind. Storage comes from
 * MongoTemplateStore, seeded with the section's built-in templates; the listing methods narrow
 * findAll's id-ordered map to active and then non-kit templates. fill builds one CampaignResult
 * from a template and the user's variable values: the result-type branch fills its specific
 * fields, then the common name, conditions, counter conditions and counters are filled through
 * TemplateFiller, and the result is placed in a new campaign from the subclass's factory.
 */
package su.obvaza.loyalty.service.template;

import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.data.mongodb.core.MongoTemplate;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignCondition;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultCoupon;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignResultKitObject;
import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.GiftTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.api.template.engine.result.IResultTemplateEngineBaseApi;

/**
 * Шаблоны результатов одного вида акций: хранение в своей коллекции и заполнение результата акции по шаблону.
 * Идентификаторы генерируемых счётчиков остаются в результате переменными ${идентификатор}: их подставляет форма результата.
 */
public abstract class ResultTemplateService extends MongoTemplateStore<ResultTemplate>
        implements IResultTemplateBaseApi, IResultTemplateEngineBaseApi {

    private final BuiltInTemplates builtInTemplates;
    private final BuiltInTemplates.Section section;
    /**
     * Supplies the concrete campaign object that fill returns; each call gets a new one.
     */
    private final Supplier<? extends Campaign> campaignFactory;

    protected ResultTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates,
                                    BuiltInTemplates.Section section, String collectionName,
                                    Supplier<? extends Campaign> campaignFactory) {
        super(mongoTemplate, ResultTemplate.class, collectionName);
        this.builtInTemplates = builtInTemplates;
        this.section = section;
        this.campaignFactory = campaignFactory;
    }

    @Override
    protected List<ResultTemplate> getBuiltInTemplates() {
        // Read when the store seeds an absent collection, so this list becomes the collection's
        // initial content.
        return builtInTemplates.getResultTemplates(section);
    }

    @Override
    public Map<String, ResultTemplate> getAllTemplates() {
        return findAll();
    }

    @Override
    public void remove(ResultTemplate template) {
        removeTemplate(template);
    }

    @Override
    public List<ResultTemplate> getActiveTemplates() {
        // Keeps the id order of findAll.
        return findAll().values().stream()
                .filter(ResultTemplate::isActive)
                .collect(Collectors.toList());
    }

    /**
     * @return активные шаблоны, которые можно использовать в составной акции (все, кроме наборных)
     */
    @Override
    public List<ResultTemplate> getCompositeTemplates() {
        // A template is excluded when either its result type or its object type is KIT_OBJECT.
        return getActiveTemplates().stream()
                .filter(template -> template.getResultType() != CampaignResult.ResultType.KIT_OBJECT
                        && template.getObjectType() != CampaignObjectType.KIT_OBJECT)
                .collect(Collectors.toList());
    }

    @Override
    public Campaign fill(ResultTemplate template, Map<String, String> values) throws ClientException {
        // Checked before the switch, which would throw NullPointerException on a null enum, so the
        // caller gets a ClientException naming the template.
        if (template.getResultType() == null) {
            throw new ClientException("У шаблона результата '" + template.getName() + "' не задан вид результата");
        }
        // Variables of the template alone; conditions and counter templates below call variablesOf
        // with their own template as a second argument.
        Map<String, TemplateVariable> variables = TemplateFiller.variablesOf(template);
        CampaignResult result;
        switch (template.getResultType()) {
            case IMPACT:
                CampaignResultImpact impact = new CampaignResultImpact();
                DiscountRate rate = new DiscountRate();
                rate.setType(template.getRateType());
                rate.setCalculateExpression(TemplateFiller.fillExpression(template.getCalcExpr(), variables, values));
                impact.setRate(rate);
                impact.setGifts(fillGifts(template.getGiftTemplates(), values));
                impact.setValues(values);
                result = impact;
                break;
            case KIT_OBJECT:
                CampaignResultKitObject kit = new CampaignResultKitObject();
                // Defaults to true: only the text 'false', in any case, turns it off, so null or
                // 'no' give true while 'FALSE' gives false.
                kit.setMaxTimesNotSpecified(!"false".equalsIgnoreCase(template.getMaxTimesNotSpecified()));
                kit.setMaxtimes(TemplateFiller.fillText(template.getMaxTimes(), values));
                kit.setValues(values);
                result = kit;
                break;
            case COUPON:
                CampaignResultCoupon coupon = new CampaignResultCoupon();
                coupon.setCode(TemplateFiller.fillText(template.getCouponNumber(), values));
                coupon.setValues(values);
                result = coupon;
                break;
            // Result types other than IMPACT, KIT_OBJECT and COUPON are rejected instead of
            // producing a half-filled result.
            default:
                throw new ClientException("Результат вида " + template.getResultType() + " не заполняется по шаблону");
        }
        // Named the same way as getFilledName, so a preview name matches the stored one.
        result.setName(TemplateFiller.fillLiveText(template, values));
        result.setConditions(fillConditions(template.getConditions(), template, values));

        // Counter conditions are the template-level list followed by the conditions of each
        // counter template in order; counter templates without conditions add nothing, and either
        // source may be null.
        List<ConditionTemplate> counterConditions = new ArrayList<>();
        if (template.getConditionTemplateCounters() != null) {
            counterConditions.addAll(template.getConditionTemplateCounters());
        }
        if (template.getCounterTemplates() != null) {
            template.getCounterTemplates().stream()
                    .filter(counterTemplate -> counterTemplate.getConditions() != null)
                    .forEach(counterTemplate -> counterConditions.addAll(counterTemplate.getConditions()));
        }
        result.setConditionCounters(fillConditions(counterConditions, template, values));
        result.setCounters(fillCounters(template, values));

        // The campaign's object type comes from the template, and the template itself is attached
        // so the campaign keeps a link to its source.
        Campaign campaign = campaignFactory.get();
        campaign.setObjectType(template.getObjectType());
        campaign.setResultTemplate(template);
        campaign.getResults().add(result);
        return campaign;
    }

    @Override
    public String getFilledName(ResultTemplate template, Map<String, String> values) throws ClientException {
        return TemplateFiller.fillLiveText(template, values);
    }

    /**
     * Each condition starts from the constructor copy of its template, then type and expression
     * are set explicitly; the description falls back to the filled expression when the template
     * has none. Null conditions give an empty list, unlike fillGifts, which returns null.
     */
    private static List<CampaignCondition> fillConditions(List<ConditionTemplate> conditions, ResultTemplate template,
                                                          Map<String, String> values) {
        List<CampaignCondition> filled = new ArrayList<>();
        if (conditions == null) {
            return filled;
        }
        for (ConditionTemplate conditionTemplate : conditions) {
            CampaignCondition condition = new CampaignCondition(conditionTemplate);
            condition.setType(conditionTemplate.getType());
            condition.setExpression(TemplateFiller.fillExpression(conditionTemplate.getExpression(),
                    TemplateFiller.variablesOf(template, conditionTemplate), values));
            condition.setDescription(conditionTemplate.getDescription() != null
                    ? TemplateFiller.fillText(conditionTemplate.getDescription(), values)
                    : condition.getExpression());
            // Tags are added to the condition's own collection rather than replacing it.
            if (conditionTemplate.getTags() != null) {
                condition.getTags().addAll(conditionTemplate.getTags());
            }
            filled.add(condition);
        }
        return filled;
    }

    /**
     * Null stays null. Each gift is rebuilt with all five text fields filled, so the template's
     * gift objects are not modified.
     */
    private static List<GiftTemplate> fillGifts(List<GiftTemplate> gifts, Map<String, String> values) {
        if (gifts == null) {
            return null;
        }
        return gifts.stream()
                .map(gift -> new GiftTemplate(
                        TemplateFiller.fillText(gift.getCanCancel(), values),
                        TemplateFiller.fillText(gift.getCatalogCode(), values),
                        TemplateFiller.fillText(gift.getMinCount(), values),
                        TemplateFiller.fillText(gift.getCount(), values),
                        TemplateFiller.fillText(gift.getAsGoods(), values)))
                .collect(Collectors.toList());
    }

    /**
     * Счётчики по шаблонам счётчиков (идентификатор - переменная ${counterId}) или копии счётчиков шаблона.
     */
    private static List<Counter> fillCounters(ResultTemplate template, Map<String, String> values) {
        // Counter templates win: when that list is non-null, even empty, the template's plain
        // counters are ignored.
        List<Counter> counters = new ArrayList<>();
        if (template.getCounterTemplates() != null) {
            for (CounterTemplate counterTemplate : template.getCounterTemplates()) {
                String counterId = counterTemplate.getCounterId();
                // The id is the text ${counterId} run through fillText with the values, while
                // counterId keeps the raw name, and a null counterId leaves the id null;
                // qualifiers go into a new set so the counter does not share the template's
                // collection.
                counters.add(Counter.builder()
                        .id(counterId == null ? null : TemplateFiller.fillText("${" + counterId + "}", values))
                        .counterId(counterId)
                        .isGenerateCounterId(counterTemplate.getIsGenerateCounterId())
                        .calculation(TemplateFiller.fillExpression(counterTemplate.getExpression(),
                                TemplateFiller.variablesOf(template, counterTemplate), values))
                        .lifeLimit(counterTemplate.getLifeLimit())
                        .lifeLimitVarName(counterTemplate.getLifeLimitVarName())
                        .qualifiers(counterTemplate.getQualifiers() == null
                                ? null : new HashSet<>(counterTemplate.getQualifiers()))
                        .build());
            }
        } else if (template.getCounters() != null) {
            // Deep copies let id and calculation be overwritten without changing the counters
            // stored in the template.
            Cloner cloner = new Cloner();
            for (Counter counter : template.getCounters()) {
                Counter copy = cloner.deepClone(counter);
                copy.setId(TemplateFiller.fillText(counter.getId(), values));
                // Plain counters are filled with the template-level variables only.
                copy.setCalculation(TemplateFiller.fillExpression(counter.getCalculation(),
                        TemplateFiller.variablesOf(template), values));
                counters.add(copy);
            }
        }
        return counters;
    }
}
