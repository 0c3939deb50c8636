/*
 * Adapts the counter template constructor to discount campaigns for each user session. It supplies
 * the shared DiscountCounterTemplateBuilder, and it uses the onlyBackReceipt checkbox, making it
 * visible once the form is ready and loading it on every sync from whether the original counter
 * template has the BACK qualifier.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.Qualifiers;
import su.obvaza.loyalty.utils.CounterTemplateBuilder;
import su.obvaza.loyalty.utils.DiscountCounterTemplateBuilder;
import su.obvaza.viewstate.ILifeLimitViewStateBuilder;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.constructor.condition.CounterConditionTemplateConstructorView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
public class DiscountCounterTemplateConstructorView extends CounterTemplateConstructorView {

    @Autowired
    public DiscountCounterTemplateConstructorView(
            @Lazy TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
            @Lazy VariableTableLabelColumnGenerator variableTableLabelColumnGenerator,
            CounterConditionTemplateConstructorView counterConditionTemplateConstructorView,
            @Lazy ILifeLimitViewStateBuilder lifeLimitViewStateBuilder,
            ISyntaxTreeApi syntaxTreeApi) {
        // Every dependency goes to the base constructor unchanged.
        super(tokenTableTypeColumnGenerator, variableTableLabelColumnGenerator, counterConditionTemplateConstructorView,
                lifeLimitViewStateBuilder, syntaxTreeApi);
    }

    @Override
    protected CounterTemplateBuilder getCounterTemplateBuilder() {
        // Returns the shared builder instance rather than a new one per call.
        return DiscountCounterTemplateBuilder.getInstance();
    }

    @Override
    protected void syncTemplateToForm() {
        super.syncTemplateToForm();
        // Runs after the base sync and on each sync, so the checkbox always matches the BACK
        // qualifier of the current original template and is cleared when that qualifier is absent.
        onlyBackReceipt.setValue(getCurrentWorkingData().getOrigCounterTemplate().hasQualifier(Qualifiers.BACK));
    }

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
        // Made visible after the base phase, so this setting is the last one applied.
        onlyBackReceipt.setVisible(true);
    }
}
