/*
 * Session-scoped client table that adds add and edit buttons to the inherited search bar and
 * drives a client editor in a slide panel. claraReadyPhase builds the buttons once the view is
 * bound. Each click opens the editor in the CARDS_CARD_CLIENTTABLE_CLIENT panel with a close
 * handler. On accept, the handler saves through saveClient, refreshes the table and collapses the
 * panel. Saving posts the client first and only then hands the server-issued id to the editor's
 * card saving, so cards are stored against that id.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.List;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.Permission;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
public class ClientTable2LevelController extends AbstractClientTableController {

    private static final Logger log = LoggerFactory.getLogger(ClientTable2LevelController.class);

    // Controllers.
    private ClientEdit22LevelController clientEdit22LevelController;

    // Checkers.
    private CSClientChecker csClientChecker;
    /**
     * Checked just before the editor is opened for editing; the inherited clientApiChecker guards
     * the other API calls.
     */
    private CardApiChecker cardApiChecker;

    // View context needed fields.
    @Permission
    private Button addClientBtn;
    /**
     * Like addClientBtn above, this button is created in claraReadyPhase, not by template binding,
     * so both buttons are null until that phase has run.
     */
    @Permission
    private Button editClientBtn;

    // ----------------------- Methods.

    @Autowired
    public ClientTable2LevelController(ICampaignDataApi restCampaignDataApi,
                                       DozerBeanMapper dozerBeanMapper,
                                       SlidePanelService slidePanelService,
                                       ClientApiChecker clientApiChecker,
                                       LongRequestService longRequestService,
                                       ConfirmDialogRemoveClient confirmDialogRemoveCardGroup,
                                       @Lazy ClientEdit22LevelController clientEdit22LevelController,
                                       @Lazy CSClientChecker csClientChecker,
                                       @Lazy CardApiChecker cardApiChecker,
                                       ClientDataProvider clientDataProvider,
                                       @Lazy IPropertiesApi propertiesApi,
                                       ICardDataApi cardDataApi) {

        // The editor, both checkers and propertiesApi arrive as Spring lazy proxies, which are
        // resolved on their first method call, so none of them is touched during construction.
        super(restCampaignDataApi,
                dozerBeanMapper,
                slidePanelService,
                clientApiChecker,
                longRequestService,
                confirmDialogRemoveCardGroup,
                clientDataProvider,
                propertiesApi,
                cardDataApi);

        this.clientEdit22LevelController = clientEdit22LevelController;
        this.csClientChecker = csClientChecker;
        this.cardApiChecker = cardApiChecker;
    }

    @Override
    public void claraReadyPhase() {
        // The base phase runs first, because the inherited clientSearch container is used below
        // and the button row is inserted into it.
        super.claraReadyPhase();

        HorizontalLayout buttonsRootLayout = new HorizontalLayout();
        HorizontalLayout buttonsLayout = new HorizontalLayout();
        addClientBtn = new Button();
        editClientBtn = new Button();

        buttonsRootLayout.setSizeFull();
        buttonsRootLayout.setStyleName("buttonsRootLayout");
        buttonsLayout.setMargin(false);
        addClientBtn.setStyleName("addClientBtn");
        addClientBtn.setHeight("50px");
        addClientBtn.setWidth("50px");
        addClientBtn.setDescription("Добавить клиента");
        editClientBtn.addStyleName("editClientBtn");
        editClientBtn.setHeight("50px");
        editClientBtn.setWidth("50px");
        editClientBtn.setDescription("Редактировать клиента");

        // Index 0 puts the button row ahead of whatever clientSearch already contains.
        clientSearch.addComponent(buttonsRootLayout, 0);
        buttonsRootLayout.setVisible(true);
        buttonsLayout.addComponent(addClientBtn);
        buttonsLayout.addComponent(editClientBtn);
        buttonsRootLayout.addComponent(buttonsLayout);
        buttonsRootLayout.setComponentAlignment(buttonsLayout, Alignment.MIDDLE_LEFT);

        // The intersection cast makes each lambda serializable, which lets the listener be
        // serialized together with the session-held button.
        addClientBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> clientAddCommand());
        editClientBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> clientEditCommand());
    }

    private void clientAddCommand() {
        // Called before the API check, so the editor's card table is hidden even when the check
        // fails and no editor opens.
        clientEdit22LevelController.showCardTable(false);

        if (!clientApiChecker.isApiAccessible(true)) return;

        // The handler runs when the editor closes. On accept, the API is checked again at close
        // time. A failed save shows the exception message, which comes from saveClient, and
        // returns early, so the table is not refreshed and the panel stays expanded. A successful
        // save refreshes the table and collapses the panel. Reject refreshes and collapses without
        // saving anything.
        clientEdit22LevelController.openCreate(new AbstractClientEditController.CloseEventHandler() {
            @Override
            public void accept(VOClient client, List<VOCard> cards) {
                if (!clientApiChecker.isApiAccessible(true)) return;
                try {
                    saveClient(client, cards);
                } catch (ServiceLoyaltyException ex) {
                    log.error("Unable to save client entity.", ex);
                    Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return;
                }
                updateClientTable();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT, false);
            }

            @Override
            public void reject() {
                updateClientTable();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT, false);
            }
        });
        // The handler is registered first; only then is the editor root placed in the target panel
        // and the panel expanded.
        slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT)
                .setContent(clientEdit22LevelController.getClientEditorRoot());
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT, true);
    }

    private void clientEditCommand() {
        // Shows the editor's card table for an existing client. As in the add command, this
        // happens before any check can return.
        clientEdit22LevelController.showCardTable(true);

        // With no row selected there is nothing to edit, so a warning is shown and no API call is
        // made.
        if (getClientGrid().asSingleSelect().getValue() == null) {
            Notification.show("Не выбран клиент для редактирования.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (!clientApiChecker.isApiAccessible(true)) return;

        // The grid row is only a cached copy. It supplies the id for the server lookup and is kept
        // as the baseline for the change check on accept, while the editor is filled from the
        // fresh server copy.
        VOClient cachedViewClient = getClientGrid().asSingleSelect().getValue();
        VOClient refreshedViewClient;
        try {
            Client refreshedDomainClient = restCampaignDataApi.getClient(loyaltyUser, cachedViewClient.getIdClient());
            if (refreshedDomainClient == null) {
                Notification.show("Не найден клиент на сервере.", Notification.Type.WARNING_MESSAGE);
                return;
            }

            refreshedViewClient = dozerBeanMapper.map(refreshedDomainClient, VOClient.class);
        } catch (ServiceLoyaltyException e) {
            // A service error while re-reading the client is logged with an empty message only.
            // The editor does not open and the user sees no notification.
            log.warn("", e);
            return;
        }

        AbstractClientEditController.CloseEventHandler closeEventHandler = new AbstractClientEditController.CloseEventHandler() {
            @Override
            public void accept(VOClient client, List<VOCard> cards) {
                // The edited client and the cached grid client, both mapped to Client, go to the
                // checker. Each of the three outcomes (unchanged, changed on the server, or
                // removed) ends in saveAnyway, so the edited client is saved whatever the checker
                // reports.
                csClientChecker.doIfObjectNotAltered(dozerBeanMapper.map(client, Client.class),
                        dozerBeanMapper.map(cachedViewClient, Client.class), new CSObjectChecker.ObjectExistCallback<Client>() {
                            @Override
                            public void onObjectTheSame(Client objectFromCs, Client objectToSave) {
                                saveAnyway(objectFromCs, objectToSave);
                            }

                            @Override
                            public void onObjectIsChanged(Client objectFromCs, Client objectToSave) {
                                saveAnyway(objectFromCs, objectToSave);
                            }

                            @Override
                            public void onObjectIsRemoved(Client objectToSave) {
                                saveAnyway(null, objectToSave);
                            }

                            // Maps the edited client back to VOClient and saves it with the
                            // editor's cards. On failure it logs and notifies, but the panel stays
                            // expanded and the table is not refreshed.
                            public void saveAnyway(Client objectFromCs, Client objectToSave) {
                                try {
                                    saveClient(dozerBeanMapper.map(objectToSave, VOClient.class), cards);
                                    updateClientTable();
                                    slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT, false);
                                } catch (ServiceLoyaltyException e) {
                                    log.error("Unable to save client entity with it's cards.");
                                    Notification.show("Не удалось сохранить клиента в базе, со связанными с ним картами.", Notification.Type.WARNING_MESSAGE);
                                }
                            }
                        });
            }

            @Override
            public void reject() {
                updateClientTable();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT, false);
            }
        };
        // The editor opens only if the card API is reachable; otherwise the command ends without a
        // message after the server fetch.
        if (cardApiChecker.isApiAccessible(true)) {
            clientEdit22LevelController.openEdit(refreshedViewClient, closeEventHandler, null);
            slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT)
                    .setContent(clientEdit22LevelController.getClientEditorRoot());
            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD_CLIENTTABLE_CLIENT, true);
        }

    }


    /**
     * Posts the client, then saves its cards against the id the server returned. Any
     * ServiceLoyaltyException from the post is replaced by one whose message names
     * client.getUserId() as possibly already existing, and that text is what the add command
     * displays.
     */
    private void saveClient(VOClient client, List<VOCard> cards) throws ServiceLoyaltyException {
        String id;
        try {
            id = restCampaignDataApi.postClient(loyaltyUser, dozerBeanMapper.map(client, Client.class));
        } catch (ServiceLoyaltyException ex) {
            throw new ServiceLoyaltyException("Произошла ошибка при сохранении клиента. Возможно клиент с идентификатором " + client.getUserId() + " уже существует");
        }
        // A null id leaves nothing to link the cards to, so the failure is logged and thrown
        // before any card is saved.
        if (id == null) {
            log.error("Ошибка получения id клиента при сохранении.");
            throw new ServiceLoyaltyException("Ошибка получения id клиента при сохранении.");
        }
        // Writes the new id into the caller's VOClient; for example, a returned "42" becomes its
        // idClient, so saveCardClient receives a client that carries its server id.
        client.setIdClient(id);

        clientEdit22LevelController.saveCardClient(client, cards);
    }
}
