/*
 * Provides the condition editor for limit campaigns. It reuses ConditionView with the
 * condition-form.xml template and plugs in the limit condition template engine, the
 * LIMIT_CONDITION slide panel location and the owning LimitCampaignView. One instance exists per
 * session, and the lazy campaign view reference breaks the mutual dependency with
 * LimitCampaignView, which also injects this view lazily.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.template.engine.condition.IConditionTemplateEngineBaseApi;
import su.obvaza.loyalty.api.template.engine.condition.ILimitConditionTemplateEngineApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "condition-form.xml")
public class LimitConditionView extends ConditionView {

  @Autowired
  private ILimitConditionTemplateEngineApi templateEngineApi;

  @Autowired
  @Lazy
  private LimitCampaignView campaignViewStateBuilder;

  @Override
  protected IConditionTemplateEngineBaseApi getTemplatesEngineApi() {
    // The limit engine is cast to the base engine type that the shared condition logic works with.
    return (IConditionTemplateEngineBaseApi) templateEngineApi;
  }

  @Override
  public SlidePanelService.Location getViewLocation() {
    return SlidePanelService.Location.LIMIT_CONDITION;
  }

  @Override
  public ICampaignViewStateBuilder getCampaignView() {
    return campaignViewStateBuilder;
  }
}
