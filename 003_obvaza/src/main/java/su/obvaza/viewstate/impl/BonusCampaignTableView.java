/*
 * Supplies the bonus-campaign version of the composite campaign table. Each overridden getter
 * hands the inherited CompositeTableViewStateBuilder logic one bonus-specific collaborator: the
 * Mongo campaign API, the state changer, the edit builder, the template view, the composite edit
 * view and the result and condition template APIs. The BONUS_TABLE panel location comes through
 * the same kind of getter. Several collaborators are injected with @Lazy, and the template view
 * and composite edit view inject this table back, so lazy proxies let these session beans
 * reference one another without a construction cycle.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusCampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.template.IBonusConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IBonusResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.IBonusCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IBonusCompositeCampaignEditView;
import su.obvaza.viewstate.IBonusTableViewStateBuilder;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ICompositeCampaignEditView;

/**
 * Session scope with ScopedProxyMode.NO gives each HTTP session its own instance and hands
 * injectors the bean itself rather than a proxy, so it can only be resolved while a session is
 * active.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = {"bonus-table-form.xml"}, attributeParsers = {AwesomeIconAttributeParser.class})
public class BonusCampaignTableView extends CompositeTableViewStateBuilder implements IBonusTableViewStateBuilder {

    @Autowired
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;

    // @Lazy injects a proxy that looks up the edit builder on its first method call, not when this
    // bean is built.
    @Lazy
    @Autowired
    private IBonusCampaignEditViewStateBuilder campaignEditViewStateBuilder;

    @Autowired
    private IBonusCampaignStateChangerApi bonusCampaignStateChangerApi;

    @Lazy
    @Autowired
    private BonusCampaignTemplateView bonusCampaignTemplateView;

    @Lazy
    @Autowired
    private IBonusCompositeCampaignEditView bonusCompositeCampaignView;

    @Lazy
    @Autowired
    private IBonusResultTemplateMongoApi bonusResultTemplateMongoApi;

    @Lazy
    @Autowired
    private IBonusConditionTemplateMongoApi bonusConditionTemplateMongoApi;

    @Override
    public CampaignStateChangerApi getCampaignStateChangeApi() {
        // The cast works only if the injected state changer bean also implements
        // CampaignStateChangerApi; otherwise every call throws ClassCastException.
        return (CampaignStateChangerApi) bonusCampaignStateChangerApi;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        return bonusCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<BonusCampaign> getCampaignApi() {
        // A raw cast widens the bonus-specific Mongo API to the generic base type the parent
        // expects, which is typed here to BonusCampaign.
        return (ICampaignMongoBaseApi) bonusCampaignMongoApi;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return campaignEditViewStateBuilder;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_TABLE;
    }

    @Override
    public ICompositeCampaignEditView getCompositeCampaignView() {
        return bonusCompositeCampaignView;
    }

    @Override
    protected IResultTemplateBaseApi getResultTemplateApi() {
        // This follows the same rule as the state changer: the result template bean must also
        // implement IResultTemplateBaseApi, or the call throws ClassCastException.
        return (IResultTemplateBaseApi) bonusResultTemplateMongoApi;
    }

    @Override
    protected IConditionTemplateBaseApi getConditionTemplateApi() {
        // The condition template API is returned without a cast because its interface already
        // matches what the parent asks for.
        return bonusConditionTemplateMongoApi;
    }
}
