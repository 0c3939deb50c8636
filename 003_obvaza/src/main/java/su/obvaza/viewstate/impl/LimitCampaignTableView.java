/*
 * Supplies the limit-campaign parts to the generic loyalty table view it extends. The base class
 * calls these overrides to get campaign storage, the state changer, the template view, the edit
 * view builder and the result and condition template APIs. That lets one table implementation
 * serve limit campaigns, with the layout bound from "limit-table-form.xml". The view is session
 * scoped, so each user session gets its own instance and its own references to the collaborating
 * views.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignStateChangerApi;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.ILimitConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.ILimitResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ILimitCampaignEditViewStateBuilder;
import su.obvaza.viewstate.ILimitTableViewStateBuilder;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "limit-table-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class LimitCampaignTableView extends LoyaltyTableViewStateBuilder implements ILimitTableViewStateBuilder {

    @Autowired
    private ILimitCampaignMongoBaseApi limitCampaignMongoApi;

    /**
     * Lazy injection of the edit builder and the template view avoids a construction cycle, since
     * LimitCampaignTemplateView in turn lazily references this table through
     * ILimitTableViewStateBuilder.
     */
    @Autowired @Lazy
    private ILimitCampaignEditViewStateBuilder campaignEditViewStateBuilder;

    @Autowired
    private ILimitCampaignStateChangerApi limitCampaignStateChangerApi;

    @Autowired @Lazy
    private LimitCampaignTemplateView limitCampaignTemplateView;

    @Autowired
    @Lazy
    private ILimitResultTemplateMongoApi limitResultTemplateMongoApi;

    @Autowired
    @Lazy
    private ILimitConditionTemplateMongoApi limitConditionTemplateMongoApi;


    @Override
    public CampaignStateChangerApi getCampaignStateChangeApi() {
        // The limit-specific bean is cast to the CampaignStateChangerApi type the base class
        // expects; a bean of another type would throw ClassCastException here.
        return (CampaignStateChangerApi) limitCampaignStateChangerApi;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        return limitCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<LimitCampaign> getCampaignApi() {
        // A raw cast adapts the limit API to the generic ICampaignMongoBaseApi of LimitCampaign
        // that the base class works with.
        return (ICampaignMongoBaseApi) limitCampaignMongoApi;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return campaignEditViewStateBuilder;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        // LIMIT_TABLE is the slide panel location that identifies this view.
        return SlidePanelService.Location.LIMIT_TABLE;
    }

    @Override
    protected IResultTemplateBaseApi getResultTemplateApi() {
        // Like the campaign API, the limit result template API is cast to the base template type
        // the table uses.
        return (IResultTemplateBaseApi) limitResultTemplateMongoApi;
    }

    @Override
    protected IConditionTemplateBaseApi getConditionTemplateApi() {
        return limitConditionTemplateMongoApi;
    }
}
