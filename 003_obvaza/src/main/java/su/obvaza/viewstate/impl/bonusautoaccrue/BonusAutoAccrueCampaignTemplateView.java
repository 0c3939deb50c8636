/*
 * Session-scoped view of bonus auto-accrue campaign templates, built from templates-campaign.xml
 * on top of CampaignTemplateView. The overrides give the base class the campaign store, the
 * campaign table and edit views it works with, its slide-panel location, a section title and a
 * non-composite flag. After the base finishes its Clara setup, the tags panel is hidden, so
 * templates of this kind show no tags.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue;

import com.vaadin.ui.Panel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.IBonusAutoAccrueCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IBonusAutoAccrueTableViewStateBuilder;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignTemplateView;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "templates-campaign.xml")
public class BonusAutoAccrueCampaignTemplateView extends CampaignTemplateView {

    /**
     * This is the section title returned by getNameSection.
     */
    private static final String NAME_FORM = "Шаблоны акций бонусных автоначислений";

    @Autowired
    @Lazy
    private IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;

    @UiField("tags")
    private Panel tags;

    /**
     * This field is typed by interface, while BonusAutoAccrueCampaignTableView injects this class
     * back, and lazy injection lets the two session beans reference each other.
     */
    @Autowired
    @Lazy
    private IBonusAutoAccrueTableViewStateBuilder bonusAutoAccrueCampaignTableView;

    @Autowired
    @Lazy
    private IBonusAutoAccrueCampaignEditViewStateBuilder bonusAutoAccrueCampaignView;

    @Override
    public ILoyaltyTableViewStateBuilder getCampaignTableView() {
        return bonusAutoAccrueCampaignTableView;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return bonusAutoAccrueCampaignView;
    }

    @Override
    public ICampaignMongoBaseApi<BonusAutoAccrueCampaign> getCampaignApi() {
        return (ICampaignMongoBaseApi) bonusAutoAccrueCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_AUTO_ACCRUE_CAMPAIGN_TEMPLATE;
    }

    @Override
    public String getNameSection() {
        return NAME_FORM;
    }

    @Override
    public Boolean isComposite() {
        return false;
    }

    @Override
    public void claraReadyPhase() {
        // The base setup runs first, so hiding the tags panel afterwards is the last visibility
        // change made in this method and is not undone by the base call.
        super.claraReadyPhase();
        tags.setVisible(false);
    }
}
