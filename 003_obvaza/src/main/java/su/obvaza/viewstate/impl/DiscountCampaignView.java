/*
 * Builds the session-scoped create/edit form for a discount campaign on top of CampaignView, tying
 * Clara template widgets to the DiscountCampaign returned by getResult(). claraReadyPhase binds
 * six add-result button sets, then registers listeners that write checkbox and priority changes
 * straight into that campaign; the two bonus checkboxes do this by removing or adding the NOBONUS
 * and NOSPEND labels. activateViewState loads the campaign into the widgets while the init flag is
 * raised, so the label and min-price listeners ignore those loads. The remaining methods hand the
 * injected sub-views, button sets and click listeners to the shared campaign form logic.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.dialogs.ConfirmDialog;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.CampaignPriority;
import su.obvaza.viewstate.IConditionViewStateBuilder;
import su.obvaza.viewstate.IDiscountCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.campaignview.AddResultImpactClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageCashClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageDisplayClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageReportClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultPositionNotificationClickListener;
import su.obvaza.viewstate.impl.campaignview.CashServerChecker;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSet;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSetBinder;

/**
 * Представление создания/редактирования скидочной кампании
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "discount-campaign-form.xml")
public class DiscountCampaignView extends CampaignView<DiscountCampaign> implements IDiscountCampaignEditViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(DiscountCampaignView.class);

    /**
     * Ручная активация акции кассиром
     */
    @UiField
    private CheckBox cashierCheck;
    /**
     * Начисляет бонусы
     */
    @UiField
    private CheckBox bonusAllow;
    /**
     * Label that is on the campaign exactly when bonusAllow is unchecked: checking the box removes
     * it and unchecking adds it.
     */
    private final String NOBONUS_LABEL = "NOBONUS";
    /**
     * Списывает бонусы
     */
    @UiField
    private CheckBox limitBonusAllow;
    /**
     * Label that is on the campaign exactly when limitBonusAllow is unchecked, handled the same
     * way as NOBONUS_LABEL.
     */
    private final String NOSPEND_LABEL = "NOSPEND";
    /**
     * Не учитывать минимальную цену
     */
    @UiField
    private CheckBox minPriceIgnored;
    /**
     * Приоритет кампании
     */
    @UiField
    private ComboBox<Integer> priority;

    /**
     * Kept only so getCampaignApi can return it.
     */
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;

    private DiscountConditionView discountConditionForm;
    private DiscountResultImpactView resultImpactView;
    private ResultMessageCashViewStateBuilder resultMessageCashView;
    private ResultMessageClientViewStateBuilder resultMessageClientView;
    private ResultMessageDispalyClientViewStateBuilder resultMessageDisplayClientView;
    private ResultMessageReportViewStateBuilder resultMessageReportView;
    private ResultPositionNotificationViewStateBuilder resultPositionNotificationView;

    /**
     * Produces the ResultButtonSet pairs in claraReadyPhase.
     */
    private ResultButtonSetBinder resultButtonSetBinder;

    /**
     * Each click listener is applied to this view by the matching augment method below.
     */
    private AddResultImpactClickListener addResultImpactClickListener;
    private AddResultMessageCashClickListener resultMessageCashClickListener;
    private AddResultMessageClientClickListener resultMessageClientClickListener;
    private AddResultMessageDisplayClientClickListener resultMessageDisplayClientClickListener;
    private AddResultMessageReportClickListener resultMessageReportClickListener;
    private AddResultPositionNotificationClickListener resultPositionNotificationClickListener;

    /**
     * Read in activateViewState to decide whether minPriceIgnored is shown.
     */
    private IPropertiesApi propertiesApi;

    /**
     * True only while activateViewState copies campaign values into widgets; the bonus, spend and
     * min-price listeners do nothing while it is set, so loading neither changes labels nor opens
     * the confirm dialog. The cashier and priority listeners do not check it and simply write back
     * the value just loaded.
     */
    private boolean init;
    
    /**
     * Конструктор представления скидочной кампании
     */
    @Autowired
    public DiscountCampaignView(
            IDiscountCampaignMongoBaseApi discountCampaignMongoApi,
            @Lazy DiscountConditionView discountConditionForm,
            @Lazy DiscountResultImpactView resultImpactView,
            @Lazy ResultMessageCashViewStateBuilder resultMessageCashView,
            @Lazy ResultMessageClientViewStateBuilder resultMessageClientView,
            @Lazy ResultMessageDispalyClientViewStateBuilder resultMessageDisplayClientView,
            @Lazy ResultButtonSetBinder resultButtonSetBinder,
            AddResultImpactClickListener addResultImpactClickListener,
            @Lazy ResultMessageReportViewStateBuilder resultMessageReportView,
            @Lazy ResultPositionNotificationViewStateBuilder resultPositionNotificationView,
            AddResultMessageCashClickListener resultMessageCashClickListener,
            AddResultMessageClientClickListener resultMessageClientClickListener,
            AddResultMessageReportClickListener resultMessageReportClickListener,
            AddResultMessageDisplayClientClickListener resultMessageDisplayClientClickListener,
            AddResultPositionNotificationClickListener resultPositionNotificationClickListener,
            IPropertiesApi propertiesApi,
            SlidePanelService slidePanelService,
            ICampaignDataApi restCampaignDataApi,
            ICampaignLockApi campaignLockApi,
            TimeLimitWindow timeLimitWindow,
            ICampaignChangeOperationsApi campaignChangeOperationsApi,
            CashServerChecker cashServerChecker,
            ILoyaltyGenerateIdApi generateIdApi,
            LoyaltyTableService loyaltyTableService
    ) {
        // The shared services go to CampaignView; every other argument is only stored for the
        // getters and augment methods.
        super(slidePanelService, restCampaignDataApi, campaignLockApi, timeLimitWindow, campaignChangeOperationsApi, 
                cashServerChecker, generateIdApi, loyaltyTableService);
        this.discountCampaignMongoApi = discountCampaignMongoApi;

        this.discountConditionForm = discountConditionForm;
        this.resultImpactView = resultImpactView;

        this.resultMessageCashView = resultMessageCashView;
        this.resultMessageClientView = resultMessageClientView;
        this.resultMessageDisplayClientView = resultMessageDisplayClientView;
        this.resultMessageReportView = resultMessageReportView;
        this.resultPositionNotificationView = resultPositionNotificationView;

        this.resultButtonSetBinder = resultButtonSetBinder;

        this.addResultImpactClickListener = addResultImpactClickListener;

        this.resultMessageCashClickListener = resultMessageCashClickListener;
        this.resultMessageClientClickListener = resultMessageClientClickListener;
        this.resultMessageDisplayClientClickListener = resultMessageDisplayClientClickListener;
        this.resultMessageReportClickListener = resultMessageReportClickListener;
        this.resultPositionNotificationClickListener = resultPositionNotificationClickListener;
        this.propertiesApi = propertiesApi;
    }

    @Override
    protected void switchCampaignResultButtonReachable(boolean resultsEmpty) {
        // Only the small add buttons are toggled here, the big ones are left as they are. Example:
        // resultsEmpty false with isPositionNotificationEnabled false shows five buttons and keeps
        // the position-notification one hidden.
        impactButtonsResultSet.getButton().setVisible(!resultsEmpty);
        cashButtonsResultSet.getButton().setVisible(!resultsEmpty);
        clientButtonsResultSet.getButton().setVisible(!resultsEmpty);
        displayClientButtonsResultSet.getButton().setVisible(!resultsEmpty);
        reportButtonsResultSet.getButton().setVisible(!resultsEmpty);
        positionNotificationButtonsResultSet.getButton().setVisible(isPositionNotificationEnabled && !resultsEmpty);
    }    
    
    @Override
    public ICampaignMongoBaseApi<DiscountCampaign> getCampaignApi() {
        // The raw cast lets the discount-specific API be returned as the generic campaign API
        // type.
        return (ICampaignMongoBaseApi) discountCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        // Key under which SlidePanelService places this view.
        return SlidePanelService.Location.DISCOUNT_CAMPAIGN;
    }

    /**
     * Отображение формы "Редактирование условий применения акции"
     * @return IConditionViewStateBuilder
     */
    @Override
    public IConditionViewStateBuilder getConditionView() {
        return discountConditionForm;
    }

    /**
     * Отображение формы "Редактирование результата действия"
     * @return ResultImpactViewStateBuilder
     */
    @Override
    public ResultImpactViewStateBuilder getResultImpactView() {
        return resultImpactView;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageCash> getResultMessageCashView() {
        return resultMessageCashView;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageClient> getResultMessageClientView() {
        return resultMessageClientView;
    }

    @Override
    public String getImpactName() {
        return "Скидку";
    }

    /**
     * Инициализация-окончание создания формы редактирования скидочной кампании
     */
    @Override
    public void claraReadyPhase() {
        // Each set pairs a big and a small add button found by their template ids. setEnabled and
        // switchCampaignResultButtonReachable dereference all six fields, so they rely on this
        // method having run first; the sets are also bound before the base phase runs.
        impactButtonsResultSet = resultButtonSetBinder.bind(this, "addImpactBig", "addImpactBtn");
        cashButtonsResultSet = resultButtonSetBinder.bind(this,"addCashMesBig", "addCashMesBtn");
        clientButtonsResultSet = resultButtonSetBinder.bind(this,"addClientMesBig", "addClientMesBtn");
        displayClientButtonsResultSet = resultButtonSetBinder.bind(this,"addDisplayClientMesBig", "addDisplayClientMesBtn");
        reportButtonsResultSet = resultButtonSetBinder.bind(this,"addReportMesBig", "addReportMesBtn");
        positionNotificationButtonsResultSet = resultButtonSetBinder.bind(this,"addPositionNotificationBig", "addPositionNotificationBtn");

        super.claraReadyPhase();
        // The listener casts add Serializable so they can be stored with the session-scoped UI
        // state. Not gated by init, so every change, loads included, goes into manualActivate.
        cashierCheck.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            getResult().setManualActivate(event.getValue());
        });

        bonusAllow.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (!init) {
                // Boolean.TRUE.equals treats a null value like unchecked, so clearing the box adds
                // the label.
                if (Boolean.TRUE.equals(event.getValue())) {
                    getResult().removeLabel(NOBONUS_LABEL);
                } else {
                    getResult().addLabel(NOBONUS_LABEL);
                }
            }
        });
        limitBonusAllow.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (!init) {
                if (Boolean.TRUE.equals(event.getValue())) {
                    getResult().removeLabel(NOSPEND_LABEL);
                } else {
                    getResult().addLabel(NOSPEND_LABEL);
                }
            }
        });
        minPriceIgnored.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (!init) {
                // The flag is written at once, before any confirmation, and a change to false
                // needs no dialog.
                getResult().setMinPriceIgnored(event.getValue());
                if(Boolean.TRUE.equals(event.getValue())) {
                    log.debug("Show confirmDialog min price ignored");
                    ConfirmDialog confirmDialog = ConfirmDialog.getFactory().create(
                            "Не учитывать минимальную цену",
                            "Установка данного признака может привести к продаже товара<br>" +
                                    "по акции ниже себестоимости! Вы уверены?",
                            "Да",
                            "Нет",
                            null
                    );
                    // HTML mode makes the <br> in the message render as a line break instead of
                    // literal text.
                    confirmDialog.setContentMode(ConfirmDialog.ContentMode.HTML);
                    confirmDialog.setWidth("400px");
                    confirmDialog.setHeight("170px");
                    // The dialog is shown modal on the current UI, and the answer comes back
                    // through the listener.
                    confirmDialog.show(
                            UI.getCurrent(),
                            (ConfirmDialog.Listener & Serializable) eventOk -> {
                                if(eventOk.isConfirmed()) {
                                    // Confirming keeps the value that was already written above.
                                    getResult().setMinPriceIgnored(event.getValue());
                                } else {
                                    // Declining restores the old checkbox value, which fires this
                                    // listener again with false while init is false; that writes
                                    // false into the campaign and opens no second dialog.
                                    minPriceIgnored.setValue(event.getOldValue());
                                }
                            },
                            true);
                }
            }
        });
        priority.addValueChangeListener((HasValue.ValueChangeListener<Integer> & Serializable) event -> {
            // A cleared combo box passes null through as the priority.
            getResult().setPriority(event.getValue());
        });
        // Offers every integer from MIX_PRIORITY to MAX_PRIORITY inclusive; with bounds 1 and 10
        // that is ten items, and if the lower bound were greater the list would be empty.
        priority.setItems(IntStream.rangeClosed(CampaignPriority.MIX_PRIORITY.getValue(), CampaignPriority.MAX_PRIORITY.getValue())
                .boxed().collect(Collectors.toList()));
    }

    
    @Override
    public void activateViewState() {
        // The form entity is set before the base activation runs.
        super.setForm(ModeForm.Entity.CAMPAIGN);
        super.activateViewState();
        init = true;
        // Cashier activation and priority are hidden when the campaign is edited as part of a
        // composite campaign.
        cashierCheck.setVisible(!isCompositeCampaign());
        cashierCheck.setValue(getResult().getManualActivate());
        // Hidden only when the property value reads "true" in any letter case; a missing value
        // gives Boolean.valueOf(null), which is false, so the box stays visible.
        minPriceIgnored.setVisible(!Boolean.valueOf(propertiesApi.getProperties("discount.hideminpriceignored").get("discount.hideminpriceignored")));
        // Loaded under init, so a campaign that already ignores min price opens no confirm dialog.
        minPriceIgnored.setValue(getResult().getMinPriceIgnored());
        DiscountCampaign discountCampaign = getResult();
        priority.setValue(discountCampaign.getPriority());
        priority.setVisible(!isCompositeCampaign());
        // New campaigns start with NOBONUS. Traced: ADD mode with no labels adds NOBONUS, the list
        // is then non-empty, so bonusAllow shows unchecked and limitBonusAllow checked.
        if (getMode() == ModeForm.Mode.ADD) {
            getResult().addLabel(NOBONUS_LABEL);
        }
        // With null or empty labels both boxes default to checked, meaning bonuses are both
        // accrued and spent.
        if (CollectionUtils.isNotEmpty(getResult().getLabels())) {
            bonusAllow.setValue(!getResult().getLabels().contains(NOBONUS_LABEL));
            limitBonusAllow.setValue(!getResult().getLabels().contains(NOSPEND_LABEL));
        } else {
            bonusAllow.setValue(Boolean.TRUE);
            limitBonusAllow.setValue(Boolean.TRUE);
        }
        // From here on, user changes update the campaign labels again.
        init = false;
    }

    @Override
    protected void exit() {
        // Cleared on leaving, so the next activation of this session-scoped view shows cashier and
        // priority unless the flag is set again.
        setCompositeCampaign(false);
        super.exit();
    }

    /**
     * Filled in claraReadyPhase, like the other ResultButtonSet fields.
     */
    private ResultButtonSet impactButtonsResultSet;
    @Override
    public ResultButtonSet getImpactButtons() {
        return impactButtonsResultSet;
    }
    @Override
    public void augmentImpactButtons() {
        // Delegates to the click listener, passing this view.
        addResultImpactClickListener.apply(this);
    }

    private ResultButtonSet cashButtonsResultSet;
    @Override
    public ResultButtonSet getCashButtons() {
        return cashButtonsResultSet;
    }
    @Override
    public void augmentMessageCashButtons() {
        resultMessageCashClickListener.apply(this);
    }

    private ResultButtonSet clientButtonsResultSet;
    @Override
    public ResultButtonSet getClientButtons() {
        return clientButtonsResultSet;
    }
    @Override
    public void augmentMessageClientButtons() {
        resultMessageClientClickListener.apply(this);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables both the big and the small button of all six sets; unlike
        // switchCampaignResultButtonReachable, the position-notification flag is not consulted.
        impactButtonsResultSet.getBigButton().setEnabled(enabled);
        impactButtonsResultSet.getButton().setEnabled(enabled);
        cashButtonsResultSet.getBigButton().setEnabled(enabled);
        cashButtonsResultSet.getButton().setEnabled(enabled);
        clientButtonsResultSet.getBigButton().setEnabled(enabled);
        clientButtonsResultSet.getButton().setEnabled(enabled);
        displayClientButtonsResultSet.getBigButton().setEnabled(enabled);
        displayClientButtonsResultSet.getButton().setEnabled(enabled);
        reportButtonsResultSet.getBigButton().setEnabled(enabled);
        reportButtonsResultSet.getButton().setEnabled(enabled);
        positionNotificationButtonsResultSet.getBigButton().setEnabled(enabled);
        positionNotificationButtonsResultSet.getButton().setEnabled(enabled);
    }

    private ResultButtonSet displayClientButtonsResultSet;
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
    
    private ResultButtonSet reportButtonsResultSet;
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

    private ResultButtonSet positionNotificationButtonsResultSet;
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
