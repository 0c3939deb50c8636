/*
 * Drives the campaign-info panel for one session: it shows the campaign passed to
 * showInfoCampaign, shows only the state-change buttons the current user may use, and turns each
 * button click into a backend state change. claraReadyPhase must run before showInfoCampaign,
 * because it attaches the click listeners and fills the state-to-button map that showInfoCampaign
 * walks. Each listener checks the cash server link and re-syncs the shared campaign field. It then
 * changes the campaign's state and either drops the row from the table (when the filter window has
 * no matching state) or refreshes it, and publishes an UpdateCampaignsEvent for the session.
 */
package su.obvaza.viewstate.impl.campaigninfo;

import static su.obvaza.loyalty.api.models.CampaignState.ACTIVE;
import static su.obvaza.loyalty.api.models.CampaignState.CLOSE;
import static su.obvaza.loyalty.api.models.CampaignState.DRAFT;
import static su.obvaza.loyalty.api.models.CampaignState.DRAFT_ACTIVE;
import static su.obvaza.loyalty.api.models.CampaignState.TO_CONFIRM;
import static su.obvaza.loyalty.utils.LoyaltyStateChangeResolver.canChangeState;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IClickhouseRestApi;
import su.obvaza.loyalty.api.ICompositeCampaignApi;
import su.obvaza.loyalty.api.IFilterAwareCampaignApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IStatisticsUiApi;
import su.obvaza.loyalty.api.exceptions.ChangeStateCatalogException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.ICampaignInfoWindowViewStateBuilder;
import su.obvaza.viewstate.events.UpdateCampaignsEvent;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.LoyaltyTableService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.campaigninfo.cache.TagsCacheService;

/**
 * Session scope without a proxy gives each HTTP session its own instance, so the campaign field
 * and the button map below belong to one user session.
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(
    templates = "campaign-info.xml",
    attributeParsers = AwesomeIconAttributeParser.class )
public class CommonCampaignInfoView extends CampaignInfoView {

  private static final Logger log = LoggerFactory.getLogger(CommonCampaignInfoView.class);

  /**
   * Maps each target state to the button that moves the campaign into it; EnumMap iterates in enum
   * declaration order. It stays null until claraReadyPhase runs, so a non-null campaign passed to
   * showInfoCampaign before then fails with a NullPointerException in the loop.
   */
  private Map<CampaignState, Button> listStatus;

  @Autowired
  public CommonCampaignInfoView(ICampaignDataApi restCampaignDataApi,
      CampaignFilterWindow campaignFilterWindow,
      LoyaltyTableService loyaltyTableService,
      ICompositeCampaignApi compositeCampaignApi,
      ICampaignInfoWindowViewStateBuilder campaignInfoViewStateBuilder,
      IFilterAwareCampaignApi filterAwareCampaignApi,
      TagsCacheService tagsCacheService,
      IClickhouseRestApi clickhouseRestApi,
      IShopsControllerApi shopsControllerApi,
      IPropertiesApi propertiesApi,
      IStatisticsUiApi statisticsUiApi) {
    super(restCampaignDataApi, campaignFilterWindow, loyaltyTableService, compositeCampaignApi, campaignInfoViewStateBuilder, filterAwareCampaignApi, tagsCacheService, clickhouseRestApi, shopsControllerApi, propertiesApi, statisticsUiApi);
  }

  @Override
  public void claraReadyPhase() {
    super.claraReadyPhase();

    // Vaadin keeps every added listener, so running this phase twice would attach duplicate
    // listeners and fire each transition twice per click.
    toActiveBtn.addClickListener(new ActiveCampaignButtonClickListener());
    toDraftBtn.addClickListener(new DraftCampaignButtonClickListener());
    toConfirmBtn.addClickListener(new ToConfirmCampaignButtonClickListener());
    toCloseBtn.addClickListener(new CloseCampaignButtonClickListener());
    toDraftActiveBtn.addClickListener(new DraftActiveCampaignButtonClickListener());

    listStatus = new EnumMap<>(CampaignState.class);
    listStatus.put(ACTIVE, toActiveBtn);
    listStatus.put(DRAFT, toDraftBtn);
    listStatus.put(TO_CONFIRM, toConfirmBtn);
    listStatus.put(CLOSE, toCloseBtn);
    listStatus.put(DRAFT_ACTIVE, toDraftActiveBtn);
  }

  /**
   * Stores the campaign for the listeners, then sets button visibility from canChangeState for the
   * campaign's current state and the session user. Example: if canChangeState returns [DRAFT,
   * DRAFT_ACTIVE] and draftCampaign is non-null, only toDraftBtn stays visible; with an empty list
   * the whole button area is hidden. A null campaign skips the button logic and leaves visibility
   * as the previous call set it, but setInfo still receives null.
   */
  public void showInfoCampaign(Campaign campaign, Campaign draftCampaign) {
    this.campaign = campaign;
    if (campaign != null) {
      LoyaltyUser loyaltyUser = SessionService.getUser();
      List<CampaignState> states = canChangeState(campaign.getState(), loyaltyUser);
      changeStatusBtnsArea.setVisible(!states.isEmpty());
      for (Map.Entry<CampaignState, Button> button : listStatus.entrySet()) {
        if (states.contains(button.getKey())) {
          // DRAFT_ACTIVE is shown only when draftCampaign is null, even when the user is allowed
          // that transition.
          if (button.getKey() == DRAFT_ACTIVE) {
            button.getValue().setVisible(draftCampaign == null);
          } else {
            button.getValue().setVisible(true);
          }
        } else
          button.getValue().setVisible(false);
      }
    }
    setInfo(campaign);
  }

  @Override
  protected Campaign getCurrentCampaign() {
    return campaign;
  }

  /**
   * Returns true only if the selected row was removed. The filter window's option strings are
   * parsed to states; when none of them equals the target state, the row is removed from the
   * container. Example: options ACTIVE and DRAFT with target CLOSE gives no match, so the row is
   * removed; target DRAFT matches, so this returns false and the caller refreshes the row instead.
   */
  private boolean removeSelectedCampaignByCampaignState(CampaignState campaignState) {
    boolean removeResult = false;
    if (campaignFilterWindow.updateOptionGroup()
        .stream()
        .map(CampaignState::fromString)
        .noneMatch(f -> Objects.equals(f, campaignState))) {
      removeResult = removeSelectedCampaignFromContainer();
    }
    return removeResult;
  }

  /**
   * Кнопка на активацию акции
   */
  private class ActiveCampaignButtonClickListener implements Button.ClickListener {

    private static final long serialVersionUID = 790182301752053187L;

    @Override
    public void buttonClick(Button.ClickEvent event) {
      // Stops before any sync when the cash server cannot be reached, so no state change is
      // attempted.
      if (!restCampaignDataApi.isAccessServer()) {
        Notification.show(
            "Нет связи с кассовым сервером. Обратитесь к администратору.",
            Notification.Type.TRAY_NOTIFICATION);
        return;
      }
      // Re-reads the campaign's current state; a null result is reported as an update by another
      // user or process and ends the transition.
      Campaign syncedCampaign =
          loyaltyTableService.syncCampaignState(campaignApi, campaign);
      if (syncedCampaign == null) {
        Notification.show("Акция была обновлена другим пользователем или процессом");
        return;
      }
      // The boolean result of changeStatusCampaign is not checked here, so the row update and the
      // event below follow in either case.
      loyaltyTableService.changeStatusCampaign(campaignStateChangeApi, syncedCampaign, ACTIVE);
      if (!removeSelectedCampaignByCampaignState(CampaignState.ACTIVE)) {
        updateCampaign(syncedCampaign);
      }
      // Tells the other listeners that this campaign changed in this session; UI.getCurrent() is
      // available here because click handlers run on a Vaadin request thread.
      eventManager.publish(
          new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign), UI.getCurrent().getSession()));
    }
  }

  /**
   * перевод акции в черновую
   */
  private class DraftCampaignButtonClickListener implements Button.ClickListener {

    private static final long serialVersionUID = -7925567925231197225L;

    @Override
    public void buttonClick(Button.ClickEvent event) {
      if (!restCampaignDataApi.isAccessServer()) {
        Notification.show(
            "Нет связи с кассовым сервером. Обратитесь к администратору.",
            Notification.Type.TRAY_NOTIFICATION);
        return;
      }
      Campaign syncedCampaign =
          loyaltyTableService.syncCampaignState(campaignApi, campaign);
      if (syncedCampaign == null) {
        Notification.show("Акция была обновлена другим пользователем или процессом");
        return;
      }
      // Same sequence as the activation handler, with DRAFT as the target and as the filter state
      // checked.
      loyaltyTableService.changeStatusCampaign(campaignStateChangeApi, syncedCampaign, DRAFT);
      if (!removeSelectedCampaignByCampaignState(DRAFT)) {
        updateCampaign(syncedCampaign);
      }
      eventManager.publish(
          new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign), UI.getCurrent().getSession()));
    }
  }

  /**
   * Перевод акции в состояние "На подтверждение"
   */
  private class ToConfirmCampaignButtonClickListener implements Button.ClickListener {

    private static final long serialVersionUID = -7958077807773486306L;

    @Override
    public void buttonClick(Button.ClickEvent event) {
      if (!restCampaignDataApi.isAccessServer()) {
        Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
            Notification.Type.TRAY_NOTIFICATION);
        return;
      }
      Campaign syncedCampaign =
          loyaltyTableService.syncCampaignState(campaignApi, campaign);
      if (syncedCampaign == null) {
        Notification.show("Акция была обновлена другим пользователем или процессом");
      }
      // A campaign marked for deletion cannot move to TO_CONFIRM; the mark is looked up by
      // campaign id in the table view state.
      if (syncedCampaign != null
          && tableViewStateBuilder.isMarked(syncedCampaign.getId())) {
        Notification.show("Акцию, помеченную на удаление, нельзя перевести в статус \"на подтверждение\"");
        return;
      }
      // Here, unlike the activation and draft handlers, the row update and the event happen only
      // when changeStatusCampaign reports success.
      if (loyaltyTableService.changeStatusCampaign(campaignStateChangeApi, syncedCampaign,
          TO_CONFIRM)) {
        if (!removeSelectedCampaignByCampaignState(TO_CONFIRM)) {
          updateCampaign(syncedCampaign);
        }
        eventManager
            .publish(
                new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign),
                    UI.getCurrent().getSession()));
      }
    }
  }

  /**
   * Перевод акции в состояние "Закрыта"
   */
  private class CloseCampaignButtonClickListener implements Button.ClickListener {

    private static final long serialVersionUID = 1626596233525649520L;

    @Override
    public void buttonClick(Button.ClickEvent event) {
      if (!restCampaignDataApi.isAccessServer()) {
        Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
            Notification.Type.TRAY_NOTIFICATION);
        return;
      }
      Campaign syncedCampaign =
          loyaltyTableService.syncCampaignState(campaignApi, campaign);
      if (syncedCampaign == null) {
        Notification.show("Акция была обновлена другим пользователем или процессом");
        return;
      }
      // A blocked campaign ends the click here with no notification from this method.
      if (loyaltyTableService.isCampaignBlock(syncedCampaign)) {
        return;
      }
      // Closing goes through a confirmation dialog that is given a CloseCampaignListener for the
      // synced campaign; the state change itself happens in that listener.
      ConfirmDialog removeForm =
          new ConfirmDialog(
              new CloseCampaignListener(syncedCampaign),
              "Прерывание",
              "Действительно хотите прервать акцию?",
              syncedCampaign.getName());
      removeForm.showWidow();
    }
  }

  /**
   * перевод акции в черновую активную
   */
  private class DraftActiveCampaignButtonClickListener implements Button.ClickListener {

    private static final long serialVersionUID = -6851212502929347282L;

    @Override
    public void buttonClick(Button.ClickEvent event) {
      if (!restCampaignDataApi.isAccessServer()) {
        Notification.show(
            "Нет связи с кассовым сервером. Обратитесь к администратору.",
            Notification.Type.TRAY_NOTIFICATION);
        return;
      }
      Campaign syncedCampaign =
          loyaltyTableService.syncCampaignState(campaignApi, campaign);
      if (syncedCampaign == null) {
        Notification.show("Акция была обновлена другим пользователем или процессом");
        return;
      }
      loyaltyTableService.changeStatusCampaign(campaignStateChangeApi, syncedCampaign, DRAFT_ACTIVE);
      // This transition always refreshes the row and never consults the filter window, unlike the
      // other transitions.
      updateCampaign(syncedCampaign);
      eventManager.publish(
          new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign), UI.getCurrent().getSession()));
    }
  }

  /**
   * Performs the close once the dialog calls it. It calls the state-change API directly rather
   * than through loyaltyTableService, and sets CLOSE on the local object so the row refresh and
   * the event carry the new state without another fetch.
   */
  private class CloseCampaignListener implements Button.ClickListener {

    private static final long serialVersionUID = 2522282128802658434L;

    private Campaign syncedCampaign;

    CloseCampaignListener(Campaign syncedCampaign) {
      this.syncedCampaign = syncedCampaign;
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
      try {
        // Re-syncs from the view's campaign field at click time, replacing the value passed to the
        // constructor, so the check reflects the state at the moment of confirmation.
        syncedCampaign =
            loyaltyTableService.syncCampaignState(campaignApi, campaign);
        if (syncedCampaign == null) {
          Notification.show("Акция была обновлена другим пользователем или процессом");
          return;
        }
        campaignStateChangeApi.changeStatus(syncedCampaign, CLOSE, SessionService.getUser());
        syncedCampaign.setState(CLOSE);
      } catch (ChangeStateCatalogException e) {
        log.error("Error when trying to close campaign: {}", e.getMessage());
        return;
      }
      // The CLOSE state is checked against the filter window only after the change succeeded, with
      // the same remove-or-refresh rule as the other handlers.
      if (!removeSelectedCampaignByCampaignState(CampaignState.CLOSE)) {
        updateCampaign(syncedCampaign);
      }
      eventManager.publish(
          new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign), UI.getCurrent().getSession()));
    }
  }
}
