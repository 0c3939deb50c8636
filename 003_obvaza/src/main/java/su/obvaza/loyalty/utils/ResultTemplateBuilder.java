/*
 * Assembles a ResultTemplate through chained calls on one mutable instance that only getInstance
 * creates, checking each call against the result type and object type already stored. Call order
 * therefore matters. The result type, and the object type for kits, must be set before rate type,
 * expression, gifts, coupon number or kit items. Expressions, kit items, coupon number, conditions
 * and counters must be added before any variable whose ${id} macro they contain, because
 * addVariableInternal rejects a variable it cannot find in them. Live text entries are either
 * numbered static text or variables already added. build validates the required fields for the
 * result type, returns the template and drops the builder's reference, so each builder yields one
 * template.
 */
package su.obvaza.loyalty.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.GiftTemplate;
import su.obvaza.loyalty.api.models.template.KitItem;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;

@SuppressWarnings("unused")
public class ResultTemplateBuilder {
    /**
     * Maps two result types to short lowercase names; COUPON has no entry, so a lookup for it
     * returns null.
     */
    protected static final Map<CampaignResult.ResultType, String> results = new HashMap<CampaignResult.ResultType, String>() {{
        put(CampaignResult.ResultType.IMPACT, "impact");
        put(CampaignResult.ResultType.KIT_OBJECT, "kit");
    }};
    private static final Logger log = LoggerFactory.getLogger(ResultTemplateBuilder.class);
    /**
     * Next numeric key for a static text entry in the live text map; it is null until
     * addStaticTextInternal first resets it to 200, and it lives on the builder, not the template.
     */
    private Integer staticTextIdIncrement;
    /**
     * Template under construction, created empty in the constructor and set to null by build; any
     * builder call after build reaches a null template.
     */
    private ResultTemplate currentResultTemplate;

    /**
     * Private, so instances come only from the getInstance factories, each with a fresh empty
     * template.
     */
    private ResultTemplateBuilder() {
        currentResultTemplate = new ResultTemplate();
    }

    public static ResultTemplateBuilder getInstance() {
        return new ResultTemplateBuilder();
    }

    /**
     * Convenience chain: a new builder with id and name already set.
     */
    public static ResultTemplateBuilder getInstance(String id, String name) {
        return getInstance().withId(id).withName(name);
    }

    public static ResultTemplateBuilder getInstance(String id, String name, CampaignObjectType type) {
        return getInstance(id, name).withType(type);
    }

    public ResultTemplateBuilder withId(String id) {
        this.currentResultTemplate.setId(id);
        return this;
    }

    public ResultTemplateBuilder withName(String name) {
        this.currentResultTemplate.setName(name);
        return this;
    }

    public ResultTemplateBuilder withType(CampaignObjectType type) {
        // Once the result type is KIT_OBJECT, the object type may only be KIT_OBJECT;
        // withResultType enforces the same pairing from the other side. If no result type is set
        // yet, any object type is accepted.
        boolean resultKit = this.currentResultTemplate.getResultType() == CampaignResult.ResultType.KIT_OBJECT;
        if (resultKit && type != CampaignObjectType.KIT_OBJECT) {
            throw new IllegalArgumentException("Forbidden change type KIT for another type: " + type);
        }
        this.currentResultTemplate.setObjectType(type);
        return this;
    }

    public ResultTemplateBuilder withActive(boolean isActive) {
        this.currentResultTemplate.setActive(isActive);
        return this;
    }

    public ResultTemplateBuilder withDescription(String description) {
        this.currentResultTemplate.setDescription(description);
        return this;
    }

    public ResultTemplateBuilder withResultType(CampaignResult.ResultType resultType) {
        // Mirror of the check in withType: after the object type is KIT_OBJECT, only KIT_OBJECT is
        // accepted as result type. A null result type is also rejected in that case.
        boolean kitObject = this.currentResultTemplate.getObjectType() == CampaignObjectType.KIT_OBJECT;
        if (kitObject && resultType != CampaignResult.ResultType.KIT_OBJECT) {
            throw new IllegalArgumentException("Forbidden change type KIT for another type: " + resultType);
        }
        this.currentResultTemplate.setResultType(resultType);
        return this;
    }

    public ResultTemplateBuilder withRateType(DiscountRate.RateType rateType) {
        // Rate type belongs only to IMPACT templates, so withResultType(IMPACT) must come first;
        // with no result type set this throws as well.
        if (this.currentResultTemplate.getResultType() != CampaignResult.ResultType.IMPACT) {
            throw new IllegalArgumentException("Unsupported field 'rateType' for type: " + this.currentResultTemplate.getResultType());
        }
        this.currentResultTemplate.setRateType(rateType);
        return this;
    }

    public ResultTemplateBuilder withExpression(String expression) {
        // The calc expression is where addVariableInternal first looks for IMPACT variables, so it
        // must be set before those variables are added.
        if (this.currentResultTemplate.getResultType() != CampaignResult.ResultType.IMPACT) {
            throw new IllegalArgumentException("Unsupported field 'expression' for type: " + this.currentResultTemplate.getResultType());
        }
        this.currentResultTemplate.setCalcExpr(expression);
        return this;
    }

    /**
     * Adds a condition with no description and no condition type.
     */
    public ResultTemplateBuilder addCondition(String expression) {
        this.addCondition(expression, null, null);
        return this;
    }

    public ResultTemplateBuilder addCondition(String expression, String description) {
        this.addCondition(expression, description, null);
        return this;
    }

    public ResultTemplateBuilder addGiftTemplate(boolean canCancel, String catalogCode, Integer minCount, Integer count, boolean asGoods) {
        // Every argument goes through String.valueOf, so a null Integer or catalog code becomes
        // the text "null"; for example minCount null is stored as "null", and canCancel true as
        // "true".
        return addGiftTemplate(new GiftTemplate(String.valueOf(canCancel), String.valueOf(catalogCode),
                String.valueOf(minCount), String.valueOf(count), String.valueOf(asGoods)));
    }

    public ResultTemplateBuilder addGiftTemplate(GiftTemplate giftTemplate) {
        // Gifts are accepted only for IMPACT templates, so the result type must already be set.
        if (this.currentResultTemplate.getResultType() != CampaignResult.ResultType.IMPACT) {
            throw new IllegalArgumentException("Unsupported field 'expression' for type: " + this.currentResultTemplate.getResultType());
        }
        this.currentResultTemplate.addGiftTemplate(giftTemplate);
        return this;
    }

    public ResultTemplateBuilder addCondition(String expression, String description, ConditionType type) {
        // A non-empty expression is required because addVariableInternal later calls contains on
        // every condition expression while searching for a variable's macro.
        if (expression == null || expression.isEmpty()) throw new IllegalArgumentException("Expression can't be null or empty");
        ConditionTemplate conditionTemplate = new ConditionTemplate();
        // Each added condition starts without an id, whatever the caller's data held.
        conditionTemplate.setId(null);
        conditionTemplate.setExpression(expression);
        conditionTemplate.setDescription(description);
        conditionTemplate.setType(type);
        this.currentResultTemplate.addCondition(conditionTemplate);
        return this;
    }

    public ResultTemplateBuilder addCondition(ConditionTemplate template) {
        // Copies the fields into a new condition through the validating overload, so the passed
        // object's id is not kept and an empty expression is rejected.
        this.addCondition(template.getExpression(), template.getDescription(), template.getType());
        return this;
    }

    public ResultTemplateBuilder addVariable(String id, TemplateVariable variable) {
        // Passes no rules, which reaches addVariableInternal as an empty rule array rather than
        // null.
        this.addVariableInternal(this.currentResultTemplate, id, variable);
        return this;
    }


    public ResultTemplateBuilder addVariable(String id, VariableType variableType) {
        this.addVariableInternal(this.currentResultTemplate, id, new TemplateVariable(variableType));
        return this;
    }

    /**
     * Rules go through as the varargs array; with none given the array is empty.
     */
    public ResultTemplateBuilder addVariable(String id, TemplateVariable variable, TemplateVariable.Rule... rules) {
        this.addVariableInternal(this.currentResultTemplate, id, variable, rules);
        return this;
    }

    public ResultTemplateBuilder addVariable(String id, VariableType variableType, TemplateVariable.Rule... rules) {
        this.addVariableInternal(this.currentResultTemplate, id, new TemplateVariable(variableType), rules);
        return this;
    }

    public ResultTemplateBuilder addVariable(String id, TemplateVariable variable, String description) {
        // Sets the description on the caller's own variable object before validation, so the
        // description stays changed even if the variable is then rejected.
        variable.setDescription(description);
        this.addVariableInternal(this.currentResultTemplate, id, variable);
        return this;
    }

    public ResultTemplateBuilder addVariable(String id, VariableType variableType, String description) {
        TemplateVariable variable = new TemplateVariable(variableType);
        variable.setDescription(description);
        this.addVariableInternal(this.currentResultTemplate, id, variable);
        return this;
    }

    public ResultTemplateBuilder addVariable(String id, TemplateVariable variable, String description, TemplateVariable.Rule... rules) {
        variable.setDescription(description);
        this.addVariableInternal(this.currentResultTemplate, id, variable, rules);
        return this;
    }

    public ResultTemplateBuilder addVariable(String id, VariableType variableType, String description, TemplateVariable.Rule... rules) {
        TemplateVariable variable = new TemplateVariable(variableType);
        variable.setDescription(description);
        this.addVariableInternal(this.currentResultTemplate, id, variable, rules);
        return this;
    }

    /**
     * Bypasses addVariableInternal entirely: no null check, duplicate id check, result type check
     * or search for the macro in the template's expressions.
     */
    public ResultTemplateBuilder addVariableWithoutValidateOfExpression(String id, TemplateVariable variable) {
        this.currentResultTemplate.addVariable(id, variable);
        return this;
    }

    public ResultTemplateBuilder addStaticText(String text) {
        this.addStaticTextInternal(this.currentResultTemplate, text);
        return this;
    }

    public ResultTemplateBuilder addLiveTextItem(String itemId) {
        // The id must name a variable already added through addVariable; see
        // addLiveTextItemInternal.
        this.addLiveTextItemInternal(this.currentResultTemplate, itemId);
        return this;
    }

    public ResultTemplateBuilder withMaxTimes(String maxTimes) {
        // The "not specified" flag is a string and is kept opposite to the presence of maxTimes:
        // "7" stores flag "false" and 7, null stores flag "true" and clears the value.
        if (maxTimes != null) {
            this.currentResultTemplate.setMaxTimesNotSpecified("false");
            this.currentResultTemplate.setMaxTimes(maxTimes);
        } else {
            this.currentResultTemplate.setMaxTimesNotSpecified("true");
            this.currentResultTemplate.setMaxTimes(null);
        }
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public ResultTemplateBuilder addKitItem(String catalog, String count, String name, DiscountRate.RateType rateType,
                                            String value, List<ConditionTemplate> conditionTemplates) {
        // Kit items depend on the object type, not the result type, so withType(KIT_OBJECT) must
        // precede this call.
        if (this.currentResultTemplate.getObjectType() != CampaignObjectType.KIT_OBJECT) {
            throw new IllegalArgumentException("Unsupported field 'kitItems' for type: " + this.currentResultTemplate.getObjectType());
        }
        // The kit item list is created on first use; later calls append to it in call order.
        if (this.currentResultTemplate.getKitItems() == null) {
            this.currentResultTemplate.setKitItems(new ArrayList<>());
        }
        this.currentResultTemplate.getKitItems().add(new KitItem(name, count, catalog, rateType, value, conditionTemplates));
        return this;
    }

    public ResultTemplateBuilder withTags(Collection<ResultTemplate.ResultTemplateTag> tags) {
        // Replaces any earlier tags with a new empty set before adding, so calling this twice
        // keeps only the second collection. A null collection fails in the loop.
        this.currentResultTemplate.setTags(new HashSet<>());
        for (ResultTemplate.ResultTemplateTag tag : tags) {
            this.currentResultTemplate.addTag(tag);
        }
        return this;
    }

    public ResultTemplateBuilder withCouponNumber(String couponNumber) {
        // Coupon number applies only to COUPON templates, and for those it is where
        // addVariableInternal first looks for variables.
        if (this.currentResultTemplate.getResultType() != CampaignResult.ResultType.COUPON) {
            throw new IllegalArgumentException("Unsupported field 'couponNumber' for type: " + this.currentResultTemplate.getResultType());
        }
        this.currentResultTemplate.setCouponNumber(couponNumber);
        return this;
    }

    @Deprecated
    public ResultTemplateBuilder withCounter(String idCounter, String calculation, Boolean calcWhenLessLimit) {
        // Delegates with all interval and date settings null.
        return withCounter(idCounter, calculation, calcWhenLessLimit, null, null, null, null, null, null, null, null, null, null);
    }

    @Deprecated
    public ResultTemplateBuilder withCounter(
            String idCounter, String calculation, Boolean calcWhenLessLimit,
            String beginBonusesIntervalCondition, Integer beginBonusesIntervalValue,
            String beginBonusesIntervalMetric, String beginDateWithBeginNextMetric,
            String beginDateWithBeginCurrentMetric, String beginBonusesDateCalculate,
            String endBonusesIntervalCondition, Integer endBonusesIntervalValue,
            String endBonusesIntervalMetric, String endBonusesDateCalculate) {
        // Strips the first two characters and the last one, so a macro such as "${bonus}" yields
        // id "bonus"; the input is expected to be wrapped that way, and a string shorter than
        // three characters throws StringIndexOutOfBoundsException.
        String replaceString = idCounter.substring(2, idCounter.length() - 1);
        Counter counter = Counter.builder()
                .id(replaceString)
                .counterId(idCounter)
                .calculation(calculation)
                .calcWhenLessLimit(calcWhenLessLimit)
                .beginBonusesIntervalCondition(beginBonusesIntervalCondition)
                .beginBonusesIntervalValue(beginBonusesIntervalValue)
                .beginBonusesIntervalMetric(beginBonusesIntervalMetric)
                .beginDateWithBeginNextMetric(beginDateWithBeginNextMetric)
                .beginDateWithBeginCurrentMetric(beginDateWithBeginCurrentMetric)
                .beginBonusesDateCalculate(beginBonusesDateCalculate)
                .endBonusesIntervalCondition(endBonusesIntervalCondition)
                .endBonusesIntervalValue(endBonusesIntervalValue)
                .endBonusesIntervalMetric(endBonusesIntervalMetric)
                .endBonusesDateCalculate(endBonusesDateCalculate)
                .build();
        this.currentResultTemplate.addCounter(counter);
        // An explicit counter id was supplied, so automatic counter id generation is switched off.
        this.currentResultTemplate.setGenerateCounterId(false);
        return this;
    }

    public ResultTemplateBuilder addCounterTemplate(CounterTemplate counterTemplate) {
        // All validation runs before anything is copied, so a bad counter template or any one bad
        // condition leaves the result template unchanged.
        if (StringUtils.isEmpty(counterTemplate.getExpression())) throw new IllegalArgumentException("Expression can't be null or empty");
        if (counterTemplate.getConditions() != null &&
                counterTemplate.getConditions().stream().anyMatch(condition -> StringUtils.isEmpty(condition.getExpression()))) {
            throw new IllegalArgumentException("Counter condition expressions can't be null or empty");
        }

        // Stores a new counter template with a null id instead of the passed object, copying field
        // by field.
        CounterTemplate template = new CounterTemplate();
        template.setId(null);
        template.setExpression(counterTemplate.getExpression());
        template.setDescription(counterTemplate.getDescription());
        template.setCounterId(counterTemplate.getCounterId());
        template.setGeneratedCounterId(counterTemplate.getGeneratedCounterId());
        template.setIsGenerateCounterId(counterTemplate.getIsGenerateCounterId());
        template.setLifeLimitVarName(counterTemplate.getLifeLimitVarName());
        template.setLifeLimit(counterTemplate.getLifeLimit());
        template.setPosition(counterTemplate.getPosition());
        template.setQualifiers(counterTemplate.getQualifiers());

        // Conditions are rebuilt as new objects with null ids, keeping expression, description and
        // type.
        if (counterTemplate.getConditions() != null) {
            counterTemplate.getConditions().forEach(condition -> {
                ConditionTemplate conditionTemplate = new ConditionTemplate();
                conditionTemplate.setId(null);
                conditionTemplate.setExpression(condition.getExpression());
                conditionTemplate.setDescription(condition.getDescription());
                conditionTemplate.setType(condition.getType());
                template.addCondition(conditionTemplate);
            });
        }

        this.currentResultTemplate.addCounterTemplate(template);
        return this;
    }

    @Deprecated
    public ResultTemplateBuilder withCounter(String idCounter, String calculation, Boolean calcWhenLessLimit, String typeLife) {
        // Same id extraction as the other counter variant: "${x}" becomes "x".
        String replaceString = idCounter.substring(2, idCounter.length() - 1);
        this.currentResultTemplate.addCounter(Counter.builder()
                .id(replaceString)
                .counterId(idCounter)
                .calculation(calculation)
                .calcWhenLessLimit(calcWhenLessLimit)
                .typeLife(typeLife)
                .build());
        // An explicit counter was given, so id generation is turned off, as in the other
        // withCounter.
        this.currentResultTemplate.setGenerateCounterId(false);
        return this;
    }

    /**
     * Can turn counter id generation back on after a withCounter call, since the last call wins.
     */
    public ResultTemplateBuilder withGenerateCounterId(Boolean generateCounterId) {
        this.currentResultTemplate.setGenerateCounterId(generateCounterId);
        return this;
    }

    public ResultTemplateBuilder addConditionTemplateCounter(String expression) {
        // Delegates with no description and no condition type.
        this.addConditionTemplateCounter(expression, null, null);
        return this;
    }

    public ResultTemplateBuilder addConditionTemplateCounter(String expression, String description, ConditionType type) {
        // Same non-empty rule as addCondition, but the condition goes to the template's counter
        // condition collection instead of its main conditions.
        if (expression == null || expression.isEmpty()) throw new IllegalArgumentException("Expression can't be null or empty");
        ConditionTemplate conditionTemplate = new ConditionTemplate();
        conditionTemplate.setId(null);
        conditionTemplate.setExpression(expression);
        conditionTemplate.setDescription(description);
        conditionTemplate.setType(type);
        this.currentResultTemplate.addConditionTemplateCounter(conditionTemplate);
        return this;
    }

    /**
     * Validation order: the variable and its type must be present, the id must be new, the result
     * type must be set, and then ${id} must appear somewhere in the parts used by that result
     * type. For id "sum" the searched text is "${sum}", matched as a plain substring.
     */
    private void addVariableInternal(ResultTemplate template, String id, TemplateVariable variable, TemplateVariable.Rule... rule) {
        if (template == null || id == null || variable == null || variable.getType() == null) {
            ResultTemplateBuilder.log.error("Add variable to template. Something is \"null\" id: {} variable: {}, template: {}", id, variable, template);
            throw new IllegalArgumentException("Template variable can`t be null");
        }
        // Duplicate ids are rejected outright rather than replacing the earlier variable.
        if (template.getVariables() != null && template.getVariables().containsKey(id)) {
            ResultTemplateBuilder.log.error("Variable id '{}' already exists, templateVariables: {}", id, template.getVariables());
            throw new IllegalArgumentException("Variable id already exists");
        }
        if (template.getResultType() == null) {
            String msg = "Result type is null. Variable id ${" + id + "} can't be added";
            ResultTemplateBuilder.log.error(msg);
            throw new IllegalArgumentException(msg);
        }
        String macros = "${" + id + "}";
        boolean find = false;
        switch (template.getResultType()) {
            case IMPACT:
                // IMPACT checks, in order, the calc expression, the template conditions, then the
                // counters; the first hit ends the search.
                find = template.getCalcExpr().contains(macros);
                if (!find && template.getConditions() != null && !template.getConditions().isEmpty()) {
                    find = template
                            .getConditions()
                            .stream()
                            .anyMatch(conditionTemplate -> conditionTemplate.getExpression().contains(macros));
                }
                if (!find) {
                    find = checkCounterVariables(template, id);
                }
                if (!find) {
                    throw new IllegalArgumentException("Variable ${" + id + "} isn't used in template");
                }
                break;
            case KIT_OBJECT:
                // Kit items must already exist; without them no variable can be added to a
                // KIT_OBJECT template.
                if (template.getKitItems() == null || template.getKitItems().isEmpty()) {
                    throw new IllegalArgumentException("No kit items are found. Variable ${" + id + "} can't be added without kit items.");
                }
                // For each item, the name, catalog, count, value and item conditions are checked,
                // and the loop leaves at the first match. Null fields count as no match.
                for (KitItem kitItem : template.getKitItems()) {
                    find = kitItem.getName() != null && kitItem.getName().contains(macros);
                    if (find) break;
                    find = kitItem.getCatalog() != null && kitItem.getCatalog().contains(macros);
                    if (find) break;
                    find = kitItem.getCount() != null && kitItem.getCount().contains(macros);
                    if (find) break;
                    find = kitItem.getValue() != null && kitItem.getValue().contains(macros);
                    if (find) break;
                    find = CollectionUtils.isNotEmpty(kitItem.getConditionTemplates()) && kitItem.getConditionTemplates().stream()
                            .anyMatch(conditionTemplate -> conditionTemplate.getExpression().contains(macros));
                    if (find) break;
                }
                // Only if no kit item contains the macro are template conditions and then counters
                // searched.
                if (!find && template.getConditions() != null && !template.getConditions().isEmpty()) {
                    find = template
                            .getConditions()
                            .stream()
                            .anyMatch(conditionTemplate -> conditionTemplate.getExpression().contains(macros));
                }
                if (!find) {
                    find = checkCounterVariables(template, id);
                }
                if (!find) {
                    throw new IllegalArgumentException("Variable ${" + id + "} isn`t used in kit items");
                }
                break;
            case COUPON:
                // The coupon number must be set first, since it is searched before the conditions.
                if (template.getCouponNumber() == null) {
                    throw new IllegalArgumentException("Coupon type can't be null. Variable ${" + id + "} can't be added.");
                }
                find = template.getCouponNumber().contains(macros);
                // Unlike IMPACT and KIT_OBJECT, COUPON never searches counters, so a variable used
                // only in a counter is rejected here.
                if (!find && template.getConditions() != null && !template.getConditions().isEmpty()) {
                    find = template
                            .getConditions()
                            .stream()
                            .anyMatch(conditionTemplate -> conditionTemplate.getExpression().contains(macros));
                }
                if (!find) {
                    String msg = "Variable ${" + id + "} isn`t used in template: " + template.getId();
                    ResultTemplateBuilder.log.error(msg);
                    throw new IllegalArgumentException(msg);
                }
                break;
            // Any result type other than these three cannot take variables.
            default:
                throw new IllegalArgumentException("Unsupported result type: " + template.getResultType());
        }
        // Calls that pass no rules arrive with an empty array, not null, so they take this branch;
        // only an explicitly passed null array reaches the else.
        if (rule != null) {
            template.addVariable(id, variable, rule);
        } else {
            template.addVariable(id, variable);
        }
    }

    /**
     * Looks for a variable in counter data. When the counter template list exists, even if empty,
     * the older Counter list is never consulted. Otherwise the Counter list is searched.
     */
    private boolean checkCounterVariables(ResultTemplate template, String id) {
        String macros = "${" + id + "}";
        if (template.getCounterTemplates() != null) {
            // A counter template's life limit variable name matches the bare id, not the macro:
            // lifeLimitVarName "limit" matches id "limit" with no "${limit}" anywhere.
            boolean isLifeLimit = template.getCounterTemplates().stream()
                    .anyMatch(counterTemplate -> StringUtils.equals(id, counterTemplate.getLifeLimitVarName()));
            boolean someVarCounter = template.getCounterTemplates().stream().anyMatch(counterTemplate -> {
                // StringUtils.contains returns false on a null expression, so counter templates
                // without expressions simply do not match.
                boolean inExpression = StringUtils.contains(counterTemplate.getExpression(), macros);
                boolean inConditions = counterTemplate.getConditions() != null &&
                        counterTemplate.getConditions().stream()
                                .anyMatch(conditionTemplate -> StringUtils.contains(conditionTemplate.getExpression(), macros));
                return inExpression || inConditions;
            });
            return isLifeLimit || someVarCounter;
        } else if (template.getCounters() != null) {
            // Searches the id and the string-valued fields of each Counter for the macro;
            // counterId, the Integer interval values and endBonusesDateCalculate are not among the
            // fields checked.
            for (Counter counter : template.getCounters()) {
                if ((counter.getId() != null && counter.getId().contains(macros)) ||
                        (counter.getCalculation() != null && counter.getCalculation().contains(macros)) ||
                        (counter.getTypeLife() != null && counter.getTypeLife().contains(macros)) ||
                        (counter.getBeginBonusesIntervalCondition() != null && counter.getBeginBonusesIntervalCondition().contains(macros)) ||
                        (counter.getBeginBonusesIntervalMetric() != null && counter.getBeginBonusesIntervalMetric().contains(macros)) ||
                        (counter.getBeginDateWithBeginNextMetric() != null && counter.getBeginDateWithBeginNextMetric().contains(macros)) ||
                        (counter.getBeginDateWithBeginCurrentMetric() != null && counter.getBeginDateWithBeginCurrentMetric().contains(macros)) ||
                        (counter.getBeginBonusesDateCalculate() != null && counter.getBeginBonusesDateCalculate().contains(macros)) ||
                        (counter.getEndBonusesIntervalCondition() != null && counter.getEndBonusesIntervalCondition().contains(macros)) ||
                        (counter.getEndBonusesIntervalMetric() != null && counter.getEndBonusesIntervalMetric().contains(macros))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Live text items reuse the variable object already registered under that id, so the variable
     * must be added first; an unknown id throws.
     */
    private void addLiveTextItemInternal(Template template, String id) {
        Map<String, TemplateVariable> variables = template.getVariables();
        if (variables == null || id == null || variables.get(id) == null) {
            ResultTemplateBuilder.log.error("Something is null id: {}, variables: {}", id, variables);
            throw new IllegalArgumentException("Parameters can`t be null");
        }
        Map<String, TemplateVariable> liveText = template.getLiveText();
        // Each variable may appear in live text at most once.
        if (liveText != null && liveText.containsKey(id)) {
            ResultTemplateBuilder.log.error("Param id already exists: {}, templateLiveText: {}", id, liveText);
            throw new IllegalArgumentException("Параметр используется более одного раза");
        }
        template.addLiveTextItem(id, variables.get(id));
    }

    /**
     * Static text entries are keyed by consecutive numbers starting at 200, as strings. For
     * example, the first text gets "200" and the next "201".
     */
    private void addStaticTextInternal(Template template, String staticText) {
        if (staticText == null) throw new IllegalArgumentException("Static text can't be null");
        Map<String, TemplateVariable> liveText = template.getLiveText();
        // The counter restarts at 200 whenever the live text holds no STATIC_TEXT entry yet, which
        // is the case for a new template's first static text.
        boolean isItFirstText = true;
        if (liveText != null) {
            for (TemplateVariable templateVariable : liveText.values()) {
                if (templateVariable.getType() == VariableType.STATIC_TEXT) isItFirstText = false;
            }
        }
        if (isItFirstText) {
            this.staticTextIdIncrement = 200;
        }
        // Empty text is skipped without using a number. Whitespace-only text passes this check and
        // is stored trimmed, as "".
        if (StringUtils.isNotEmpty(staticText)) {
            String id = String.valueOf(this.staticTextIdIncrement++);
            // A live text entry added by addLiveTextItem under an id such as "200" would collide
            // with a generated static key, which is rejected here.
            if (liveText != null && liveText.keySet().contains(id)) {
                ResultTemplateBuilder.log.error("Static text id already exists: {}, templateLiveText: {}", id, liveText);
                throw new IllegalArgumentException("Static text id already exists");
            }
            template.addLiveTextItem(id, new TemplateVariable(VariableType.STATIC_TEXT, staticText.trim()));
        }
    }

    public ResultTemplate build() {
        // The reference is taken before validation; if a check throws, the builder still holds the
        // template and setters may still be called.
        ResultTemplate result = this.currentResultTemplate;
        if (this.currentResultTemplate.getResultType() == null) throw new IllegalArgumentException("Result type can't be null");
        // Each result type has its own required fields: rate type and calc expression for IMPACT,
        // at least one kit item for KIT_OBJECT, and a coupon number for COUPON. Other result types
        // pass without checks.
        switch (this.currentResultTemplate.getResultType()) {
            case IMPACT:
                boolean rateTypeB = this.currentResultTemplate.getRateType() == null;
                boolean calcExprB = this.currentResultTemplate.getCalcExpr() == null;
                if (rateTypeB || calcExprB) {
                    throw new IllegalArgumentException("Rate type or calc expression is null. Template: " + this.currentResultTemplate.getId());
                }
                break;
            case KIT_OBJECT:
                boolean kitItemsB = this.currentResultTemplate.getKitItems() == null || this.currentResultTemplate.getKitItems().isEmpty();
                if (kitItemsB) {
                    throw new IllegalArgumentException("Kit items is null or empty. Template: " + this.currentResultTemplate.getId());
                }
                break;
            case COUPON:
                if (this.currentResultTemplate.getCouponNumber() == null) {
                    throw new IllegalArgumentException("Coupon number can't be null. Template: " + this.currentResultTemplate.getId());
                }
                break;
        }
        // Clears the builder's reference so the returned template is no longer reachable through
        // this builder.
        this.currentResultTemplate = null;
        return result;
    }
}
