/*
 * Configures the shared result impact view for limit campaigns. It supplies the limit result
 * template engine, the LIMIT_RESULT_IMPACT slide panel location, LimitCampaign as the campaign
 * type and the owning LimitCampaignView, which it reaches through a lazy proxy because that view
 * also depends on this one. One instance exists per session.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.template.engine.result.ILimitResultTemplateEngineApi;
import su.obvaza.loyalty.api.template.engine.result.IResultTemplateEngineBaseApi;
import su.obvaza.viewstate.ICampaignViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class LimitResultImpactView extends ResultImpactViewStateBuilder {
  @Autowired
  @Lazy
  private LimitCampaignView campaignViewStateBuilder;

  @Autowired
  private ILimitResultTemplateEngineApi templateEngine;

  @Override
  public SlidePanelService.Location getViewLocation() {
    return SlidePanelService.Location.LIMIT_RESULT_IMPACT;
  }

  @Override
  public ICampaignViewStateBuilder getCampaignView() {
    return this.campaignViewStateBuilder;
  }

  @Override
  protected IResultTemplateEngineBaseApi getTemplatesEngineApi() {
    return templateEngine;
  }

  /**
   * Leaves the result container exactly as the superclass built it, so limit campaigns get no
   * extra post-processing step.
   */
  @Override
  protected void postResultProcessor(CampaignTemplateContainer resultContainer) {
  }

  @Override
  protected Class<? extends Campaign> getCampaignType() {
    return LimitCampaign.class;
  }
}
