/*
 * Session-scoped Spring view built from the result-template-constructor.xml Clara template. It
 * extends the counter-capable result template constructor and contributes the counter constructor
 * view to its superclass. Constructor arguments pass straight through to the superclass, while the
 * counter view is field-injected afterwards by qualifier. The overridden getter then hands that
 * field to whatever in the superclass asks for it. activateViewState adds nothing beyond the
 * inherited behaviour.
 */
package su.obvaza.viewstate.impl.result.template.constructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.CounterTemplateConstructorView;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.constructor.condition.SimpleConditionTemplateConstructorView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "result-template-constructor.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class BonusResultTemplateConstructorView extends ResultTemplateWithCountersConstructorView {

	/**
	 * Injected only after the constructor returns, so the getter yields null if it is called
	 * during construction.
	 */
	@Autowired
	@Qualifier(value = "counterTemplateConstructorView")
	private CounterTemplateConstructorView counterTemplateConstrcutorView;

	protected BonusResultTemplateConstructorView(ISyntaxTreeApi syntaxTreeApi,
			TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
			SimpleConditionTemplateConstructorView simpleConditionTemplateConstructorView,
			VariableTableLabelColumnGenerator variableTableLabelColumnGenerator, TokenTranslator tokenTranslator) {
		super(syntaxTreeApi, tokenTableTypeColumnGenerator, simpleConditionTemplateConstructorView,
				variableTableLabelColumnGenerator, tokenTranslator);
	}

	@Override
	public void activateViewState() {
		super.activateViewState();
	}

	@Override
	protected CounterTemplateConstructorView getCounterTemplateConstrucorView() {
		return counterTemplateConstrcutorView;
	}
}
