/*
 * Session-scoped controller for the card group screen, bound to a Clara XML template. Once the
 * template fields are bound, claraReadyPhase places the table, the properties panel and the
 * slide-out edit form, and connects buttons and table events. Selecting a row renders its
 * properties through a Freemarker-backed component. Add and edit open CardGroupEditController in
 * the slide panel and get the result through a CloseEventHandler. Adding rejects ids already
 * present on the server before posting, while editing refetches the group first and lets
 * CSCardGroupChecker compare the pre-edit copy with the server copy. Each successful save
 * refreshes the table and collapses the panel.
 */
package su.obvaza.viewstate.impl.cards.cardgroup;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.VerticalLayout;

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
import su.obvaza.loyalty.api.IVerificationsControllerApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "cards--card-group-form-ui.xml")
public class CardGroupController implements ClaraWireCallback {
    private static final int PAGE_SIZE = 15;

    private static final Logger log = LoggerFactory.getLogger(CardGroupController.class);

    @UiField   @Permission private Button addCardGroup;
    @UiField   @Permission private Button editCardGroup;
    @UiField   @Permission private Button removeCardGroup;

    @UiField private VerticalLayout cardGroupRoot;
    @UiField private Panel propertiesPanel;
    @UiField private Panel cardGroupTableHolder;

    private SlidePanelService slidePanelService;
    private CardGroupEditController cardGroupEditController;
    private CardGroupPropertiesComponent cardGroupPropertiesComponent;
    private CardGroupTable1LevelController cardGroupTableController;
    private CardGroupApiChecker cardGroupApiChecker;
    private ICampaignDataApi restCampaignDataApi;
    private DozerBeanMapper dozerBeanMapper;
    private CSCardGroupChecker csCardGroupChecker;

    @Autowired
    public CardGroupController(
            @Lazy SlidePanelService slidePanelService,
            @Lazy CardGroupEditController cardGroupEditController,
            @Lazy CardGroupTable1LevelController cardGroupTableController,
            @Lazy CardGroupApiChecker cardGroupApiChecker,
            @Lazy ICampaignDataApi restCampaignDataApi,
            @Lazy DozerBeanMapper dozerBeanMapper,
            @Lazy CSCardGroupChecker csCardGroupChecker,
            IFreemarkerService freemarkerService,
            IVerificationsControllerApi verificationsControllerApi

    ) {
        this.slidePanelService = slidePanelService;
        this.cardGroupEditController = cardGroupEditController;
        this.cardGroupTableController = cardGroupTableController;
        this.cardGroupApiChecker = cardGroupApiChecker;
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.csCardGroupChecker = csCardGroupChecker;
        this.cardGroupPropertiesComponent = new CardGroupPropertiesComponent(freemarkerService, verificationsControllerApi);
    }

    public VerticalLayout getCardGroupRoot() {
        return cardGroupRoot;
    }

    @Override
    public void claraReadyPhase() {
        // Init UI
        cardGroupTableHolder.setContent(cardGroupTableController.getCardGroupTableRoot());
        propertiesPanel.setContent(cardGroupPropertiesComponent);
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM);
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM, false);
        pan.setContent(cardGroupEditController.getCardGroupEditorRoot());

        // Buttons
        addCardGroup.addClickListener((Button.ClickListener & Serializable) event -> addCardGroupMethod());
        editCardGroup.addClickListener((Button.ClickListener & Serializable) event -> editCardGroupCommand());

        cardGroupTableController.getCardGroupTable().addItemClickListener(
                (ItemClickEvent.ItemClickListener & Serializable) itemClickEvent -> {
                    if (itemClickEvent.isDoubleClick()) {
                        // A double click calls click() on the edit button, so it goes through the
                        // same selection and API checks as a button press.
                        editCardGroup.click();
                    }
                }
        );

        // Table value change
        cardGroupTableController.getCardGroupTable().addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> {
                    // The table value is the selected VOCardGroup, or null when the selection is
                    // cleared, and render receives either one.
                    VOCardGroup voCardGroup = (VOCardGroup) event.getProperty().getValue();
                    render(voCardGroup);
                }
        );

        // Removal is left entirely to the table controller, with no API check here.
        removeCardGroup.addClickListener((Button.ClickListener & Serializable) event ->
            cardGroupTableController.removeCardGroup()
        );

        // Renders the properties panel for the no-selection state before any row is picked.
        render(null);
    }

    /********************************* Table events **************************************************************/

    private void render(VOCardGroup voCardGroup) {
        // Template errors are logged and swallowed, so a bad template does not break table
        // selection.
        try {
            cardGroupPropertiesComponent.render(voCardGroup);
        } catch (FreemarkerException e) {
            log.error("Unable to render card group template. Seems like template syntax error. {0}", e);
        }
    }

    /********************************* Add card group ************************************************************/

    public void addCardGroupMethod() {
        // The API check runs here and again when the form is accepted, because the server can
        // become unreachable while the user is editing.
        if (!cardGroupApiChecker.isApiAccessible(true)) {
            return;
        }

        // The editor root is placed into the slide panel again on every open, as in
        // claraReadyPhase.
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM);
        pan.setContent(cardGroupEditController.getCardGroupEditorRoot());

        cardGroupEditController.openCreate(new CardGroupEditController.CloseEventHandler() {
            @Override
            public void accept(VOCardGroup cardGroup) {

                // Проверим возможность достучатся до РХ API
                if (!cardGroupApiChecker.isApiAccessible(true)) {
                    return;
                }

                // Save to db
                try {
                    // Проверим, не существует ли такой группы карт ещё
                    if ((cardGroup.getIdCardGroup() != null) &&
                            (restCampaignDataApi.getCardGroup(SessionService.getUser(), String.valueOf(cardGroup.getIdCardGroup())) != null)) {

                        Notification.show(
                                "Не выполнено - группа карт с кодом " + cardGroup.getIdCardGroup() + " уже существует",
                                Notification.Type.WARNING_MESSAGE);

                        // Выходим, нельзя добавить группу карт с существующим кодом!
                        return;
                    }

                    // Сохраним группу карт
                    restCampaignDataApi.postCardGroup(
                            SessionService.getUser(),
                            dozerBeanMapper.map(cardGroup, CardGroup.class));

                    // Update table
                    cardGroupTableController.updateCardGroupTable();
                    // Close panel
                    slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM, false);
                } catch (ServiceLoyaltyException e) {
                    // On a failed request the panel stays open so the user can retry or cancel,
                    // and only the exception message is logged.
                    Notification.show("",
                            "Не удалось выполнить запрос к серверу при сохранении группы карт.",
                            Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card group save request. {}", e.getMessage());
                }

            }

            @Override
            public void reject(VOCardGroup cardGroup) {
                // Cancelling also refreshes the table before it collapses the panel.
                cardGroupTableController.updateCardGroupTable();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM, false);
            }
        });



        // The panel is expanded last, after the close handler has been registered.
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM, true);
    }

    public void loadingCardGroup(){
        cardGroupTableController.loadingCardGroup();
    }

    /********************************* Edit card group ***********************************************************/

    private  void editCardGroupCommand() {

        // Editing requires a selected row; without one a warning is shown and no form opens.
        if (cardGroupTableController.getCardGroupTable().getValue() == null) {
            Notification.show(
                    "Не выбрана группа карт для редактирования.",
                    Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Проверим возможность достучатся до РХ API
        if (!cardGroupApiChecker.isApiAccessible(true)) {
            return;
        }

        // At first we get the most actual card group from server
        VOCardGroup cachedViewCardGroup = (VOCardGroup)cardGroupTableController.getCardGroupTable().getValue();

        VOCardGroup refreshedViewCardGroup;
        try {
            CardGroup refreshedDomainCardGroup = restCampaignDataApi.getCardGroup(SessionService.getUser(),
                    String.valueOf(cachedViewCardGroup.getIdCardGroup()));

            // A null result means the group is no longer on the server, so the edit stops with a
            // warning.
            if (refreshedDomainCardGroup == null) {
                Notification.show(
                        "Не найдена группа карт на сервере." ,
                        Notification.Type.WARNING_MESSAGE);
                return;
            }

            // Convert to view object
            refreshedViewCardGroup = dozerBeanMapper.map(refreshedDomainCardGroup, VOCardGroup.class);
        } catch (ServiceLoyaltyException e) {
            // A failed request ends the edit with no notification or log.
            return;
        }

        // This pre-edit snapshot is taken from the table row, not from the refetched copy, and is
        // captured before the form opens so later edits cannot change it.
        final CardGroup cached = dozerBeanMapper.map(cardGroupTableController.getCardGroupTable().getValue(), CardGroup.class);

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM);
        pan.setContent(cardGroupEditController.getCardGroupEditorRoot());

        cardGroupEditController.openEdit(refreshedViewCardGroup, new CardGroupEditController.CloseEventHandler() {
            @Override
            public void accept(VOCardGroup cardGroup) {
                // Save to db
                csCardGroupChecker.doIfObjectNotAltered(
                        dozerBeanMapper.map(cardGroup, CardGroup.class),
                        cached,
                        new CSObjectChecker.ObjectExistCallback<CardGroup>() {
                    @Override
                    public void onObjectTheSame(CardGroup objectFromCs, CardGroup objectToSave) {
                        saveAnyway(objectFromCs, objectToSave);
                    }

                    @Override
                    public void onObjectIsChanged(CardGroup objectFromCs, CardGroup objectToSave) {
                        saveAnyway(objectFromCs, objectToSave);
                    }

                    @Override
                    public void onObjectIsRemoved(CardGroup objectToSave) {
                        saveAnyway(null, objectToSave);
                    }

                    // All three outcomes end here, so a concurrent server change or deletion is
                    // overwritten by the user's version, and objectFromCs is not read.
                    public void saveAnyway(CardGroup objectFromCs, CardGroup objectToSave) {
                        try {
                            // Сохраним группу карт
                            restCampaignDataApi.postCardGroup(
                                    SessionService.getUser(),
                                    objectToSave);

                            // Update table
                            cardGroupTableController.updateCardGroupTable();
                            // Close panel
                            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM, false);

                        } catch (ServiceLoyaltyException e) {
                            Notification.show("",
                                    "Не удалось выполнить запрос к серверу при сохранении группы карт.",
                                    Notification.Type.WARNING_MESSAGE);
                            log.warn("Cash server has rejected card group save request. {}", e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void reject(VOCardGroup cardGroup) {
                // Cancelling an edit refreshes the table and collapses the panel, the same as
                // cancelling an add.
                cardGroupTableController.updateCardGroupTable();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM, false);
            }
        });
        // The panel is expanded only after the refetch succeeded and the handler is registered.
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_CARD_GROUP_FORM, true);
    }

    /**
     * These accessors expose the bound components and the collaborators to other beans. The
     * component fields are null until the template has been bound.
     */
    public Button getAddCardGroup() {
        return addCardGroup;
    }

    public Button getEditCardGroup() {
        return editCardGroup;
    }

    public Button getRemoveCardGroup() {
        return removeCardGroup;
    }

    public Panel getPropertiesPanel() {
        return propertiesPanel;
    }

    public Panel getCardGroupTableHolder() {
        return cardGroupTableHolder;
    }

    public SlidePanelService getSlidePanelService() {
        return slidePanelService;
    }

    public CardGroupEditController getCardGroupEditController() {
        return cardGroupEditController;
    }

    public CardGroupPropertiesComponent getCardGroupPropertiesComponent() {
        return cardGroupPropertiesComponent;
    }

    public CardGroupTable1LevelController getCardGroupTableController() {
        return cardGroupTableController;
    }

    public CardGroupApiChecker getCardGroupApiChecker() {
        return cardGroupApiChecker;
    }

    public ICampaignDataApi getRestCampaignDataApi() {
        return restCampaignDataApi;
    }

    public DozerBeanMapper getDozerBeanMapper() {
        return dozerBeanMapper;
    }

    public CSCardGroupChecker getCsCardGroupChecker() {
        return csCardGroupChecker;
    }
}
