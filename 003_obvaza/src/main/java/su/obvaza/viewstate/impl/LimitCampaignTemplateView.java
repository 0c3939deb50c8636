/*
 * Template list view for limit campaigns, built on the shared CampaignTemplateView with the
 * "templates-campaign.xml" layout. It returns the limit campaign API, its slide panel location and
 * section title, and links back to the limit table and edit views. Those links are lazy, which
 * breaks the cycle with LimitCampaignTableView, since that view holds this one.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.v7.ui.Label;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ILimitCampaignEditViewStateBuilder;
import su.obvaza.viewstate.ILimitTableViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "templates-campaign.xml")
public class LimitCampaignTemplateView extends CampaignTemplateView {

    @Autowired
    private ILimitCampaignMongoBaseApi limitCampaignMongoApi;

    /**
     * Returns the lazily injected limit table, so navigation back from templates lands on the
     * limit campaign table.
     */
    @Override
    public ILoyaltyTableViewStateBuilder getCampaignTableView() {
        return limitCampaignTableView;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return limitCampaignView;
    }

    @Override
    public ICampaignMongoBaseApi<LimitCampaign> getCampaignApi() {
        return (ICampaignMongoBaseApi) limitCampaignMongoApi;
    }

    @Override
    public  SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.LIMIT_CAMPAIGN_TEMPLATE;
    }

    /**
     * Section caption that getNameSection returns.
     */
    private static final String NAME_FORM = "Шаблоны правил списания";

    /**
     * Bound by Clara to the component with this id in the XML template, not by Spring.
     */
    @UiField("templateCampaignTitleLbl")
    private Label templateCampaignTitleLbl;

    @Autowired @Lazy
    private ILimitTableViewStateBuilder limitCampaignTableView;

    @Autowired @Lazy
    private ILimitCampaignEditViewStateBuilder limitCampaignView;

    public LimitCampaignTemplateView() {
    }

    @Override
    public String getNameSection() {
        return NAME_FORM;
    }

    /**
     * Always false for this view.
     */
    @Override
    public Boolean isComposite() {
        return false;
    }

}
