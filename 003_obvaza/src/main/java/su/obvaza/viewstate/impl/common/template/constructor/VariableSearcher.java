/*
 * Keeps a Vaadin BeanItemContainer of Token rows in step with the ${name} placeholders found in
 * template text. Each public entry point pulls placeholder names out of an expression, a condition
 * template, a counter template or a kit item with getVariablesFromString. Update methods remove
 * tokens whose names dropped out between the old and new text, then pass the new names to
 * addVariablesToContainer. That method filters the names, then builds Tokens, deep-cloning a
 * matching TemplateVariable when one is supplied or deriving a type from the name otherwise. The
 * container is the only shared state and is changed in place.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.rits.cloning.Cloner;
import com.vaadin.v7.data.util.BeanItemContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.KitItem;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.xml.ConstructorWidgetType;
import su.obvaza.loyalty.api.models.xml.VariableTypeMapper;
import su.obvaza.viewstate.impl.condition.template.constructor.FillContainerValues;

/**
 * Класс описывает функционал для получения списка токенов для контейнера
 */
public final class VariableSearcher {

	private static final Logger log = LoggerFactory.getLogger(VariableSearcher.class);

	/**
	 * Group 1 captures letters and digits only, so "${bonus2}" yields "bonus2" while "${bonus_2}"
	 * or "${ bonus}" are not matched at all.
	 */
	private static final String TOKEN_PATTERN = "\\$\\{([a-zA-Z0-9]+)\\}";

	private static final Pattern PATTERN = Pattern.compile(TOKEN_PATTERN);

	/**
	 * Names listed here are never added as tokens by addVariablesToContainer, but removeVariables
	 * does not consult this list.
	 */
	private static final List<String> ignoredTokens = new ArrayList<>();

	static {
		ignoredTokens.add("roundValue");
		ignoredTokens.add("riseRoundValue");
		ignoredTokens.add("calculateAnyway");
        ignoredTokens.add("accumulationDiscountValues");
	}

	/**
	 * True only when the list is non-empty and some counter has a counterId equal to tokenKey with
	 * its generate flag set to TRUE; a null flag counts as false. Such names are kept out of the
	 * container by isNotTokenWithAutoCounterId.
	 */
	public static boolean isTokenWithAutoCounterId(List<CounterTemplate> counterTemplates, String tokenKey) {
		return CollectionUtils.isNotEmpty(counterTemplates) && counterTemplates.stream()
			.anyMatch(counter -> StringUtils.equals(counter.getCounterId(), tokenKey)
				&& counter.getIsGenerateCounterId() != null
				&& counter.getIsGenerateCounterId());
	}

	/**
	 * Удаляет/добавляет токены в списке в зависимости от новых переменных в новом выражении
	 * @param container — контейнер, куда добавляются токены
	 * @param newExpression — новое выражение
	 * @param oldExpression — старое выражение
	 * @param counterTemplates
	 */
	public static void updateVariablesFromExpression(BeanItemContainer<Token> container,
													 String newExpression, String oldExpression, List<CounterTemplate> counterTemplates) {
		// Example: old "${a}+${b}" and new "${b}+${c}" give removed [a] and new [b, c]; b then
		// passes through the add filters, which drop names the container already reports through
		// containsId.
		List<String> oldVariables = getVariablesFromString(oldExpression);
		List<String> newVariables = getVariablesFromString(newExpression);

		List<String> removedVariables = oldVariables.stream()
			.filter(variable -> !newVariables.contains(variable))
			.collect(Collectors.toList());

		removeVariables(container, removedVariables);
		addVariablesToContainer(container, newVariables, counterTemplates);
	}

	/**
	 * Удаляет все токены, приведенные в списке в expression
	 * @param container
	 * @param expression
	 */
	public static void removeVariablesFromExpression(BeanItemContainer<Token> container, String expression) {
		// Removes a token for every name in the expression, whether or not another template
		// sharing the same container still uses it.
		removeVariables(container, getVariablesFromString(expression));
	}

	public static void updateVariablesFromConditionTemplate(
		BeanItemContainer<Token> container,
		ConditionTemplate newTemplate, ConditionTemplate oldTemplate, List<CounterTemplate> counterTemplates) {

		// Neither template may be null here, unlike in updateVariablesFromCounterTemplate; a null
		// expression just yields an empty list.
		List<String> oldVariables = getVariablesFromString(oldTemplate.getExpression());
		List<String> newVariables = getVariablesFromString(newTemplate.getExpression());

		List<String> removedVariables = oldVariables.stream()
			.filter(variable -> !newVariables.contains(variable))
			.collect(Collectors.toList());

		removeVariables(container, removedVariables);
		// The new template's variables map supplies definitions, so names defined there get cloned
		// settings instead of a type guessed from the name.
		addVariablesToContainer(container, newVariables, counterTemplates, newTemplate.getVariables());
	}

	public static void removeVariablesFromConditionTemplate(BeanItemContainer<Token> container, ConditionTemplate template) {
		removeVariables(container, getVariablesFromString(template.getExpression()));
	}

	public static void addVariablesFromConditionTemplate(BeanItemContainer<Token> container, ConditionTemplate template, List<CounterTemplate> counterTemplates) {
		List<String> news = getVariablesFromString(template.getExpression());
		addVariablesToContainer(container, news, counterTemplates, template.getVariables());
	}

	public static List<Token> searchTokens(BeanItemContainer<Token> container, ConditionTemplate conditionTemplate) {
		// Creates no tokens: returns the container's existing tokens whose key occurs in the
		// expression, in container order.
		List<String> newVariables = new ArrayList<>(getVariablesFromString(conditionTemplate.getExpression()));

		return enrichTokenList(container.getItemIds(), newVariables);
	}

	public static void addVariablesFromCounterTemplate(BeanItemContainer<Token> container, String expression, Map<String, TemplateVariable> variables, List<CounterTemplate> counterTemplates) {
		List<String> news = getVariablesFromString(expression);
		addVariablesToContainer(container, news, counterTemplates, variables);
	}

	public static void updateVariablesFromCounterTemplate(BeanItemContainer<Token> container, CounterTemplate newTemplate,
														  String oldExpression, List<CounterTemplate> counterTemplates) {
		// Both sides tolerate null: a null old expression removes nothing, and a null new template
		// removes every old name and adds nothing, its null map becoming an empty one.
		List<String> oldVariables = getVariablesFromString(Optional.ofNullable(oldExpression).orElse(StringUtils.EMPTY));
		List<String> newVariables = getVariablesFromString(Optional.ofNullable(newTemplate).map(CounterTemplate::getExpression).orElse(StringUtils.EMPTY));

		List<String> removedVariables = oldVariables.stream()
			.filter(variable -> !newVariables.contains(variable))
			.collect(Collectors.toList());

		removeVariables(container, removedVariables);
		addVariablesToContainer(container, newVariables, counterTemplates,
			newTemplate != null ? newTemplate.getVariables() : null);
	}

	public static void removeVariablesFromCounterTemplate(BeanItemContainer<Token> container, CounterTemplate template) {
		removeVariables(container, getVariablesFromString(template.getExpression()));
	}

	public static List<Token> searchTokens(BeanItemContainer<Token> container, CounterTemplate counterTemplate) {
		List<String> newVariables = new ArrayList<>(getVariablesFromString(counterTemplate.getExpression()));

		return enrichTokenList(container.getItemIds(), newVariables);
	}

	public static void addVariablesFromKitItem(BeanItemContainer<Token> container, KitItem kitItem, List<CounterTemplate> counterTemplates) {
		List<String> newVariables = getVariablesFromKitItem(kitItem);

		Map<String, TemplateVariable> variableMap = new HashMap<>();
		// Variable maps of all condition templates are merged into one; on a duplicate key the
		// later template's definition wins because putAll overwrites.
		if (CollectionUtils.isNotEmpty(kitItem.getConditionTemplates())) {
			kitItem.getConditionTemplates().stream()
				.map(Template::getVariables)
				.filter(Objects::nonNull)
				.forEach(variableMap::putAll);
		}

		addVariablesToContainer(container, newVariables, counterTemplates, variableMap);
	}

	public static void updateVariablesFromKitItem(BeanItemContainer<Token> container, KitItem newTemplate,
												  KitItem oldTemplate, List<CounterTemplate> counterTemplates) {
		// Both kit items must be non-null, since getVariablesFromKitItem reads their fields
		// directly.
		List<String> oldVariables = getVariablesFromKitItem(oldTemplate);
		List<String> newVariables = getVariablesFromKitItem(newTemplate);

		List<String> removedVariables = oldVariables.stream()
				.filter(variable -> !newVariables.contains(variable))
				.collect(Collectors.toList());

		removeVariables(container, removedVariables);
		Map<String, TemplateVariable> variableMap = new HashMap<>();
		if (CollectionUtils.isNotEmpty(newTemplate.getConditionTemplates())) {
			newTemplate.getConditionTemplates().stream()
				.map(Template::getVariables)
				.filter(Objects::nonNull)
				.forEach(variableMap::putAll);
		}

		addVariablesToContainer(container, newVariables, counterTemplates, variableMap);
	}

	public static void removeVariablesFromKitItem(BeanItemContainer<Token> container, KitItem kitItem) {
		removeVariables(container, getVariablesFromKitItem(kitItem));
	}

	public static List<String> getVariablesFromKitItem(KitItem kitItem) {
		// The four fields are concatenated and scanned once; a null field is appended as the text
		// "null", which holds no placeholder and so adds no name.
		StringBuilder builder = new StringBuilder();
		builder.append(kitItem.getCatalog());
		builder.append(kitItem.getCount());
		builder.append(kitItem.getName());
		builder.append(kitItem.getValue());

		List<String> newVariables = getVariablesFromString(builder.toString());

		// Names from condition template expressions are appended after the field names, keeping
		// duplicates and order of appearance.
		if (CollectionUtils.isNotEmpty(kitItem.getConditionTemplates())) {
			kitItem.getConditionTemplates()
				.forEach(conditionTemplate -> {
					List<String> exp = getVariablesFromString(conditionTemplate.getExpression());
					newVariables.addAll(exp);
				});
		}

		return newVariables;
	}

	private static List<Token> getNewVariables(List<String> newVariables, Map<String, TemplateVariable> existVariableMap) {
		// Deep cloning gives each Token its own TemplateVariable, so editing a token's settings
		// does not change the entry in the template's map.
		Cloner cloner = new Cloner();

		// Tokens whose type is LIFE_LIMIT are dropped after being built, so such variables never
		// reach the container even when a definition exists.
		return newVariables.stream()
			.map(variableName -> {
				TemplateVariable variableEntry;

				if (existVariableMap.containsKey(variableName)) {
					variableEntry = cloner.deepClone(existVariableMap.get(variableName));
				} else {
					// Names with no definition get a new TemplateVariable typed only from the
					// spelling of the name via getVariableType.
					variableEntry = new TemplateVariable(getVariableType(variableName));
				}

				return new Token(variableName, variableEntry);
			})
			.filter(token -> token.getType() != VariableType.LIFE_LIMIT)
			.collect(Collectors.toList());
	}

	public static void addVariablesToContainer(BeanItemContainer<Token> container, Map<String, TemplateVariable> variables, List<CounterTemplate> counterTemplates) {
		// Every key of the map becomes a candidate name, in the map's iteration order, and its
		// value is used as that name's definition.
		List<String> variableToAdd = new ArrayList<>(variables.keySet());
		addVariablesToContainer(container, variableToAdd, counterTemplates, variables);
	}

	public static void addVariablesToContainer(BeanItemContainer<Token> container, List<String> variables) {
		// No counters and no definitions, so every surviving name is typed from its spelling
		// alone.
		addVariablesToContainer(container, variables, Collections.emptyList(), Collections.emptyMap());
	}

	public static void addVariablesToContainer(BeanItemContainer<Token> container,
											   List<String> variables, List<CounterTemplate> counterTemplates) {
		addVariablesToContainer(container, variables, counterTemplates, Collections.emptyMap());
	}

	public static void addVariablesToContainer(BeanItemContainer<Token> container,
											   List<String> variables, Map<String, TemplateVariable> variableMap) {
		addVariablesToContainer(container, variables, Collections.emptyList(), variableMap);
	}

	/**
	 * Добавляет все токены, которые приведены в списке variables
	 *
	 * @param container
	 * @param variables
	 * @param variableMap
	 */
	public static void addVariablesToContainer(BeanItemContainer<Token> container,
											   List<String> variables, List<CounterTemplate> counterTemplates, Map<String, TemplateVariable> variableMap) {
		// Filtering happens before any token is built, against the container as it stands before
		// this call adds anything.
		List<String> filteredVariables = getVariablesWithAllRules(container, variables, counterTemplates);

		// A null map is accepted and treated as having no definitions.
		List<Token> tokens = getNewVariables(filteredVariables,
			variableMap != null ? variableMap : Collections.emptyMap());

		// A name listed twice in variables reaches addAll twice, because the container check ran
		// before either was added.
		container.addAll(tokens);
	}

	private static List<String> getVariablesWithAllRules(BeanItemContainer<Token> container, List<String> variables, List<CounterTemplate> counterTemplates) {
		return filterVariables(variables,
			isNotIgnoredTokens(),
			isNotTokenWithAutoCounterId(counterTemplates),
			isNotContainsContainer(container)
		);
	}

	private static Predicate<String> isNotIgnoredTokens() {
		return s -> !ignoredTokens.contains(s);
	}

	private static Predicate<String> isNotTokenWithAutoCounterId(List<CounterTemplate> counterTemplates) {
		return s -> !isTokenWithAutoCounterId(counterTemplates, s);
	}

	private static Predicate<String> isNotContainsContainer(BeanItemContainer<Token> container) {
		return s -> !container.containsId(s);
	}

	@SafeVarargs
	private static List<String> filterVariables(List<String> variables, Predicate<String>... predicates) {
		// Predicates are joined with and and evaluated left to right with short-circuiting; with
		// no predicates every name passes.
		Predicate<String> combinedPredicate = Stream.of(predicates)
			.reduce(Predicate::and)
			.orElse(x -> true);

		return variables.stream()
			.filter(combinedPredicate)
			.collect(Collectors.toList());
	}

	/**
	 * Удаляет все токены, приведенные в списке removed
	 *  @param container
	 * @param removed
	 */
	public static void removeVariables(BeanItemContainer<Token> container, List<String> removed) {
		// Matching tokens are collected first and removed afterwards, so the container is not
		// changed while its item list is being streamed. Matching uses Token.getKey against the
		// names.
		List<Token> tokensToRemove = container.getItemIds().stream()
		.filter(token -> removed.contains(token.getKey()))
		.collect(Collectors.toList());

		tokensToRemove.forEach(container::removeItem);
	}

	/**
	 * Извлекает все токены, используемые в string
	 *
	 * @param string
	 * @return
	 */
	public static List<String> getVariablesFromString(String string) {
		Pattern pattern = Pattern.compile(TOKEN_PATTERN);
		List<String> variables = new ArrayList<>();
		// defaultString turns null into an empty string, so null input returns an empty list.
		// Matches are added in order of appearance with duplicates kept.
		Matcher matcher = pattern.matcher(StringUtils.defaultString(string));

		while (matcher.find()) {
			String variableName = matcher.group(1);
			variables.add(variableName);
		}

		return variables;
	}

	private static VariableType getVariableType(String variableName) {
		// Digits are stripped before lookup, so "bonus2" and "bonus" get the same type. A name
		// FillContainerValues does not recognise falls back to ConstructorWidgetType.Unknown
		// before conversion.
		String search = variableName.replaceAll("[0-9]", "");

		return VariableTypeMapper.convertToVariableType(
			FillContainerValues.getVariableType(search)
				.orElse(ConstructorWidgetType.Unknown));
	}

	private static List<Token> enrichTokenList(List<Token> tokens, List<String> newVariables) {
		// Result order and duplicates follow the token list, not the name list.
		return tokens.stream()
			.filter(token -> newVariables.contains(token.getKey()))
			.collect(Collectors.toList());
	}

	/**
	 * Throwing here blocks instantiation even through reflection, keeping the class static-only.
	 */
	private VariableSearcher() {
		throw new UnsupportedOperationException(
			"This is a utility class and cannot be instantiated");
	}

}
