/*
 * Session-scoped list of advertising campaign templates. It fills the CampaignTemplateView hooks
 * with the advertising campaign API, the advertising table and edit views, its own slide-panel
 * location and a fixed section title. It reports these templates as non-composite.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.IAdvertisingCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IAdvertisingTableViewStateBuilder;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;

/**
 * Вью таблицы шаблонов рекламной кампании
 */
@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
@ClaraWired(templates = {"templates-campaign.xml"})
public class AdvertisingCampaignTemplateView extends CampaignTemplateView {
    
    @Autowired
    private IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi;

    // Section title returned by getNameSection; it reads "advertising campaign templates".
    private final static String NAME_FORM = "Шаблоны рекламных акций";

    // Lazy because AdvertisingCampaignTableView injects this view back. The proxy breaks the
    // mutual dependency at creation time.
    @Autowired
    @Lazy
    private IAdvertisingTableViewStateBuilder advertisingCampaignTableView;

    // Resolved on first use, which lets the session-scoped edit view be created after this one.
    @Autowired
    @Lazy
    private IAdvertisingCampaignEditViewStateBuilder advertisingCampaignView;

    @Override
    public ILoyaltyTableViewStateBuilder getCampaignTableView() {
        return advertisingCampaignTableView;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return advertisingCampaignView;
    }

    @Override
    public ICampaignMongoBaseApi<AdvertisingCampaign> getCampaignApi() {
        return (ICampaignMongoBaseApi) advertisingCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.ADVERTISING_CAMPAIGN_TEMPLATE;
    }

    @Override
    public String getNameSection() {
        return NAME_FORM;
    }

    @Override
    public Boolean isComposite() {
        // Advertising templates are always treated as plain, non-composite templates by the base
        // view.
        return false;
    }
}
