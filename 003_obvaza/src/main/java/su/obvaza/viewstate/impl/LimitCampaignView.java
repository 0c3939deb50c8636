/*
 * Drives the session-scoped editing form for limit campaigns, built from the
 * limit-campaign-form.xml template on top of the shared CampaignView logic. After the template is
 * wired, claraReadyPhase binds five result button sets and fills the allowCampaign option group
 * with the three DisAppliedType choices. Each selection in that group is written straight into the
 * edited campaign. activateViewState sets the LIMIT form mode, lets the superclass activate, then
 * shows the campaign's stored type in the group, falling back to ALLOW_CAMPAIGN. The remaining
 * overrides give the superclass the limit-specific Mongo API, sub-views, button sets and click
 * listeners, so the shared campaign flow works on this campaign type.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.OptionGroup;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.IConditionViewStateBuilder;
import su.obvaza.viewstate.ILimitCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.campaignview.AddResultImpactClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageCashClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageDisplayClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultPositionNotificationClickListener;
import su.obvaza.viewstate.impl.campaignview.CashServerChecker;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSet;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSetBinder;

/**
 * One instance exists per HTTP session and no scoped proxy is created, so within a session the
 * same view object and its bound button sets are reused each time the view is shown.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "limit-campaign-form.xml")
public class LimitCampaignView extends CampaignView<LimitCampaign> implements ILimitCampaignEditViewStateBuilder {

  @Autowired
  private ILimitCampaignMongoBaseApi limitCampaignMongoApi;

  @Autowired
  @Lazy
  private LimitConditionView limitConditionForm;

  @Autowired
  @Lazy
  private LimitResultImpactView resultImpactView;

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
  private ResultButtonSetBinder resultButtonSetBinder;

  @Autowired
  @Lazy
  private ResultPositionNotificationViewStateBuilder resultPositionNotificationView;

  @Autowired
  private AddResultImpactClickListener addResultImpactClickListener;

  @Autowired
  private AddResultMessageCashClickListener resultMessageCashClickListener;

  @Autowired
  private AddResultMessageClientClickListener resultMessageClientClickListener;

  @Autowired
  private AddResultMessageDisplayClientClickListener resultMessageDisplayClientClickListener;

  @Autowired
  private AddResultPositionNotificationClickListener resultPositionNotificationClickListener;

  @UiField("allowCampaign")
  private OptionGroup allowCampaign;

  /**
   * Backs the allowCampaign group. Each item holds a caption under "name" and the DisAppliedType
   * it stands for under "type", and its item id is generated by addItem.
   */
  private IndexedContainer allowContainer;

  /**
   * Each set pairs a big button and a regular button, found by the two component ids the binder
   * receives in claraReadyPhase.
   */
  private ResultButtonSet impactButtonsResultSet;
  private ResultButtonSet cashButtonsResultSet;
  private ResultButtonSet clientButtonsResultSet;
  private ResultButtonSet displayClientButtonsResultSet;
  private ResultButtonSet positionNotificationButtonsResultSet;

  /**
   * All of these collaborators go unchanged to CampaignView; the limit-specific ones arrive
   * through field injection instead.
   */
  public LimitCampaignView(SlidePanelService slidePanelService,
                           ICampaignDataApi restCampaignDataApi,
                           ICampaignLockApi campaignLockApi,
                           TimeLimitWindow timeLimitWindow,
                           ICampaignChangeOperationsApi campaignChangeOperationsApi,
                           CashServerChecker cashServerChecker,
                           ILoyaltyGenerateIdApi generateIdApi,
                           LoyaltyTableService loyaltyTableService) {
    super(slidePanelService, restCampaignDataApi, campaignLockApi, timeLimitWindow, campaignChangeOperationsApi, cashServerChecker, generateIdApi, loyaltyTableService);
  }

  @Override
  public void claraReadyPhase() {
    // The five sets are bound before super.claraReadyPhase(), so they are already non-null if that
    // phase reaches switchCampaignResultButtonReachable, setEnabled or the button getters.
    impactButtonsResultSet = resultButtonSetBinder.bind(this, "addImpactBig", "addImpactBtn");
    cashButtonsResultSet = resultButtonSetBinder.bind(this, "addCashMesBig", "addCashMesBtn");
    clientButtonsResultSet = resultButtonSetBinder.bind(this, "addClientMesBig", "addClientMesBtn");
    displayClientButtonsResultSet = resultButtonSetBinder.bind(this, "addDisplayClientMesBig", "addDisplayClientMesBtn");
    positionNotificationButtonsResultSet = resultButtonSetBinder.bind(this, "addPositionNotificationBig", "addPositionNotificationBtn");
    super.claraReadyPhase();
    // Three options are added, each with a distinct type. activateViewState finds the item to
    // select by comparing enum identity against these type values.
    allowContainer = new IndexedContainer();
    allowContainer.addContainerProperty("name", String.class, "");
    allowContainer.addContainerProperty("type", LimitCampaign.DisAppliedType.class, "");

    Object itemId = allowContainer.addItem();
    allowContainer.getItem(itemId).getItemProperty("name").setValue("Списывать баллы на любых скидочных акциях!");
    allowContainer.getItem(itemId).getItemProperty("type").setValue(LimitCampaign.DisAppliedType.ALL_CAMPAIGN);

    itemId = allowContainer.addItem();
    allowContainer.getItem(itemId).getItemProperty("name").setValue("Списывать баллы только на разрешенных скидочных акциях");
    allowContainer.getItem(itemId).getItemProperty("type").setValue(LimitCampaign.DisAppliedType.ALLOW_CAMPAIGN);

    itemId = allowContainer.addItem();
    allowContainer.getItem(itemId).getItemProperty("name").setValue("Не списывать баллы на скидочных акциях");
    allowContainer.getItem(itemId).getItemProperty("type").setValue(LimitCampaign.DisAppliedType.NO_CAMPAIGN);

    allowCampaign.setContainerDataSource(allowContainer);
    allowCampaign.setItemCaptionPropertyId("name");
    allowCampaign.addValueChangeListener(new Property.ValueChangeListener() {
      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        // The event value is the selected item id in allowContainer. Its type is copied into the
        // edited campaign, so the model follows every change of selection, including the changes
        // made by activateViewState.
        LimitCampaign.DisAppliedType applied = (LimitCampaign.DisAppliedType) allowContainer.getItem(event.getProperty().getValue()).getItemProperty("type").getValue();
        getResult().setDisAppliedType(applied);
      }
    });
  }

  @Override
  protected void switchCampaignResultButtonReachable(boolean resultsEmpty) {
    // The regular add buttons appear only once at least one result exists. For example,
    // resultsEmpty=false shows the first four buttons, but the position notification button also
    // needs isPositionNotificationEnabled, so it stays hidden while that flag is false.
    impactButtonsResultSet.getButton().setVisible(!resultsEmpty);
    cashButtonsResultSet.getButton().setVisible(!resultsEmpty);
    clientButtonsResultSet.getButton().setVisible(!resultsEmpty);
    displayClientButtonsResultSet.getButton().setVisible(!resultsEmpty);
    positionNotificationButtonsResultSet.getButton().setVisible(isPositionNotificationEnabled && !resultsEmpty);
  }

  @Override
  public ICampaignMongoBaseApi<LimitCampaign> getCampaignApi() {
    // A raw cast adapts the limit-specific API to the generic interface that the superclass
    // expects.
    return (ICampaignMongoBaseApi) limitCampaignMongoApi;
  }

  @Override
  public SlidePanelService.Location getViewLocation() {
    return SlidePanelService.Location.LIMIT_CAMPAIGN;
  }

  @Override
  public IConditionViewStateBuilder getConditionView() {
    return limitConditionForm;
  }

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
    return "Списание";
  }

  @Override
  public void activateViewState() {
    // The form mode is set first, so it is already in place when super.activateViewState() runs.
    super.setForm(ModeForm.Entity.LIMIT);
    super.activateViewState();
    // Without a loaded campaign, the option group keeps whatever selection it had before.
    if (getResult() != null) {
      LimitCampaign.DisAppliedType type = getResult().getDisAppliedType();

      if (type != null) {
        // Selection stops at the first item whose type matches. If this changes the group's value,
        // the listener writes the same type back into the campaign.
        for (Object list : allowContainer.getItemIds()) {
          if (allowContainer.getItem(list).getItemProperty("type").getValue() == type) {
            allowCampaign.select(list);
            return;
          }
        }
      } else {
        // A campaign with no stored type gets ALLOW_CAMPAIGN selected. If the group's value
        // changes as a result, the listener also stores ALLOW_CAMPAIGN in the campaign, so a
        // campaign that was null here ends up with ALLOW_CAMPAIGN set.
        for (Object list : allowContainer.getItemIds()) {
          if (allowContainer.getItem(list).getItemProperty("type").getValue() == LimitCampaign.DisAppliedType.ALLOW_CAMPAIGN) {
            allowCampaign.select(list);
          }
        }
      }
    }
  }

  @Override
  public ResultButtonSet getImpactButtons() {
    return impactButtonsResultSet;
  }

  @Override
  public void augmentImpactButtons() {
    addResultImpactClickListener.apply(this);
  }

  @Override
  public ResultButtonSet getCashButtons() {
    return cashButtonsResultSet;
  }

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

  @Override
  public void setEnabled(boolean enabled) {
    // Enables or disables both the big and the regular button of all five sets; the allowCampaign
    // group is left as it is.
    impactButtonsResultSet.getBigButton().setEnabled(enabled);
    impactButtonsResultSet.getButton().setEnabled(enabled);
    cashButtonsResultSet.getBigButton().setEnabled(enabled);
    cashButtonsResultSet.getButton().setEnabled(enabled);
    clientButtonsResultSet.getBigButton().setEnabled(enabled);
    clientButtonsResultSet.getButton().setEnabled(enabled);
    displayClientButtonsResultSet.getBigButton().setEnabled(enabled);
    displayClientButtonsResultSet.getButton().setEnabled(enabled);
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
