/*
 * Session-scoped condition editor for bonus auto-accrue campaigns, built from condition-form.xml
 * on top of ConditionView. Its overrides give the base class the bonus auto-accrue condition
 * template engine, its slide-panel location and the campaign edit view it belongs to.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.template.engine.condition.IBonusAutoAccrueConditionTemplateEngineApi;
import su.obvaza.loyalty.api.template.engine.condition.IConditionTemplateEngineBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.impl.ConditionView;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "condition-form.xml")
public class BonusAutoAccrueConditionView extends ConditionView {

    /**
     * This field is not lazy, so the engine is resolved when this session bean is created.
     */
    @Autowired
    private IBonusAutoAccrueConditionTemplateEngineApi bonusAutoAccrueGenerationConditionTemplateEngineApi;

    @Autowired
    @Lazy
    private BonusAutoAccrueCampaignView campaignViewStateBuilder;

    @Override
    protected IConditionTemplateEngineBaseApi getTemplatesEngineApi() {
        // This cast is checked at run time, so the engine bean must also implement
        // IConditionTemplateEngineBaseApi or a ClassCastException is thrown.
        return (IConditionTemplateEngineBaseApi) bonusAutoAccrueGenerationConditionTemplateEngineApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_AUTO_ACCRUE_CONDITION;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        // Returns the concrete BonusAutoAccrueCampaignView, which is injected lazily and resolved
        // on first use.
        return campaignViewStateBuilder;
    }
}
