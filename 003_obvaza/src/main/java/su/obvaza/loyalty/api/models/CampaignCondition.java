/*
 * Holds one condition filled in from a ConditionTemplate: its type, the values of the template
 * variables, the expression, the description and the tags. The constructor that takes only a
 * template leaves type, expression and description null, while values and tags start as empty
 * collections from their initializers.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;

/**
 * Условие акции, заполненное по шаблону условия.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class CampaignCondition implements Serializable {

    private ConditionTemplate template;
    private ConditionType type;
    /** значения переменных шаблона */
    private Map<String, String> values = new HashMap<>();
    private String expression;
    private String description;
    private Set<ConditionTags> tags = new HashSet<>();

    public CampaignCondition(ConditionTemplate template) {
        this.template = template;
    }
}
