/*
 * A session-scoped Spring view that reuses the simple condition template constructor and changes
 * only the syntax resources offered to it.
 */
package su.obvaza.viewstate.impl.constructor.condition;

import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.xml.SyntaxResources;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CounterConditionTemplateConstructorView extends SimpleConditionTemplateConstructorView {

    /**
     * Adds the counter function resources to the discount and condition function resources.
     */
    @Override
    public List<SyntaxResources> getSyntaxResources() {
        return Arrays.asList(SyntaxResources.DISCOUNT, SyntaxResources.CONDITION_FUNCTION, SyntaxResources.CONDITION_COUNTER_FUNCTION);
    }

}
