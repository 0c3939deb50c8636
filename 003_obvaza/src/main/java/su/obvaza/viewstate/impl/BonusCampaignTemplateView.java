/*
 * Supplies the bonus-campaign version of the campaign template view. The inherited
 * CampaignTemplateView gets the bonus Mongo API, the bonus table and edit builders, the
 * BONUS_CAMPAIGN_TEMPLATE panel location and a section title, and is told that it is not
 * composite.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.IBonusCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IBonusTableViewStateBuilder;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "templates-campaign.xml")
public class BonusCampaignTemplateView extends CampaignTemplateView {

    @Autowired
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;

    /**
     * Section heading returned by getNameSection for this template list.
     */
    private static final String NAME_FORM = "Шаблоны бонусных акций";

    /**
     * A lazy proxy is needed because BonusCampaignTableView injects this view in turn; eager
     * injection of both would form a cycle.
     */
    @Lazy
    @Autowired
    private IBonusTableViewStateBuilder bonsuCampaignTableView;

    @Lazy
    @Autowired
    private IBonusCampaignEditViewStateBuilder bonusCampaignView;

    @Override
    public ILoyaltyTableViewStateBuilder getCampaignTableView() {
        return bonsuCampaignTableView;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return bonusCampaignView;
    }

    @Override
    public ICampaignMongoBaseApi<BonusCampaign> getCampaignApi() {
        // This is the same raw widening cast to the generic campaign API that the table view uses.
        return (ICampaignMongoBaseApi) bonusCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_CAMPAIGN_TEMPLATE;
    }

    @Override
    public String getNameSection() {
        return NAME_FORM;
    }

    @Override
    public Boolean isComposite() {
        // Returns a boxed false, never null, so callers that unbox the result are not at risk.
        return false;
    }
}
