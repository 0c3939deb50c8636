/*
 * Session-scoped table view of bonus auto-accrue campaigns, built from the
 * bonus-auto-accrue-table-form.xml template. It adds no behaviour of its own to
 * LoyaltyTableViewStateBuilder. Each override hands the base class one bonus auto-accrue
 * collaborator: the campaign store, the state changer, the edit view, the template view, the
 * condition and result template stores, or its slide-panel location. getRootComponent exposes the
 * bound root layout so BonusAutoAccrueMainView can place this table inside its campaign tab.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue;

import com.vaadin.ui.VerticalLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.template.IBonusAutoAccrueConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IBonusAutoAccrueResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.IBonusAutoAccrueCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IBonusAutoAccrueTableViewStateBuilder;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.impl.LoyaltyTableViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = {"bonus-auto-accrue-table-form.xml"}, attributeParsers = AwesomeIconAttributeParser.class)
public class BonusAutoAccrueCampaignTableView extends LoyaltyTableViewStateBuilder implements IBonusAutoAccrueTableViewStateBuilder {

    @Autowired
    private IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;

    @Autowired
    @Lazy
    private IBonusAutoAccrueCampaignEditViewStateBuilder campaignEditViewStateBuilder;

    @Autowired
    @Lazy
    private IBonusAutoAccrueCampaignStateChangerApi bonusAutoAccrueCampaignStateChangerApi;

    // Lazy injection resolves this bean only on first use. BonusAutoAccrueCampaignTemplateView
    // injects this table view back, and the laziness lets the two session beans refer to each
    // other.
    @Autowired
    @Lazy
    private BonusAutoAccrueCampaignTemplateView bonusAutoAccrueCampaignTemplateView;

    @Autowired
    @Lazy
    private IBonusAutoAccrueResultTemplateMongoApi bonusAutoAccrueResultTemplateMongoApi;

    @Autowired
    @Lazy
    private IBonusAutoAccrueConditionTemplateMongoApi bonusAutoAccrueConditionTemplateMongoApi;

    // Clara fills this field from the component with id CampaignsRoot in the template, and it
    // stays null until that binding has happened.
    @UiField("CampaignsRoot")
    private VerticalLayout rootLayout;

    @Override
    public CampaignStateChangerApi getCampaignStateChangeApi() {
        // This cast is checked at run time, so the injected state changer must also implement
        // CampaignStateChangerApi or a ClassCastException is thrown.
        return (CampaignStateChangerApi) bonusAutoAccrueCampaignStateChangerApi;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        return bonusAutoAccrueCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<BonusAutoAccrueCampaign> getCampaignApi() {
        // The raw-type cast turns the bonus-specific store into the generic campaign store, and
        // the element type is not checked at run time.
        return (ICampaignMongoBaseApi) bonusAutoAccrueCampaignMongoApi;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return campaignEditViewStateBuilder;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        // BonusAutoAccrueMainView delegates its getViewLocation here, so it reports this same
        // location.
        return SlidePanelService.Location.BONUS_AUTO_ACCRUE_TABLE;
    }

    @Override
    protected IResultTemplateBaseApi getResultTemplateApi() {
        return bonusAutoAccrueResultTemplateMongoApi;
    }

    @Override
    protected IConditionTemplateBaseApi getConditionTemplateApi() {
        return bonusAutoAccrueConditionTemplateMongoApi;
    }

    public com.vaadin.ui.Component getRootComponent() {
        return rootLayout;
    }
}
