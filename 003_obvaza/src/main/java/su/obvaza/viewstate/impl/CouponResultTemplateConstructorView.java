/*
 * Session-scoped view that adapts the result template constructor to coupon results. On activation
 * it makes sure the template has a coupon number expression, defaulting to "${couponNumber}", and
 * shows it in the expression field. The variable token whose placeholder equals that expression is
 * swapped for a copy typed as coupon generation. On save it refuses unless some variable has the
 * COUPON_GENERATION type, then fills the builder with the template fields, the COUPON result type
 * and the coupon number. It then delegates condition and variable saving to the parent, and
 * returns null if any step fails.
 */
package su.obvaza.viewstate.impl;

import com.rits.cloning.Cloner;
import com.vaadin.ui.Notification;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.loyalty.utils.ResultTemplateBuilder;
import su.obvaza.viewstate.impl.common.template.constructor.Token;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.constructor.condition.SimpleConditionTemplateConstructorView;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

/**
 * View state for coupon result template creation
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "coupon-result-template-constructor.xml", attributeParsers = { AwesomeIconAttributeParser.class })
public class CouponResultTemplateConstructorView extends ResultTemplateConstructorView {

    // Used to deep-copy a token's template variable, so retyping the copy leaves the variable
    // object of the removed token unchanged.
    private Cloner cloner = new Cloner();

    protected CouponResultTemplateConstructorView(ISyntaxTreeApi syntaxTreeApi,
                                                  TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
                                                  SimpleConditionTemplateConstructorView simpleConditionTemplateConstructorView,
                                                  VariableTableLabelColumnGenerator variableTableLabelColumnGenerator,
                                                  TokenTranslator tokenTranslator) {
        super(syntaxTreeApi, tokenTableTypeColumnGenerator, simpleConditionTemplateConstructorView,
                variableTableLabelColumnGenerator, tokenTranslator);
    }

    /**
     * Activates the view and marks the coupon number variable as coupon generation
     */
    @Override
    public void activateViewState() {
        // Parent activation runs first, so the steps below act on the state it leaves behind.
        super.activateViewState();
        // A default is set only when no coupon number is stored, so an existing expression is
        // kept.
        if (resultTemplate != null && resultTemplate.getCouponNumber() == null) {
            resultTemplate.setCouponNumber("${couponNumber}");
        }
        getTemplateExpressionText().setValue(resultTemplate.getCouponNumber());
        for (Object tobj : variableContainer.getItemIds()) {
            Token token = (Token) tobj;
            // The whole expression must equal the token's placeholder: key couponNumber matches
            // "${couponNumber}", but "x${couponNumber}" matches nothing and no token is retyped.
            if (resultTemplate.getCouponNumber().equals("${" + token.getKey() + "}")) {
                // A fresh Token replaces the original in the container instead of mutating it; the
                // loop then stops at the first match because the container has just been changed
                // while being iterated.
                Token clone = new Token(token.getKey(), cloner.deepClone(token.getTemplateVariable()));
                clone.getTemplateVariable().setType(VariableType.COUPON_GENERATION);
                clone.setType(VariableType.COUPON_GENERATION);
                variableContainer.removeItem(token);
                variableContainer.addItem(clone);
                break;
            }
        }
        // Coupon templates are fixed to the CHECK object type, and the first split panel is
        // collapsed to position 0 and locked.
        resultTemplateDiscountType.setValue(CampaignObjectType.CHECK);
        splitPanel1.setSplitPosition(0);
        splitPanel1.setLocked(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultTemplateBuilder buildResultTemplate(ResultTemplateBuilder builder) {
        // Saving requires at least one variable of type COUPON_GENERATION, such as the token
        // retyped during activation.
        boolean coupon = false;
        // check coupon generation variable
        for (Object tobj : variableContainer.getItemIds()) {
            Token token = (Token) tobj;
            if (token.getTemplateVariable().getType() == VariableType.COUPON_GENERATION) {
                coupon = true;
                break;
            }
        }
        if (!coupon) {
            Notification.show("Отсутствует переменная с типом купон", Notification.Type.WARNING_MESSAGE);
            // Null instead of the builder tells the caller the save failed; the later failure
            // paths return null the same way.
            return null;
        }
        CampaignObjectType selectedType = (CampaignObjectType) resultTemplateDiscountType.getValue();
        builder.withActive(isActive);
        builder.withId((String) templateIdText.getValue());
        builder.withName((String) templateNameText.getValue());
        builder.withType(selectedType);
        builder.withTags(resultTemplate.getTags());

        // extra params
        builder.withResultType(CampaignResult.ResultType.COUPON);
        // The coupon number comes from the expression field, so edits made there are saved rather
        // than the value stored on resultTemplate.
        builder.withCouponNumber((String) getTemplateExpressionText().getValue());
        builder.withDescription(description);
        builder.withTags(getTagSet());
        // The condition template is saved before the variables, and each step aborts the build
        // when it reports false.
        if (!this.saveConditionTemplate(builder)) {
            return null;
        }

        if (!this.saveVariableContainer(builder)) {
            return null;
        }
        return builder;
    }
}
