/*
 * Drives the organizations screen: a grid of organizations, a properties panel for the selected
 * row and a slide-out form used both to create and to edit. After template binding,
 * claraReadyPhase places the sub-controllers' components in their holders and connects the buttons
 * and grid events to the add, edit and remove commands. Each command checks that the remote
 * campaign data API is reachable, then calls it with the session user captured in claraReadyPhase.
 * Dozer converts between the view model VOOrganization and the API's Organization in both
 * directions. Removal first clears the organization code from the clients that carry it, page by
 * page, and only then deletes the organization.
 */
package su.obvaza.viewstate.impl.cards.organization;

import com.vaadin.event.selection.SelectionListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.ItemClickListener;

import java.io.Serializable;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "cards--organization-form-ui.xml")
public class OrganizationController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(OrganizationController.class);
    /**
     * Number of clients fetched per request while organization codes are being cleared during
     * removal.
     */
    private static final int PAGE_SIZE = 500;

    /**
     * Stays null until claraReadyPhase reads it from the session, so no command can reach the API
     * before that phase has run.
     */
    private LoyaltyUser loyaltyUser;

    @UiField
    private VerticalLayout organizationRoot;
    @UiField
    private Panel organizationTableHolder;
    @UiField
    @Permission
    private Button addOrganization;
    @UiField
    @Permission
    private Button editOrganization;
    @UiField
    @Permission
    private Button removeOrganization;
    @UiField
    private Panel propertiesPanel;
    @Lazy
    private OrganizationPropertiesController organizationPropertiesController;
    @Lazy
    private OrganizationEditController organizationEditController;
    @Lazy
    private OrganizationApiChecker apiChecker;
    @Lazy
    private OrganizationTableController organizationTableController;
    @Lazy
    private ICampaignDataApi restCampaignDataApi;
    @Lazy
    private SlidePanelService slidePanelService;
    @Lazy
    private DozerBeanMapper dozerBeanMapper;
    @Lazy
    private CSOrganizationChecker csOrganizationChecker;
    @Lazy
    private LongRequestService longRequestService;

    /**
     * Every collaborator comes in through this constructor; the setup that needs bound UI fields
     * waits for claraReadyPhase.
     */
    @Autowired
    public OrganizationController(OrganizationPropertiesController organizationPropertiesController, OrganizationEditController organizationEditController, OrganizationApiChecker apiChecker, OrganizationTableController organizationTableController, ICampaignDataApi restCampaignDataApi, SlidePanelService slidePanelService, DozerBeanMapper dozerBeanMapper, CSOrganizationChecker csOrganizationChecker, LongRequestService longRequestService) {
        this.organizationPropertiesController = organizationPropertiesController;
        this.organizationEditController = organizationEditController;
        this.apiChecker = apiChecker;
        this.organizationTableController = organizationTableController;
        this.restCampaignDataApi = restCampaignDataApi;
        this.slidePanelService = slidePanelService;
        this.dozerBeanMapper = dozerBeanMapper;
        this.csOrganizationChecker = csOrganizationChecker;
        this.longRequestService = longRequestService;
    }

    @Override
    public void claraReadyPhase() {
        // Read once and reused by every later API call this controller makes.
        loyaltyUser = SessionService.getUser();
        organizationTableHolder.setContent(organizationTableController.getOrganizationTableRoot());
        propertiesPanel.setContent(organizationPropertiesController.getMainOrganizationPropertiesRoot());

        // The editor component is placed in the slide panel, which starts collapsed, so it exists
        // before the first add or edit opens it.
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM);
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, false);
        pan.setContent(organizationEditController.getOrganizationEditorRoot());

        // Renders the properties panel with no organization, which is the state shown before
        // anything is selected.
        updateInfoPanel(null);

        // The intersection cast with Serializable makes the lambda serializable, which a listener
        // must be when the Vaadin session holding it is serialized.
        addOrganization.addClickListener((Button.ClickListener & Serializable)(event) -> addCommand());

        editOrganization.addClickListener((Button.ClickListener & Serializable)(event) -> editCommand());

        removeOrganization.addClickListener((Button.ClickListener & Serializable)(event) -> removeCommand());

        // Whenever the selection changes, the properties panel is rendered again for the table
        // controller's current selected item.
        organizationTableController.getOrganizationGrid().addSelectionListener((SelectionListener<VOOrganization> & Serializable)(event) ->
                updateInfoPanel(organizationTableController.getSelectedItem()));

        // Lets the table controller ask for a properties re-render on its own, through the same
        // method the selection listener uses.
        organizationTableController.setUpdateInfoCallBack(this::updateInfoPanel);
        // A double click on a row opens the same editor as the Edit button.
        organizationTableController.getOrganizationGrid().addItemClickListener( (ItemClickListener<VOOrganization> & Serializable) surveyViewItemClickEvent -> {
            if (surveyViewItemClickEvent.getMouseEventDetails().isDoubleClick()) {
                editCommand();
            }
        });
    }

    /**
     * Hands the organization, possibly null, to the properties controller and then renders. A
     * template failure is only logged, so the user sees no message.
     */
    private void updateInfoPanel(VOOrganization voOrganization){
        organizationPropertiesController.setVoOrganization(voOrganization);
        try {
            organizationPropertiesController.render();
        } catch (FreemarkerException e) {
            log.error("Unable to render organization template. Seems like template syntax error. {0}", e);
        }
    }

    /**
     * The form is put back into the slide panel before openToCreate, so the panel shows the editor
     * even if other content replaced it. The handler is registered before the panel expands.
     */
    private void addCommand() {
        if(!apiChecker.isApiAccessible(true)){
            return;
        }

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM);
        pan.setContent(organizationEditController.getOrganizationEditorRoot());
        organizationEditController.openToCreate(new OrganizationEditController.CloseEventHandler() {
            @Override
            public void accept(VOOrganization organization) {
                // If the post fails, the panel stays open with the user's input and a warning is
                // shown, so the user can save again or cancel.
                try {
                    restCampaignDataApi.postOrganization(loyaltyUser,
                            dozerBeanMapper.map(organization, Organization.class));
                    organizationTableController.getOrganizationGrid().getDataProvider().refreshAll();
                    slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, false);
                } catch (ServiceLoyaltyException e) {
                    Notification.show("","Не удалось выполнить запрос к серверу при сохранении организации.",Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card group save request.", e);
                }
            }

            @Override
            public void reject() {
                organizationTableController.getOrganizationGrid().getDataProvider().refreshAll();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, false);
            }
        });
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, true);
    }

    /**
     * Needs a selected row. The API is checked only after that, so a missing selection warns the
     * user without any server call.
     */
    private void editCommand() {
        VOOrganization cachedViewOrganization = organizationTableController.getSelectedItem();
        if (cachedViewOrganization == null) {
            Notification.show("Не выбрана организация для редактирования.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if(!apiChecker.isApiAccessible(true)){
            return;
        }

        VOOrganization refreshedViewOrganization;
        // Loads the organization again by code so the editor starts from the server's current data
        // rather than the grid row. A missing organization gives a warning. A request error is
        // only logged, and the editor does not open.
        try {
            Organization refreshedDomainOrganization =
                    restCampaignDataApi.getOrganization(loyaltyUser, cachedViewOrganization.getCode());
            if (refreshedDomainOrganization == null ) {
                Notification.show("Не найдена организация на сервере.", Notification.Type.WARNING_MESSAGE);
                return;
            }
            refreshedViewOrganization = dozerBeanMapper.map(refreshedDomainOrganization, VOOrganization.class);
        } catch (ServiceLoyaltyException e) {
            log.error("Error while receiving the organization.", e);
            return;
        }

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM);
        pan.setContent(organizationEditController.getOrganizationEditorRoot());
        organizationEditController.openToEdit(refreshedViewOrganization, new OrganizationEditController.CloseEventHandler() {
            @Override
            public void accept(VOOrganization voOrganization) {
                // Compares the edited copy with the row as first loaded into the grid
                // (cachedViewOrganization), both mapped to Organization. All three outcomes (same,
                // changed, removed on the server) end in saveAnyway, so the edit is posted in
                // every case the checker reports.
                csOrganizationChecker.doIfObjectNotAltered(dozerBeanMapper.map(voOrganization, Organization.class),
                dozerBeanMapper.map(cachedViewOrganization, Organization.class), new CSObjectChecker.ObjectExistCallback<Organization>() {
                    @Override
                    public void onObjectTheSame(Organization organizationFromCs, Organization organizationToSave) {
                        saveAnyway(organizationFromCs,organizationToSave);
                    }

                    @Override
                    public void onObjectIsChanged(Organization organizationFromCs, Organization organizationToSave) {
                        saveAnyway(organizationFromCs,organizationToSave);
                    }

                    @Override
                    public void onObjectIsRemoved(Organization organizationToSave) {
                        saveAnyway(null,organizationToSave);
                    }

                    // Posts the organization the checker passes in, refreshes just that grid row
                    // and collapses the panel. On failure the panel stays open and a warning is
                    // shown.
                    public void saveAnyway(Organization organizationFromCs,Organization organizationToSave){
                        try {
                            restCampaignDataApi.postOrganization(loyaltyUser,
                                    organizationToSave);
                            organizationTableController.getOrganizationGrid().getDataProvider()
                                    .refreshItem(dozerBeanMapper.map(organizationToSave,VOOrganization.class));
                            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, false);
                        } catch (ServiceLoyaltyException e) {
                            Notification.show("","Не удалось выполнить запрос к серверу при сохранении организации.",Notification.Type.WARNING_MESSAGE);
                            log.warn("Cash server has rejected organization save request.", e);
                        }
                    }
                });

                // Runs once the checker call returns, whatever the save outcome. The grid is
                // reloaded and the edited item selected again, which can fire the selection
                // listener and re-render the properties panel.
                organizationTableController.getOrganizationGrid().getDataProvider().refreshAll();
                organizationTableController.getOrganizationGrid().select(voOrganization);
            }

            @Override
            public void reject() {
                organizationTableController.getOrganizationGrid().getDataProvider().refreshAll();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, false);
            }
        });
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, true);

    }

    /**
     * The API is checked once before the dialog opens and again when OK is pressed, because the
     * dialog can stay open for some time. The deletion runnable is called directly with run(), so
     * it executes on the thread handling the click.
     */
    private void removeCommand() {
        VOOrganization selectedItem = organizationTableController.getSelectedItem();
        if (selectedItem == null) {
            Notification.show("Не выбрана организация для удаления.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if(!apiChecker.isApiAccessible(true)){
            return;
        }

        ConfirmDialog removeForm = new ConfirmDialog((Button.ClickListener & Serializable)(okClickEvent)-> {
            if(!apiChecker.isApiAccessible(true)){
                return;
            }

            new DeleteOrganizationRunnable(selectedItem).run();
        },"Удаление организации","Действительно хотите удалить организацию? Организации так же будут удалены у соответствующих клиентов", selectedItem.getName());
        // Only this dialog gets the 24% window height.
        removeForm.getSubWindow().setHeight("24%");
        removeForm.showWidow();
    }

    /**
     * Performs removal in three steps, each with its own error handling: count the clients
     * carrying the organization's code, clear that code on each of them, then delete the
     * organization. It keeps the selected row's view object, taken when the dialog was built.
     */
    private class DeleteOrganizationRunnable implements Runnable {
        private VOOrganization voOrganization;

        public DeleteOrganizationRunnable(VOOrganization voOrganization) {
            this.voOrganization = voOrganization;
        }

        @Override
        public void run() {


            // The page 0, size 1 request exists only to read getTotalElements. The organization
            // code is one of the query arguments.
            Integer clientWithOrganizationCount = 0;
            try {
                clientWithOrganizationCount =
                        restCampaignDataApi.findClientByPage(loyaltyUser, "",
                                0,
                                1,
                                null,false,
                                voOrganization.getCode(),false,
                                null,false,
                                null,false,
                                null,
                                null, null, false, null, null).getTotalElements();
            } catch (ServiceLoyaltyException e) {
                Notification.show("Ошибка", "Не удалось выполнить запрос к серверу " +
                        "при получении количества клиентов с данной организацией, код организации: '" + voOrganization.getCode() + "'", Notification.Type.WARNING_MESSAGE);
                log.error("Error while getting client count", e);
                return;
            }

            // Page count is the count divided by PAGE_SIZE and rounded up, with a minimum of one.
            // Examples: 1001 gives 2 + 1 = 3, 1000 gives 2 + 0 = 2, and 0 gives 0, which is
            // replaced by 1. The ternary reads as (pageCount + div == 0) ? 1 : pageCount + div,
            // because + binds tighter than ==.
            int div = clientWithOrganizationCount % PAGE_SIZE != 0 ? 1 : 0;
            int pageCount = clientWithOrganizationCount / PAGE_SIZE;
            pageCount = pageCount + div == 0 ? 1 : pageCount + div;
            // Holds the id of the client last processed, so the warning below can name where the
            // loop stopped.
            String clientId = null;
            try {
                // Each client returned for the page gets a null organization code and is written
                // back with putClient, one request per client.
                for (int i = 0; i < pageCount; i++) {
                    for(Client client: restCampaignDataApi.findClientByPage(loyaltyUser, "",
                            i,
                            PAGE_SIZE,
                            null,false,
                            voOrganization.getCode(),false,
                            null,false,
                            null,false,
                            null,
                            null, null, false, null, null).getContent()){
                        clientId = client.getIdclient();
                        client.setOrganizationCode(null);
                        restCampaignDataApi.putClient(loyaltyUser, client);
                    }
                }
            } catch (ServiceLoyaltyException e) {
                log.warn("Error while deleting the organization from the client with id: '{}'", clientId, e);
            }

            Organization organizationToDelete = null;
            try {
                // Checks that the organization still exists before deleting. If it is already
                // gone, the method warns and returns without refreshing the grid.
                organizationToDelete = restCampaignDataApi.getOrganization(loyaltyUser,voOrganization.getCode());
                if(organizationToDelete != null){
                    restCampaignDataApi.deleteOrganization(loyaltyUser, voOrganization.getCode());
                }else{
                    Notification.show("Организация не найдена на сервере", Notification.Type.WARNING_MESSAGE);
                    return;
                }
            } catch (ServiceLoyaltyException e) {
                Notification.show("Ошибка", "Не удалось выполнить запрос к серверу " +
                        "при удалении организации с кодом: '" + voOrganization.getCode()+ "'", Notification.Type.WARNING_MESSAGE);
                log.error("Error while deleting the organization with code:'" + voOrganization.getCode(), e);
                return;
            }
            // After a successful delete the grid is reloaded and the selection cleared. The
            // selection listener then renders the properties panel for whatever item the table
            // controller reports as selected.
            organizationTableController.getOrganizationGrid().getDataProvider().refreshAll();
            organizationTableController.getOrganizationGrid().deselectAll();
        }
    }

    public LoyaltyUser getLoyaltyUser() {
        return loyaltyUser;
    }

    public VerticalLayout getOrganizationRoot() {
        return organizationRoot;
    }

    public Panel getOrganizationTableHolder() {
        return organizationTableHolder;
    }

    public Button getAddOrganization() {
        return addOrganization;
    }

    public Button getEditOrganization() {
        return editOrganization;
    }

    public Button getRemoveOrganization() {
        return removeOrganization;
    }

    public Panel getPropertiesPanel() {
        return propertiesPanel;
    }

    public OrganizationPropertiesController getOrganizationPropertiesController() {
        return organizationPropertiesController;
    }

    public OrganizationEditController getOrganizationEditController() {
        return organizationEditController;
    }

    public OrganizationApiChecker getApiChecker() {
        return apiChecker;
    }

    public OrganizationTableController getOrganizationTableController() {
        return organizationTableController;
    }

    public ICampaignDataApi getRestCampaignDataApi() {
        return restCampaignDataApi;
    }

    public SlidePanelService getSlidePanelService() {
        return slidePanelService;
    }

    public DozerBeanMapper getDozerBeanMapper() {
        return dozerBeanMapper;
    }

    public CSOrganizationChecker getCsOrganizationChecker() {
        return csOrganizationChecker;
    }

    public LongRequestService getLongRequestService() {
        return longRequestService;
    }
}
