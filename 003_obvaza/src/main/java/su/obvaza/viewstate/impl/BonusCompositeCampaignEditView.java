/*
 * Supplies the bonus-campaign version of the composite campaign editor. Its getters give the
 * inherited CompositeCampaignEditView logic the bonus edit builder, the bonus table builder, the
 * composite bonus template view, the bonus Mongo API and the BONUS_COMPOSITE_CAMPAIGN panel
 * location. The constructor switches the inherited discount-view flag off. One instance lives per
 * session, and the table builder, edit builder and template view are lazy proxies because the
 * table view injects this editor back.
 */
package su.obvaza.viewstate.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.viewstate.IBonusCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IBonusCompositeCampaignEditView;
import su.obvaza.viewstate.IBonusTableViewStateBuilder;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class BonusCompositeCampaignEditView extends CompositeCampaignEditView implements IBonusCompositeCampaignEditView {

    /**
     * Логгер
     */
    private final static Logger log = LoggerFactory.getLogger(BonusCompositeCampaignEditView.class);

    @Autowired
    @Lazy
    private IBonusTableViewStateBuilder tableViewStateBuilder;

    @Autowired
    @Lazy
    private IBonusCampaignEditViewStateBuilder campaignEditViewStateBuilder;

    @Autowired
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;

    @Autowired
    @Lazy
    private CompositeBonusCampaignTemplateView compositeBonusCampaignTemplateView;

    /**
     * Spring runs the constructor before it injects fields, so the flag is already false before
     * any getter or collaborator is used.
     */
    public BonusCompositeCampaignEditView() {
        super.setDiscountView(false);
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return campaignEditViewStateBuilder;
    }

    @Override
    public ILoyaltyTableViewStateBuilder getTableViewStateBuilder() {
        return tableViewStateBuilder;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        // Returns the composite template view, unlike the table view, which hands out
        // BonusCampaignTemplateView for plain templates.
        return compositeBonusCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<BonusCampaign> getCampaignApi() {
        // The raw cast widens the bonus Mongo API to the generic campaign base API typed to
        // BonusCampaign.
        return (ICampaignMongoBaseApi) bonusCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_COMPOSITE_CAMPAIGN;
    }
}
