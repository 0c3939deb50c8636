/*
 * Holds a campaign condition template: an expression with ${...} variables, its kind and a set of
 * tags, on top of the base template's variables and live text.
 */
package su.obvaza.loyalty.api.models.template;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.ConditionTags;

/**
 * Шаблон условия акции: выражение с переменными ${...}.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ConditionTemplate extends Template {

    private String expression;
    private ConditionType type;
    private Set<ConditionTags> tags = new HashSet<>();

    public void addTag(ConditionTags tag) {
        // The setter can still make tags null, so the set is recreated before adding; adding a tag
        // already present leaves the set unchanged.
        if (tags == null) {
            tags = new HashSet<>();
        }
        tags.add(tag);
    }
}
