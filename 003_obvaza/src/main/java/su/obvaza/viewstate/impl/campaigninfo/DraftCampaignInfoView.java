/*
 * Adds draft-campaign state transitions to the campaign info view for the session. After Clara
 * wiring, three buttons are bound to move the draft to ACTIVE, DRAFT_ACTIVE or
 * TO_CONFIRM_DRAFT_ACTIVE. setInfoDraftActive stores the main campaign and its draft, and shows
 * only the buttons the current user may use from the draft's state. Each transition runs the same
 * steps: check the cash-server link, re-sync the main campaign, load its draft, change the draft's
 * status, refresh the view, then publish an update event.
 */
package su.obvaza.viewstate.impl.campaigninfo;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IClickhouseRestApi;
import su.obvaza.loyalty.api.ICompositeCampaignApi;
import su.obvaza.loyalty.api.IFilterAwareCampaignApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IStatisticsUiApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.loyalty.utils.LoyaltyStateChangeResolver;
import su.obvaza.viewstate.ICampaignInfoWindowViewStateBuilder;
import su.obvaza.viewstate.events.UpdateCampaignsEvent;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.LoyaltyTableService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.campaigninfo.cache.TagsCacheService;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "campaign-info.xml", attributeParsers = {AwesomeIconAttributeParser.class})
public class DraftCampaignInfoView extends CampaignInfoView {

    // Maps each target state to the button that requests it, so visibility can be set by looking
    // up allowed states; filled in claraReadyPhase.
    private Map<CampaignState, Button> draftListStatus;
    // The draft shown by this view; getCurrentCampaign returns it instead of the main campaign.
    protected Campaign draftActiveCampaign;

    @Autowired
    public DraftCampaignInfoView(ICampaignDataApi restCampaignDataApi, CampaignFilterWindow campaignFilterWindow, LoyaltyTableService loyaltyTableService, ICompositeCampaignApi compositeCampaignApi, ICampaignInfoWindowViewStateBuilder campaignInfoViewStateBuilder, IFilterAwareCampaignApi filterAwareCampaignApi, TagsCacheService tagsCacheService, IClickhouseRestApi clickhouseRestApi, IShopsControllerApi shopsControllerApi, IPropertiesApi propertiesApi, IStatisticsUiApi statisticsUiApi) {
        super(restCampaignDataApi, campaignFilterWindow, loyaltyTableService, compositeCampaignApi, campaignInfoViewStateBuilder, filterAwareCampaignApi, tagsCacheService, clickhouseRestApi, shopsControllerApi, propertiesApi, statisticsUiApi);
    }

    // Runs once the template is wired and the inherited buttons exist; until then draftListStatus
    // is null.
    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
        draftToActiveBtn.addClickListener((Button.ClickListener & Serializable) event -> draftActiveCampaignToActiveCampaign());
        draftToDraftActiveBtn.addClickListener((Button.ClickListener & Serializable) event -> this.draftDraftActiveCampaign());
        draftToConfirmDraftActiveBtn.addClickListener((Button.ClickListener & Serializable) event -> this.toConfirmDraftActiveCampaign());
        draftListStatus = new EnumMap<>(CampaignState.class);
        draftListStatus.put(CampaignState.ACTIVE, draftToActiveBtn);
        draftListStatus.put(CampaignState.DRAFT_ACTIVE, draftToDraftActiveBtn);
        draftListStatus.put(CampaignState.TO_CONFIRM_DRAFT_ACTIVE, draftToConfirmDraftActiveBtn);
    }

    // Call only after claraReadyPhase, since a non-null draft iterates draftListStatus. If the
    // draft is null, button and area visibility keep their previous values, but setInfo still
    // receives the null.
    public void setInfoDraftActive(Campaign campaign, Campaign draftCampaign) {
        this.campaign = campaign;
        draftActiveCampaign = draftCampaign;
        if (draftCampaign != null) {
            LoyaltyUser loyaltyUser = SessionService.getUser();
            List<CampaignState> states = LoyaltyStateChangeResolver.canChangeState(draftCampaign.getState(), loyaltyUser);
            // Hides the whole button area when the user has no allowed transition from the draft's
            // current state.
            changeStatusBtnsArea.setVisible(!states.isEmpty());
            for (Map.Entry<CampaignState, Button> button : draftListStatus.entrySet()) {
                button.getValue().setVisible(states.contains(button.getKey()));
            }
        }
        // The info panel is filled from the draft, not from the main campaign stored above.
        setInfo(draftCampaign);
    }

    public VerticalLayout getDraftCampaignLayout() {
        return getCampaignInfoRoot();
    }

    // Moves the draft to DRAFT_ACTIVE; wired to draftToDraftActiveBtn.
    private void draftDraftActiveCampaign() {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.", Notification.Type.TRAY_NOTIFICATION);
            return;
        }
        // A null result means the campaign changed elsewhere, so nothing is changed and the user
        // is told.
        Campaign syncedCampaign = loyaltyTableService.syncCampaignState(campaignApi, campaign);
        if (syncedCampaign == null) {
            Notification.show("Акция была обновлена другим пользователем или процессом");
            return;
        }

        // The draft is found by the synced campaign's id under the current filter.
        Campaign activeCampaign = loyaltyTableService.getDraft(syncedCampaign.getId(), this.campaignFilter);
        loyaltyTableService.changeStatusCampaign(campaignStateChangeApi, activeCampaign, CampaignState.DRAFT_ACTIVE);
        tableViewStateBuilder.blockButtons(activeCampaign);
        // Re-reads allowed transitions from the draft's state, so the visible buttons follow the
        // new status.
        setInfoDraftActive(syncedCampaign, activeCampaign);
        // Other listeners in this UI session get the synced main campaign, not the draft.
        eventManager.publish(new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign), UI.getCurrent().getSession()));
    }

    // Moves the draft to TO_CONFIRM_DRAFT_ACTIVE, but not when the campaign is marked for removal.
    private void toConfirmDraftActiveCampaign() {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.", Notification.Type.TRAY_NOTIFICATION);
            return;
        }
        Campaign syncedCampaign = loyaltyTableService.syncCampaignState(campaignApi, campaign);
        if (syncedCampaign == null) {
            Notification.show("Акция была обновлена другим пользователем или процессом");
            return;
        }
        Campaign draftCampaign = loyaltyTableService.getDraft(syncedCampaign.getId(), this.campaignFilter);
        // The removal mark is checked by the main campaign's id after the draft is loaded, so a
        // marked campaign only costs that lookup.
        boolean isRemoved = tableViewStateBuilder.isMarked(syncedCampaign.getId());

        if (isRemoved) {
            Notification.show("Акцию, помеченную на удаление, нельзя перевести в статус \"на подтверждение\"");
            return;
        }

        loyaltyTableService.changeStatusCampaign(campaignStateChangeApi, draftCampaign, CampaignState.TO_CONFIRM_DRAFT_ACTIVE);
        tableViewStateBuilder.blockButtons(draftCampaign);
        setInfoDraftActive(syncedCampaign, draftCampaign);
        eventManager.publish(new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign), UI.getCurrent().getSession()));
    }

    // Moves the draft to ACTIVE; wired to draftToActiveBtn.
    private void draftActiveCampaignToActiveCampaign() {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.", Notification.Type.TRAY_NOTIFICATION);
            return;
        }
        Campaign syncedCampaign = loyaltyTableService.syncCampaignState(campaignApi, campaign);
        if (syncedCampaign == null) {
            Notification.show("Акция была обновлена другим пользователем или процессом");
            return;
        }
        Campaign toConfirmCampaign = loyaltyTableService.getDraft(syncedCampaign.getId(), this.campaignFilter);
        loyaltyTableService.changeStatusCampaign(campaignStateChangeApi, toConfirmCampaign, CampaignState.ACTIVE);
        // The draft then replaces the selected campaign, instead of the button refresh used by the
        // other two transitions.
        this.replaceSelectedCampaignWithNewCampaign(toConfirmCampaign);
        eventManager.publish(new UpdateCampaignsEvent(Collections.singletonList(syncedCampaign), UI.getCurrent().getSession()));
    }


    // Inherited logic that asks for the current campaign works on the draft in this view.
    @Override
    protected Campaign getCurrentCampaign() {
        return draftActiveCampaign;
    }
}
