/*
 * Configures the shared condition-template administration screen for limit campaigns, with one
 * instance per HTTP session laid out from the Clara XML template named in the annotation. The base
 * view receives the export, import, id-tools, constructor and campaign-uses collaborators. This
 * subclass adds the limit campaign store and the limit condition-template store through its
 * overridden getters, and marks its section as LIMIT.
 */
package su.obvaza.viewstate.impl.administration.limit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.ILimitConditionTemplateMongoApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.TemplateConditionExportWindow;
import su.obvaza.viewstate.impl.TemplateConditionImportWindow;
import su.obvaza.viewstate.impl.administration.AdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.campaignuseswindow.TemplateCampaignUsesWindow;
import su.obvaza.viewstate.impl.constructor.condition.FullConditionTemplateConstructorView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-condition-templates-form.xml", attributeParsers = {AwesomeIconAttributeParser.class})
public class LimitAdminConditionTemplatesView extends AdminConditionTemplatesView {

    private final ILimitCampaignMongoBaseApi limitCampaignMongoApi;
    private final ILimitConditionTemplateMongoApi conditionTemplateApi;

    @Override
    public IConditionTemplateBaseApi getConditionTemplateApi() {
        return conditionTemplateApi;
    }

    // The first four collaborators arrive as Spring lazy proxies, so their beans are not resolved
    // until a method is first called on them; the rest are injected directly.
    @Autowired
    public LimitAdminConditionTemplatesView(@Lazy TemplateConditionExportWindow conditionExportWindow,
                                            @Lazy TemplateConditionImportWindow conditionImportWindow,
                                            @Lazy ITemplateIdToolsApi templateIdToolsApi,
                                            @Lazy FullConditionTemplateConstructorView fullConditionTemplateConstructorView,
                                            TemplateCampaignUsesWindow warningCampaignWindow,
                                            ILimitCampaignMongoBaseApi limitCampaignMongoApi,
                                            ILimitConditionTemplateMongoApi conditionTemplateApi) {
        super(conditionExportWindow, conditionImportWindow, templateIdToolsApi, fullConditionTemplateConstructorView, warningCampaignWindow);
        this.limitCampaignMongoApi = limitCampaignMongoApi;
        this.conditionTemplateApi = conditionTemplateApi;
        // This is assigned after the super call, so anything the base constructor reads from type
        // still sees its value from before LIMIT is set.
        this.type = TypeSection.LIMIT;
    }

    @Override
    public ICampaignMongoBaseApi<LimitCampaign> getCampaignApi() {
        // The raw cast lets the limit campaign API satisfy the generic return type; the
        // LimitCampaign element type is not checked at runtime.
        return (ICampaignMongoBaseApi) limitCampaignMongoApi;
    }


    @Override
    protected void beforeConstructorOpen(FullConditionTemplateConstructorView constructor) {
        // Shows the template type label row in the shared constructor before it opens for a limit
        // condition template.
        constructor.getTemplateTypeLabelLayout().setVisible(true);
    }
}
