/*
 * Session-scoped editor for one advertising campaign built on CampaignView. It supplies the
 * advertising campaign API, condition view and result-message views, and adds first-order and
 * priority controls that write straight into the campaign returned by getResult. claraReadyPhase
 * first binds five ResultButtonSet pairs (cash, client, display client, report and position
 * notification), then runs the base setup and registers the control listeners. activateViewState
 * sets the ADVERTISING form mode before the base activation and then copies the campaign's order
 * and priority into the controls. The button getters, augment* hooks and setEnabled all work on
 * those bound sets, so they need claraReadyPhase to have run first.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;

import java.io.Serializable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.CampaignPriority;
import su.obvaza.viewstate.IAdvertisingCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IConditionViewStateBuilder;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageCashClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageDisplayClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageReportClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultPositionNotificationClickListener;
import su.obvaza.viewstate.impl.campaignview.CashServerChecker;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSet;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSetBinder;

/**
 * Вью редактирования рекламной акции
 */
@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
@ClaraWired(templates = "advertising-campaign-form.xml")
public class AdvertisingCampaignView extends CampaignView<AdvertisingCampaign> implements IAdvertisingCampaignEditViewStateBuilder {

    @Autowired
    private IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi;

    /**
     * Lazy because AdvertisingConditionView injects this view back. The proxy lets either session
     * bean be created first.
     */
    @Autowired
    @Lazy
    private AdvertisingConditionView advertisingConditionView;

    @Autowired
    @Lazy
    private ResultMessageCashViewStateBuilder resultMessageCashView;

    @Autowired
    @Lazy
    private ResultMessageClientViewStateBuilder resultMessageClientView;

    @Autowired
    @Lazy
    private ResultMessageDispalyClientViewStateBuilder resultMessageDisplayClientView;

    @Autowired
    @Lazy
    private ResultPositionNotificationViewStateBuilder resultPositionNotificationView;

    /**
     * Lazily resolved binder that turns the pairs of Clara component ids in claraReadyPhase into
     * ResultButtonSet objects.
     */
    @Autowired
    @Lazy
    private ResultButtonSetBinder resultButtonSetBinder;

    /**
     * One click-listener helper per result type. Each receives this view in its augment*Buttons
     * hook.
     */
    @Autowired
    private AddResultMessageCashClickListener resultMessageCashClickListener;

    @Autowired
    private AddResultMessageClientClickListener resultMessageClientClickListener;

    @Autowired
    private AddResultMessageDisplayClientClickListener resultMessageDisplayClientClickListener;

    @Autowired
    private AddResultPositionNotificationClickListener resultPositionNotificationClickListener;

    @Autowired
    private AddResultMessageReportClickListener resultMessageReportClickListener;

    @Autowired
    private ResultMessageReportViewStateBuilder resultMessageReportView;

    /**
     * Checkbox bound by Clara to the "firstOrder" component. Checked maps to Order.FIRST and
     * unchecked to Order.OTHER.
     */
    @UiField("firstOrder")
    private CheckBox firstOrder;

    /**
     * Priority selector filled in claraReadyPhase with every integer between the CampaignPriority
     * bounds.
     */
    @UiField
    private ComboBox<Integer> priority;

    /**
     * Every collaborator is passed unchanged to CampaignView.
     */
    public AdvertisingCampaignView(SlidePanelService slidePanelService, ICampaignDataApi restCampaignDataApi,
                                   ICampaignLockApi campaignLockApi, TimeLimitWindow timeLimitWindow,
                                   ICampaignChangeOperationsApi campaignChangeOperationsApi,
                                   CashServerChecker cashServerChecker, ILoyaltyGenerateIdApi generateIdApi,
                                   LoyaltyTableService loyaltyTableService) {
        // Only the constructor-level collaborators go through super. The advertising-specific
        // beans are field-injected.
        super(slidePanelService, restCampaignDataApi, campaignLockApi, timeLimitWindow, campaignChangeOperationsApi,
            cashServerChecker, generateIdApi, loyaltyTableService);
    }

    /**
     * Shows the small add buttons only when the campaign already has results. The position
     * notification button additionally needs the inherited isPositionNotificationEnabled flag. For
     * example, resultsEmpty=false with the flag off shows the cash, client and report buttons but
     * keeps the position notification button hidden.
     */
    @Override
    protected void switchCampaignResultButtonReachable(boolean resultsEmpty) {
        this.getCashButtons().getButton().setVisible(!resultsEmpty);
        this.getClientButtons().getButton().setVisible(!resultsEmpty);
        this.getReportButtons().getButton().setVisible(!resultsEmpty);
        this.getPositionNotificationButtons().getButton().setVisible(isPositionNotificationEnabled && !resultsEmpty);
    }

    @Override
    public ICampaignMongoBaseApi<AdvertisingCampaign> getCampaignApi() {
        return (ICampaignMongoBaseApi) advertisingCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.ADVERTISING_CAMPAIGN;
    }

    @Override
    public IConditionViewStateBuilder getConditionView() {
        return advertisingConditionView;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageCash> getResultMessageCashView() {
        return resultMessageCashView;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageClient> getResultMessageClientView() {
        return resultMessageClientView;
    }

    /**
     * Filled once in claraReadyPhase. It stays null until then, so its getter and setEnabled must
     * not be used earlier.
     */
    private ResultButtonSet cashButtonsResultSet;

    private ResultButtonSet clientButtonsResultSet;

    private ResultButtonSet displayClientButtonsResultSet;

    private ResultButtonSet reportButtonsResultSet;

    private ResultButtonSet positionNotificationButtonsResultSet;

    /**
     * The sets are bound before super.claraReadyPhase, so getCashButtons and the other getters
     * already return them while the base setup runs.
     */
    @Override
    public void claraReadyPhase() {
        cashButtonsResultSet = resultButtonSetBinder.bind(this, "addCashMesBig", "addCashMesBtn");
        clientButtonsResultSet = resultButtonSetBinder.bind(this, "addClientMesBig", "addClientMesBtn");
        displayClientButtonsResultSet = resultButtonSetBinder.bind(this, "addDisplayClientMesBig", "addDisplayClientMesBtn");
        reportButtonsResultSet = resultButtonSetBinder.bind(this, "addReportMesBig", "addReportMesBtn");
        positionNotificationButtonsResultSet = resultButtonSetBinder.bind(this, "addPositionNotificationBig", "addPositionNotificationBtn");

        super.claraReadyPhase();

        // The listener calls getResult at event time, so it always writes into the campaign
        // currently being edited. Boolean.TRUE.equals turns a null checkbox value into
        // Order.OTHER.
        this.firstOrder.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event ->
                super.getResult().setOrder(Boolean.TRUE.equals(event.getValue()) ? AdvertisingCampaign.Order.FIRST
                        : AdvertisingCampaign.Order.OTHER));

        // A cleared selection passes null through to setPriority.
        this.priority.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event ->
            getResult().setPriority((Integer) event.getValue()));
        // rangeClosed includes both bounds; for example, bounds 1 and 3 would give the items 1, 2
        // and 3.
        this.priority.setItems(IntStream.rangeClosed(CampaignPriority.MIX_PRIORITY.getValue(),
            CampaignPriority.MAX_PRIORITY.getValue()).boxed().collect(Collectors.toList()));
    }

    /**
     * The form mode is set before super.activateViewState so the base activation runs in
     * ADVERTISING mode.
     */
    @Override
    public void activateViewState() {
        super.setForm(ModeForm.Entity.ADVERTISING);
        super.activateViewState();
        // Read after the base activation, which is where the edited campaign is obtained.
        AdvertisingCampaign campaign = super.getResult();
        // Any order other than FIRST, including null, leaves the box unchecked. Setting these
        // values can fire the listeners registered in claraReadyPhase, which write the mapped
        // values back to the same campaign.
        this.firstOrder.setValue(campaign.getOrder() == AdvertisingCampaign.Order.FIRST);
        this.priority.setValue(campaign.getPriority());
    }

    @Override
    public ResultButtonSet getCashButtons() {
        return cashButtonsResultSet;
    }

    /**
     * Hands this view to the cash listener helper, which works on the view's cash buttons and
     * result views.
     */
    @Override
    public void augmentMessageCashButtons() {
        resultMessageCashClickListener.apply(this);
    }

    @Override
    public ResultButtonSet getClientButtons() {
        return clientButtonsResultSet;
    }

    @Override
    public void augmentMessageClientButtons() {
        resultMessageClientClickListener.apply(this);
    }

    /**
     * Toggles both the small and the big button of all five result sets. It needs claraReadyPhase
     * to have bound them, or it fails on a null set.
     */
    @Override
    public void setEnabled(boolean enabled) {
        cashButtonsResultSet.getButton().setEnabled(enabled);
        cashButtonsResultSet.getBigButton().setEnabled(enabled);

        clientButtonsResultSet.getButton().setEnabled(enabled);
        clientButtonsResultSet.getBigButton().setEnabled(enabled);

        displayClientButtonsResultSet.getButton().setEnabled(enabled);
        displayClientButtonsResultSet.getBigButton().setEnabled(enabled);

        reportButtonsResultSet.getBigButton().setEnabled(enabled);
        reportButtonsResultSet.getButton().setEnabled(enabled);

        positionNotificationButtonsResultSet.getBigButton().setEnabled(enabled);
        positionNotificationButtonsResultSet.getButton().setEnabled(enabled);
    }

    @Override
    public ResultButtonSet getDisplayClientButtons() {
        return displayClientButtonsResultSet;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageDisplayClient> getResultMessageDisplayClientView() {
        return resultMessageDisplayClientView;
    }

    @Override
    public void augmentMessageDisplayClientButtons() {
        resultMessageDisplayClientClickListener.apply(this);
    }

    @Override
    public ResultButtonSet getReportButtons() {
        return reportButtonsResultSet;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageReport> getResultMessageReportView() {
        return resultMessageReportView;
    }

    @Override
    public void augmentMessageReportButtons() {
        resultMessageReportClickListener.apply(this);
    }

    @Override
    public ResultButtonSet getPositionNotificationButtons() {
        return positionNotificationButtonsResultSet;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultPositionNotification> getResultPositionNotificationView() {
        return resultPositionNotificationView;
    }

    @Override
    public void augmentPositionNotificationButtons() {
        resultPositionNotificationClickListener.apply(this);
    }
}
