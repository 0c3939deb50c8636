/*
 * Describes a counter template: an expression, the conditions and qualifiers under which it
 * counts, where the counter identifier comes from, and its life limit. Conditions and qualifiers
 * start as null and are created on the first add, so readers of the getters must expect null.
 */
package su.obvaza.loyalty.api.models.template;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.Qualifiers;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;

/**
 * Шаблон счётчика: выражение, условия счёта, идентификатор счётчика и срок его действия.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CounterTemplate extends Template {

    private String expression;
    /** переменная с идентификатором счётчика */
    private String counterId;
    private String generatedCounterId;
    /** идентификатор счётчика генерируется */
    private Boolean isGenerateCounterId;
    /** счётчик по позициям */
    private Boolean position;
    /** переменная со сроком действия счётчика */
    private String lifeLimitVarName;
    private LifeLimit lifeLimit;
    private List<ConditionTemplate> conditions;
    private Set<Qualifiers> qualifiers;

    /**
     * A template that never gets a condition keeps conditions null rather than an empty list.
     */
    public void addCondition(ConditionTemplate condition) {
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        conditions.add(condition);
    }

    public void addQualifier(Qualifiers qualifier) {
        if (qualifiers == null) {
            qualifiers = new HashSet<>();
        }
        qualifiers.add(qualifier);
    }

    /**
     * Returns false while no qualifier has been added, instead of failing on the null set.
     */
    public boolean hasQualifier(Qualifiers qualifier) {
        return qualifiers != null && qualifiers.contains(qualifier);
    }
}
