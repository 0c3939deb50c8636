/*
 * Registers a session-scoped result template constructor view for limit campaigns. It is built
 * from the result-template-constructor.xml template, with AwesomeIconAttributeParser handling icon
 * attributes in that template. It adds no behaviour of its own. Constructor injection supplies the
 * syntax tree API, the two column generators, the simple condition constructor view and the token
 * translator, and all of them are passed unchanged to ResultTemplateConstructorView.
 */
package su.obvaza.viewstate.impl;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.constructor.condition.SimpleConditionTemplateConstructorView;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "result-template-constructor.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class LimitResultTemplateConstructorView extends ResultTemplateConstructorView {

  /**
   * The constructor is protected, but Spring can still call it reflectively when it creates the
   * bean, so this is the constructor used for injection.
   */
  protected LimitResultTemplateConstructorView(ISyntaxTreeApi syntaxTreeApi,
                                               TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
                                               SimpleConditionTemplateConstructorView simpleConditionTemplateConstructorView,
                                               VariableTableLabelColumnGenerator variableTableLabelColumnGenerator,
                                               TokenTranslator tokenTranslator) {
    super(syntaxTreeApi, tokenTableTypeColumnGenerator, simpleConditionTemplateConstructorView, variableTableLabelColumnGenerator, tokenTranslator);
  }
}
