/*
 * Builds the session's administration screen: a top tab sheet whose tabs hand their panels to
 * separate template, audit, settings and format views. Clara fills the @UiField components from
 * administration-form.xml, and claraReadyPhase then wires the tab listener, applies captions and
 * picks the slide-panel target. Whenever a top tab is selected, activateTab looks up the tab
 * component's id and points the matching delegate views at their panels before activating them.
 * The user named by the "service.username" property is held on the settings tab: captions are
 * skipped for that user and tab changes are ignored. activateViewState mounts the root layout and
 * activates whichever tab is currently selected.
 */
package su.obvaza.viewstate.impl.administration;

import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.IHeaderViewStateBuilder;
import su.obvaza.viewstate.ILmStateForm;
import su.obvaza.viewstate.ISettiingForm;
import su.obvaza.viewstate.ITemplatesViewStateBuilder;
import su.obvaza.viewstate.IUserAuditForm;
import su.obvaza.viewstate.events.SubscribeBean;
import su.obvaza.viewstate.impl.CouponFormatForm;
import su.obvaza.viewstate.impl.FiscalRegisterFormatForm;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.administration.advertising.AdvertisingAdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.bonus.BonusAdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.bonus.BonusAdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.bonusautoaccrue.BonusAutoAccrueAdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.bonusautoaccrue.BonusAutoAccrueAdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.coupon.CouponGenAdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.coupon.CouponGenAdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.delivery.ExternalGatewaySettingsTabView;
import su.obvaza.viewstate.impl.administration.discount.DiscountAdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.discount.DiscountAdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.limit.LimitAdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.limit.LimitAdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.removal.CampaignBatchRemovalView;

/**
 * Session scope with ScopedProxyMode.NO gives each HTTP session its own unproxied instance, so the
 * component fields and target below are per-user UI state and are never shared between sessions.
 */
@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
@ClaraWired(templates = "administration-form.xml")
@SubscribeBean
public class AdministrationView implements ITemplatesViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(AdministrationView.class);

    /**
     * Container that receives administrationRoot; claraReadyPhase sets it from the slide panel,
     * and while it is null activateViewState makes the root the whole UI content.
     */
    private SingleComponentContainer target;
    @UiField("AdministrationRoot")
    private VerticalLayout administrationRoot;
    /**
     * Inner panels of the nested tab sheets; they are only render targets for the delegate views,
     * while activateTab is keyed by top-level ids.
     */
    @UiField("DiscountResultTemplatesTab")
    private Panel discountResultTemplatesTab;
    @UiField("DiscountConditionTemplatesTab")
    private Panel discountConditionTemplatesTab;
    @UiField("BonusResultTemplatesTab")
    private Panel bonusResultTemplatesTab;
    @UiField("BonusConditionTemplatesTab")
    private Panel bonusConditionTemplatesTab;
    @UiField("LimitResultTemplatesTab")
    private Panel limitResultTemplatesTab;
    @UiField("LimitConditionTemplatesTab")
    private Panel limitConditionTemplatesTab;
    @UiField("AdvertisingConditionTemplatesTab")
    private Panel advertisingConditionTemplatesTab;
    @UiField("CouponGenResultTemplatesTab")
    private Panel couponGenResultTemplatesTab;
    @UiField("CouponGenConditionTemplatesTab")
    private Panel couponGenConditionTemplatesTab;
    @UiField("BonusAutoAccrueResultTemplatesTab")
    private Panel bonusAutoAccrueResultTemplatesTab;
    @UiField("BonusAutoAccrueConditionTemplatesTab")
    private Panel bonusAutoAccrueConditionTemplatesTab;

    /**
     * Nested tab sheets, passed to PanelCaption.addCaptions, so every non-null id of their tab
     * components must be a CaptionName constant.
     */
    @UiField("DiscountTabSheet")
    private TabSheet discountTabSheet;
    @UiField("BonusTabSheet")
    private TabSheet bonusTabSheet;
    @UiField("LimitTabSheet")
    private TabSheet limitTabSheet;
    @UiField("CouponGenTabSheet")
    private TabSheet couponGenTabSheet;
    @UiField("BonusAutoAccrueTabSheet")
    private TabSheet bonusAutoAccrueTabSheet;

    /**
     * Top-level tab panels: their ids are both the switch keys in activateTab and the CaptionName
     * constants looked up for their captions.
     */
    @UiField("DiscountTab")
    private Panel discountTab;
    @UiField("BonusTab")
    private Panel bonusTab;
    @UiField("LimitTab")
    private Panel limitTab;
    @UiField("CouponGenTab")
    private Panel couponGenTab;
    @UiField("AuditTab")
    private Panel auditTab;
    @UiField("SettingTab")
    private Panel settingTab;
    @UiField("LmStateTab")
    private Panel lmStateTab;
    @UiField("FiscalRegisterFormatTab")
    private Panel fiscalRegisterFormatTab;
    @UiField("CouponFormatTab")
    private Panel couponFormatTab;
    /**
     * Top-level tab sheet; its selected tab decides which delegate is activated, both in the
     * change listener and in activateViewState.
     */
    @UiField("TabSheet")
    private TabSheet tabSheet;

    @UiField("CampaignBatchRemovalTab")
    private Panel campaignBatchRemovalTab;

    @UiField("ExternalGatewaySettingsTab")
    private Panel externalGatewaySettingsTab;

    /**
     * Delegate views, each rendered into one panel above once its tab is activated.
     */
    private final DiscountAdminResultTemplatesView discountResultTemplatesView;
    private final DiscountAdminConditionTemplatesView discountConditionTemplatesView;
    private final BonusAdminResultTemplatesView bonusAdminResultTemplatesView;
    private final BonusAdminConditionTemplatesView bonusConditionTemplatesView;
    private final LimitAdminResultTemplatesView limitAdminResultTemplatesView;
    private final LimitAdminConditionTemplatesView limitAdminConditionTemplatesView;
    private final AdvertisingAdminConditionTemplatesView advertisingAdminConditionTemplatesView;
    private final CouponGenAdminResultTemplatesView couponGenAdminResultTemplatesView;
    private final BonusAutoAccrueAdminConditionTemplatesView bonusAutoAccrueAdminConditionTemplatesView;
    private final BonusAutoAccrueAdminResultTemplatesView bonusAutoAccrueAdminResultTemplatesView;
    private final CouponGenAdminConditionTemplatesView couponGenAdminConditionTemplatesView;
    private final IUserAuditForm userAuditForm;
    private final ISettiingForm settingForm;
    private final FiscalRegisterFormatForm fiscalRegisterFormatForm;
    private final CouponFormatForm couponFormatForm;
    private final ILmStateForm lmStateForm;
    private final IPropertiesApi propertiesApi;
    private final SessionService sessionService;
    private final CampaignBatchRemovalView campaignBatchRemovalView;
    private final ExternalGatewaySettingsTabView externalGatewaySettingsTabView;
    private final IHeaderViewStateBuilder headerViewStateBuilder;
    private final SlidePanelService slidePanelService;

    @Autowired
    public AdministrationView(@Lazy DiscountAdminResultTemplatesView discountResultTemplatesView,
                              @Lazy DiscountAdminConditionTemplatesView discountConditionTemplatesView,
                              @Lazy BonusAdminResultTemplatesView bonusAdminResultTemplatesView,
                              @Lazy BonusAdminConditionTemplatesView bonusConditionTemplatesView,
                              @Lazy LimitAdminResultTemplatesView limitAdminResultTemplatesView,
                              @Lazy LimitAdminConditionTemplatesView limitAdminConditionTemplatesView,
                              @Lazy AdvertisingAdminConditionTemplatesView advertisingAdminConditionTemplatesView,
                              @Lazy CouponGenAdminResultTemplatesView couponGenAdminResultTemplatesView,
                              @Lazy BonusAutoAccrueAdminConditionTemplatesView bonusAutoAccrueAdminConditionTemplatesView,
                              @Lazy BonusAutoAccrueAdminResultTemplatesView bonusAutoAccrueAdminResultTemplatesView,
                              @Lazy CouponGenAdminConditionTemplatesView couponGenAdminConditionTemplatesView,
                              @Lazy IUserAuditForm userAuditForm,
                              @Lazy ISettiingForm settingForm,
                              @Lazy FiscalRegisterFormatForm fiscalRegisterFormatForm,
                              @Lazy CouponFormatForm couponFormatForm,
                              @Lazy ILmStateForm lmStateForm,
                              @Lazy IPropertiesApi propertiesApi,
                              @Lazy SessionService sessionService,
                              @Lazy CampaignBatchRemovalView campaignBatchRemovalView,
                              @Lazy ExternalGatewaySettingsTabView externalGatewaySettingsTabView,
                              @Lazy IHeaderViewStateBuilder headerViewStateBuilder,
                              SlidePanelService slidePanelService) {
        this.discountResultTemplatesView = discountResultTemplatesView;
        this.discountConditionTemplatesView = discountConditionTemplatesView;
        this.bonusAdminResultTemplatesView = bonusAdminResultTemplatesView;
        this.bonusConditionTemplatesView = bonusConditionTemplatesView;
        this.limitAdminResultTemplatesView = limitAdminResultTemplatesView;
        this.limitAdminConditionTemplatesView = limitAdminConditionTemplatesView;
        this.advertisingAdminConditionTemplatesView = advertisingAdminConditionTemplatesView;
        this.couponGenAdminResultTemplatesView = couponGenAdminResultTemplatesView;
        this.bonusAutoAccrueAdminConditionTemplatesView = bonusAutoAccrueAdminConditionTemplatesView;
        this.bonusAutoAccrueAdminResultTemplatesView = bonusAutoAccrueAdminResultTemplatesView;
        this.couponGenAdminConditionTemplatesView = couponGenAdminConditionTemplatesView;
        this.userAuditForm = userAuditForm;
        this.settingForm = settingForm;
        this.fiscalRegisterFormatForm = fiscalRegisterFormatForm;
        this.couponFormatForm = couponFormatForm;
        this.lmStateForm = lmStateForm;
        this.propertiesApi = propertiesApi;
        this.sessionService = sessionService;
        this.campaignBatchRemovalView = campaignBatchRemovalView;
        this.externalGatewaySettingsTabView = externalGatewaySettingsTabView;
        this.headerViewStateBuilder = headerViewStateBuilder;
        this.slidePanelService = slidePanelService;
    }

    @Override
    public void claraReadyPhase() {
        // Set unconditionally and only here, because activateTab's SettingTab case activates the
        // form without assigning a target, and the service-account path needs it too.
        settingForm.setTargetComponent(settingTab);

        // The service account only works with the settings tab
        tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) selectedTabChangeEvent -> {
            // The property is reread on every tab change; StringUtils.equals is null-safe, so a
            // missing property matches only a user whose name is also null.
            String noCsUser = (String) propertiesApi.getProperties(new String[]{"service.username"}).get("service.username");
            if (StringUtils.equals(noCsUser, sessionService.getUser().getUserName())) {
                return;
            }
            // Uses the id of the newly selected tab component, e.g. "BonusTab" activates the two
            // bonus template views.
            activateTab(selectedTabChangeEvent.getTabSheet().getSelectedTab().getId());
        });

        // Same check at startup: the service account is put on the settings tab and gets its
        // target, but none of the nested tab sheets receive captions.
        String noCsUser = (String) propertiesApi.getProperties(new String[]{"service.username"}).get("service.username");
        if(StringUtils.equals(noCsUser, sessionService.getUser().getUserName())) {
            tabSheet.setSelectedTab(settingTab);
            target = slidePanelService.getTargetPanel(getViewLocation());
            return;
        }

        // Captions go on the top sheet and on each nested sheet separately, because addCaptions
        // looks only at the direct tabs of the sheet it is given.
        PanelCaption.addCaptions(tabSheet);
        PanelCaption.addCaptions(discountTabSheet);
        PanelCaption.addCaptions(bonusTabSheet);
        PanelCaption.addCaptions(limitTabSheet);
        PanelCaption.addCaptions(couponGenTabSheet);
        PanelCaption.addCaptions(bonusAutoAccrueTabSheet);

        // Target is fetched after captioning; a null result leaves activateViewState falling back
        // to the UI content.
        target = slidePanelService.getTargetPanel(getViewLocation());
    }

    /**
     * tabName must be non-null, since switching on a null String throws NullPointerException. In
     * each case every target is assigned before any activateViewState call, so a delegate
     * activates with its panel already in place.
     */
    private void activateTab(String tabName) {
        switch (tabName) {
            // No setTargetComponent here; the form relies on the target given once in
            // claraReadyPhase.
            case "SettingTab":
                settingForm.activateViewState();
                break;
            case "DiscountTab":
                discountResultTemplatesView.setTargetComponent(discountResultTemplatesTab);
                discountConditionTemplatesView.setTargetComponent(discountConditionTemplatesTab);
                discountResultTemplatesView.activateViewState();
                discountConditionTemplatesView.activateViewState();
                break;
            case "BonusTab":
                bonusAdminResultTemplatesView.setTargetComponent(bonusResultTemplatesTab);
                bonusConditionTemplatesView.setTargetComponent(bonusConditionTemplatesTab);
                bonusAdminResultTemplatesView.activateViewState();
                bonusConditionTemplatesView.activateViewState();
                break;
            case "LimitTab":
                limitAdminResultTemplatesView.setTargetComponent(limitResultTemplatesTab);
                limitAdminConditionTemplatesView.setTargetComponent(limitConditionTemplatesTab);
                limitAdminResultTemplatesView.activateViewState();
                limitAdminConditionTemplatesView.activateViewState();
                break;
            // Advertising has a condition view only, so it is the one template group without a
            // result panel.
            case "AdvertisingConditionTemplatesTab":
                advertisingAdminConditionTemplatesView.setTargetComponent(advertisingConditionTemplatesTab);
                advertisingAdminConditionTemplatesView.activateViewState();
                break;
            case "CouponGenTab":
                couponGenAdminResultTemplatesView.setTargetComponent(couponGenResultTemplatesTab);
                couponGenAdminConditionTemplatesView.setTargetComponent(couponGenConditionTemplatesTab);
                couponGenAdminResultTemplatesView.activateViewState();
                couponGenAdminConditionTemplatesView.activateViewState();
                break;
            case "BonusAutoAccrueTab":
                bonusAutoAccrueAdminResultTemplatesView.setTargetComponent(bonusAutoAccrueResultTemplatesTab);
                bonusAutoAccrueAdminConditionTemplatesView.setTargetComponent(bonusAutoAccrueConditionTemplatesTab);
                bonusAutoAccrueAdminResultTemplatesView.activateViewState();
                bonusAutoAccrueAdminConditionTemplatesView.activateViewState();
                break;
            case "AuditTab":
                userAuditForm.setTargetComponent(auditTab);
                userAuditForm.activateViewState();
                break;
            case "LmStateTab":
                lmStateForm.setTargetComponent(lmStateTab);
                lmStateForm.activateViewState();
                break;
            case "FiscalRegisterFormatTab":
                fiscalRegisterFormatForm.setTargetComponent(fiscalRegisterFormatTab);
                fiscalRegisterFormatForm.activateViewState();
                break;
            case "CouponFormatTab":
                couponFormatForm.setTargetComponent(couponFormatTab);
                couponFormatForm.activateViewState();
                break;
            case "CampaignBatchRemovalTab":
                campaignBatchRemovalView.setTargetComponent(campaignBatchRemovalTab);
                campaignBatchRemovalView.activateViewState();
                break;
            case "ExternalGatewaySettingsTab":
                externalGatewaySettingsTabView.setTargetComponent(externalGatewaySettingsTab);
                externalGatewaySettingsTabView.activateViewState();
                break;

            // An id with no delegate leaves the tab's panel as the template built it.
            default:
                break;
        }
    }

    /**
     * This location keys the slide-panel target, its expanded state and the header label.
     */
    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.ADMINISTRATION;
    }

    @Override
    public void activateViewState() {
        slidePanelService.setExpanded(getViewLocation(), true);
        headerViewStateBuilder.setSectionLabel(SlidePanelService.Location.ADMINISTRATION);
        log.info("Activate template administration tool");

        // Null target means the root replaces the whole current UI content instead of filling a
        // slide panel.
        if (target == null) {
            UI.getCurrent().setContent(administrationRoot);
        } else {
            target.setContent(administrationRoot);
        }

        // getSelectedTab returns the tab's component, whose id feeds the same switch the listener
        // uses.
        activateTab(tabSheet.getSelectedTab().getId());
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    /**
     * Maps component ids to display captions; constant names must match ids exactly because
     * PanelCaption resolves them with valueOf, and the Result and Condition sub-tabs of every
     * group share the same two captions.
     */
    private enum CaptionName {
        DiscountTab("Шаблоны скидок"),
        DiscountResultTemplatesTab("Результаты"),
        DiscountConditionTemplatesTab("Условия"),
        BonusTab("Шаблоны бонусов"),
        BonusResultTemplatesTab("Результаты"),
        BonusConditionTemplatesTab("Условия"),
        LimitTab("Шаблоны списания"),
        LimitResultTemplatesTab("Результаты"),
        LimitConditionTemplatesTab("Условия"),
        AdvertisingConditionTemplatesTab("Шаблоны рекламы"),
        CouponGenTab("Шаблоны купонов"),
        CouponGenResultTemplatesTab("Результаты"),
        CouponGenConditionTemplatesTab("Условия"),
        BonusAutoAccrueTab("Шаблоны автоначислений бонусов"),
        BonusAutoAccrueResultTemplatesTab("Результаты"),
        BonusAutoAccrueConditionTemplatesTab("Условия"),
        AuditTab("Аудит"),
        SettingTab("Настройки"),
        LmStateTab("Состояние LM"),

        FiscalRegisterFormatTab("Виды ФР"),
        CouponFormatTab("Форматы печати купонов"),
        CampaignBatchRemovalTab("Удаление акций"),
        DeliveryServerTab("Настройки сервера рассылок"),
        ExternalGatewaySettingsTab("Настройки внешних шлюзов");

        /**
         * Caption text shown on the tab, independent of the constant's name.
         */
        private final String name;

        CaptionName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Stateless helper that copies CaptionName text onto a TabSheet's tabs by component id.
     */
    private static final class PanelCaption {
        public static void addCaptions(TabSheet tabSheet) {
            // Walks tabs by index from 0 to getComponentCount() - 1, reading each tab's own
            // component, so only direct tabs are captioned and nested sheets need their own call.
            for (int i = 0; i < tabSheet.getComponentCount(); ++i) {
                String id = tabSheet.getTab(i).getComponent().getId();
                // A tab whose component has no id keeps its template caption; any non-null id that
                // is not a CaptionName constant makes valueOf throw IllegalArgumentException and
                // stops captioning the remaining tabs.
                if (id != null) {
                    CaptionName name = CaptionName.valueOf(id);
                    if (name != null) {
                        tabSheet.getTab(i).setCaption(name.getName());
                    }
                }
            }
        }
    }
}
