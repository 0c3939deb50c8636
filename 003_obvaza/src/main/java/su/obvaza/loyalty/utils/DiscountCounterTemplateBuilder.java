/*
 * Counter template builder that stores qualifiers, which the base builder's addQualifier ignores.
 */
package su.obvaza.loyalty.utils;

import su.obvaza.loyalty.api.models.Qualifiers;

public class DiscountCounterTemplateBuilder extends  CounterTemplateBuilder {
    @Override
    public CounterTemplateBuilder addQualifier(Qualifiers qualifier) {
        currentCounterTemplate.addQualifier(qualifier);
        return super.addQualifier(qualifier);
    }

    public static CounterTemplateBuilder getInstance() {
        return new DiscountCounterTemplateBuilder();
    }

    /**
     * Calls this class's own getInstance, so the id-and-name variant also yields a
     * qualifier-storing builder.
     */
    public static CounterTemplateBuilder getInstance(String id, String name) {
        return getInstance().withId(id).withName(name);
    }
}
