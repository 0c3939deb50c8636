/*
 * Drives the client section of the cards screen: claraReadyPhase puts the client table into its
 * holder and attaches handlers to the add, edit, remove and history buttons and to the grid.
 * Create and edit open an editor in the CARDS_CLIENT slide panel and pass it a CloseEventHandler.
 * On accept, the handler goes through saveClient, which posts the client, stores its cards and
 * notifies save listeners; the table is then refreshed and the panel collapsed. Grid selection
 * changes are forwarded to selection listeners, and subclasses register listeners and place extra
 * components in the right and bottom split panes.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.VerticalSplitPanel;
import com.vaadin.ui.components.grid.ItemClickListener;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.historychanges.ClientHistoryChangeController;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

public abstract class ClientController implements ClaraWireCallback {
	protected final static Logger log = LoggerFactory.getLogger(ClientController.class);

	/**
	 * Session user read in claraReadyPhase; every server call here passes it, so the handlers and
	 * saveClient rely on that method having run first.
	 */
	private LoyaltyUser loyaltyUser;

	@UiField @Permission
	private Button addClientBtn;

	@UiField @Permission
	private Button editClientBtn;

	@UiField @Permission
	private Button removeClientBtn;

	@UiField
	private VerticalLayout clientRoot;

	@UiField
	private Panel clientTableHolder;

	@UiField
	private Button historyChangeBtn;

	@UiField
	private VerticalSplitPanel verticalSplitPanel;

	@UiField
	private HorizontalSplitPanel horizontalSplitPanel;

	/**
	 * Hash sets: adding the same listener instance twice keeps it once, and the order in which
	 * listeners are notified is not defined.
	 */
	private Collection<Consumer<VOClient>> selectionClientListeners = new HashSet<>();
	private Collection<BiFunction<VOClient, Collection<VOCard>, Void>> saveClientLiseners = new HashSet<>();

	private final SlidePanelService slidePanelService;
	private final ClientEdit1LevelController clientEdit1LevelController;
	private final ClientTable1LevelController clientTableController;
	private final ClientApiChecker clientApiChecker;
	private final CardApiChecker cardApiChecker;
	private final ICampaignDataApi restCampaignDataApi;
	private final DozerBeanMapper dozerBeanMapper;
	private final CSClientChecker csClientChecker;
	private final SessionService sessionService;

	private final ClientHistoryChangeController clientHistoryChangeController;

	/**
	 * Row index of the last clicked grid item, or -1 before any click; addBottomPanel scrolls back
	 * to it.
	 */
	private int selectedRowIndex = -1;

	/**
	 * All collaborators except SessionService arrive as lazy proxies, so each real bean is
	 * resolved only when first used.
	 */
	@Autowired
	protected ClientController(@Lazy SlidePanelService slidePanelService,
							   @Lazy ClientEdit1LevelController clientEdit1LevelController,
							   @Lazy ClientTable1LevelController clientTableController,
							   @Lazy ClientApiChecker clientApiChecker,
							   @Lazy CardApiChecker cardApiChecker,
							   @Lazy ICampaignDataApi restCampaignDataApi,
							   @Lazy DozerBeanMapper dozerBeanMapper,
							   @Lazy CSClientChecker csClientChecker,
							   SessionService sessionService,
						   	   @Lazy ClientHistoryChangeController clientHistoryChangeController) {
		this.slidePanelService = slidePanelService;
		this.clientEdit1LevelController = clientEdit1LevelController;
		this.clientTableController = clientTableController;
		this.clientApiChecker = clientApiChecker;
		this.cardApiChecker = cardApiChecker;
		this.restCampaignDataApi = restCampaignDataApi;
		this.dozerBeanMapper = dozerBeanMapper;
		this.csClientChecker = csClientChecker;
		this.sessionService = sessionService;
		this.clientHistoryChangeController = clientHistoryChangeController;
	}

	@Override
	public void claraReadyPhase() {
		clientTableHolder.setContent(clientTableController.getClientTableRoot());
		loyaltyUser = SessionService.getUser();

		// The intersection cast with Serializable makes the lambda serializable, as Vaadin keeps
		// listeners in the serializable session state; the other handlers use the same cast.
		addClientBtn.addClickListener((Button.ClickListener & Serializable) event -> {
			if(!clientApiChecker.isApiAccessible(true)) {
				return;
			}
			clientEdit1LevelController.openCreate(new AbstractClientEditController.CloseEventHandler() {
				@Override
				public void accept(VOClient client, List<VOCard> cards) {
					// Access is checked again when the editor is accepted; if it fails then,
					// nothing is saved and the panel stays open.
					if(!clientApiChecker.isApiAccessible(true)) {
						return;
					}
					// On a save failure the handler returns before refreshing, so the editor panel
					// stays expanded with the entered data.
					try {
						saveClient(client, cards);
					} catch (ServiceLoyaltyException ex) {
						log.error("Unable to save client entity.");
						Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
						return;
					}
					clientTableController.updateClientTable();
					slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CLIENT, false);
				}

				@Override
				public void reject() {
					clientTableController.updateClientTable();
					slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CLIENT, false);
				}
			});
			slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_CLIENT).setContent(clientEdit1LevelController.getClientEditorRoot());
			slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CLIENT, true);
		});

		editClientBtn.addClickListener((Button.ClickListener & Serializable) event -> clientEditCommand());
		clientTableController.getClientGrid()
			.addItemClickListener((ItemClickListener & Serializable) itemClickEvent -> {
				// A double-click goes through the edit button, so it passes the same selection and
				// API checks; the row index is recorded only after that.
				if (itemClickEvent.getMouseEventDetails().isDoubleClick()) {
					editClientBtn.click();
				}
				selectedRowIndex = itemClickEvent.getRowIndex();
			});
		// Fires on every selection change, including deselection, in which case listeners receive
		// null.
		clientTableController.getClientGrid().asSingleSelect().addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> fireSelectClientListener());
		// Removal is left wholly to the table controller; no listeners here are notified.
		removeClientBtn.addClickListener((Button.ClickListener & Serializable) event -> clientTableController.removeClient());

		historyChangeBtn.addClickListener((Button.ClickListener & Serializable) event -> {
			if (clientTableController.getClientGrid().asSingleSelect().getValue() == null) {
				Notification.show("Клиент для просмотра истории не выбран в списке клиентов", Notification.Type.WARNING_MESSAGE);
				return;
			}

			if(!clientApiChecker.isApiAccessible(true)) {
				return;
			}

			Panel pan1 = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_TABLE_HISTORY_CHANGE);
			pan1.setContent(clientHistoryChangeController.getHistoryChangeRoot());
			// The grid value only supplies the id; the history view gets a client freshly loaded
			// from the server, and a client deleted in the meantime produces a warning instead.
			VOClient viewClient = clientTableController.getClientGrid().asSingleSelect().getValue();

			Client domainClient;
			try {
				domainClient = restCampaignDataApi.getClient(loyaltyUser, viewClient.getIdClient());
				if (domainClient == null) {
					Notification.show("Выбранная клиент не найден на кассовом сервере. Возможно он уже удален.", Notification.Type.WARNING_MESSAGE);
					return;
				}
			} catch (ServiceLoyaltyException ex) {
				log.warn("", ex);
				// Authorization failures are recognised only by the text UNAUTHORIZED in the
				// exception message; any other failure gets the generic warning.
				if (ex.getMessage().contains("UNAUTHORIZED")) {
					Notification.show("Не удалось авторизоваться на бонусном сервере", Notification.Type.WARNING_MESSAGE);
				} else {
					Notification.show("Не удалось выполнить запрос к серверу", Notification.Type.WARNING_MESSAGE);
				}
				return;
			}
			clientHistoryChangeController.open(domainClient, () -> slidePanelService.setExpanded(SlidePanelService.Location.CARDS_TABLE_HISTORY_CHANGE, false));
			slidePanelService.setExpanded(SlidePanelService.Location.CARDS_TABLE_HISTORY_CHANGE, true);
		});

		verticalSplitPanel.addStyleName("client-split-panel");
	}

	/**
	 * Reloads the selected client from the server so the editor starts from current data, while
	 * the grid's cached copy is kept as the baseline that csClientChecker compares against on
	 * accept.
	 */
	private void clientEditCommand() {
		if (clientTableController.getClientGrid().asSingleSelect().getValue() == null) {
			Notification.show("Не выбран клиент для редактирования.", Notification.Type.WARNING_MESSAGE);
			return;
		}

		if (!clientApiChecker.isApiAccessible(true)) {
			return;
		}
		VOClient cachedViewClient = clientTableController.getClientGrid().asSingleSelect().getValue();
		VOClient refreshedViewClient;
		try {
			// If the fetch throws, the failure is only logged and the editor does not open, with
			// no message to the user.
			Client refreshedDomainClient = restCampaignDataApi.getClient(loyaltyUser, cachedViewClient.getIdClient());
			if (refreshedDomainClient == null) {
				Notification.show("Не найден клиент на сервере.", Notification.Type.WARNING_MESSAGE);
				return;
			}
			refreshedViewClient = dozerBeanMapper.map(refreshedDomainClient, VOClient.class);
		} catch (ServiceLoyaltyException e) {
			log.warn("", e);
			return;
		}
		AbstractClientEditController.CloseEventHandler closeEventHandler = new AbstractClientEditController.CloseEventHandler() {
			@Override
			public void accept(VOClient client, List<VOCard> cards) {
				// Сверяемся с версией на кассовом сервере; в любом случае клиент сохраняется.
				csClientChecker.doIfObjectNotAltered(
					dozerBeanMapper.map(client, Client.class),
					dozerBeanMapper.map(cachedViewClient, Client.class),
					new CSObjectChecker.ObjectExistCallback<Client>() {
						@Override
						public void onObjectTheSame(Client objectFromCs, Client objectToSave) {
							saveAnyway(objectToSave);
						}

						@Override
						public void onObjectIsChanged(Client objectFromCs, Client objectToSave) {
							saveAnyway(objectToSave);
						}

						@Override
						public void onObjectIsRemoved(Client objectToSave) {
							saveAnyway(objectToSave);
						}

						// Maps the checked client back, saves it with the edited cards, reloads
						// the table, selects the saved client and notifies selection listeners
						// with that object; a failure only shows a warning and leaves the editor
						// open.
						private void saveAnyway(Client objectToSave) {
							try {
								VOClient voClient = dozerBeanMapper.map(objectToSave, VOClient.class);
								saveClient(voClient, cards);
								clientTableController.updateClientTable();
								clientTableController.getClientGrid().select(voClient);
								fireSelectClientListener(voClient);
								slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CLIENT, false);
							} catch (ServiceLoyaltyException e) {
								log.error("Unable to save client entity with it's cards.", e);
								Notification.show("Не удалось сохранить клиента в базе, со связанными с ним картами.", Notification.Type.WARNING_MESSAGE);
							}
						}
					}
				);
			}

			@Override
			public void reject() {
				clientTableController.updateClientTable();
				slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CLIENT, false);
			}
		};
		// Card API access is checked only here, after the client has already been fetched; if it
		// fails, the editor is not opened.
		if (cardApiChecker.isApiAccessible(true)) {
			clientEdit1LevelController.openEdit(refreshedViewClient, closeEventHandler, null);
			slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_CLIENT).setContent(clientEdit1LevelController.getClientEditorRoot());
			slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CLIENT, true);
		}
	}

	/**
	 * Order matters: the id returned by postClient must be set on the client before saveCardClient
	 * runs, and save listeners fire only after both steps succeed.
	 */
	protected void saveClient(VOClient client, List<VOCard> cards) throws ServiceLoyaltyException {
		// Сохраняем клиента в бонусной базе, проставляем полученный id и сохраняем его карты.

		String id;
		// Any posting error is logged and replaced by a new exception whose message names the
		// client's user id; the original is not chained.
		try {
			id = restCampaignDataApi.postClient(loyaltyUser, dozerBeanMapper.map(client, Client.class));
		} catch (ServiceLoyaltyException ex) {
			log.warn("", ex);
			throw new ServiceLoyaltyException("Произошла ошибка при сохранении клиента. Возможно клиент с идентификатором " + client.getUserId() + " уже существует");
        }
		// A null id counts as failure, so cards are never saved for a client without an id.
		if (id == null) {
			log.error("Ошибка получения id клиента при сохранении.");
			throw new ServiceLoyaltyException("Ошибка получения id клиента при сохранении.");
		}
		client.setIdClient(id);
		clientEdit1LevelController.saveCardClient(client, cards);
		fireSaveClientListener(client, cards);
	}

	/**
	 * By default the right pane starts at a 70 percent split position.
	 */
	protected void addRightPanel(Component component) {
		addRightPanel(component, 70f);
	}

	/**
	 * Unlocks the split so it can be dragged; addComponent fills the first empty pane, so the
	 * second pane is expected to be free.
	 */
	protected void addRightPanel(Component component, float splitPosition) {
		horizontalSplitPanel.setLocked(false);
		horizontalSplitPanel.setSplitPosition(splitPosition);
		horizontalSplitPanel.addComponent(component);
	}

	/**
	 * When the bottom pane is first opened while a row is selected, the grid scrolls to the last
	 * clicked row.
	 */
	protected void addBottomPanel(Component component) {
		if (verticalSplitPanel.getSecondComponent() == null && clientTableController.getClientGrid().asSingleSelect().getOptionalValue().isPresent()) {
			clientTableController.getClientGrid().scrollTo(selectedRowIndex);
		}

		// избежим повторного добавления
		if (verticalSplitPanel.getSecondComponent() == component) {
			return;
		}

		// The split is unlocked and set to 70 percent; the component goes into the empty second
		// pane and gets the slide animation style.
		verticalSplitPanel.setLocked(false);
		verticalSplitPanel.setSplitPosition(70f);
		verticalSplitPanel.addComponent(component);
		component.addStyleName("vertical-slide-animation");
	}

	/**
	 * Locking at 100 percent gives the whole height back to the table until addBottomPanel unlocks
	 * it again.
	 */
	protected void removeBottomPanel() {
		verticalSplitPanel.setSecondComponent(null);
		verticalSplitPanel.setLocked(true);
		verticalSplitPanel.setSplitPosition(100f);

	}

	protected void addSelectClientListener(Consumer<VOClient> listener) {
		selectionClientListeners.add(listener);
	}

	/**
	 * Passes the grid's current value, which is null after a deselection.
	 */
	private void fireSelectClientListener() {
		selectionClientListeners.forEach(listener -> listener.accept(clientTableController.getClientGrid().asSingleSelect().getValue()));
	}

	/**
	 * Used after a save, passing the saved client directly instead of reading it from the grid.
	 */
	private void fireSelectClientListener(VOClient voclient) {
		selectionClientListeners.forEach(listener -> listener.accept(voclient));
	}

	/**
	 * Listeners receive the client with its new id and the cards given to saveClient; their return
	 * value is ignored.
	 */
	protected void addSaveClientListener(BiFunction<VOClient, Collection<VOCard>, Void> listener) {
		saveClientLiseners.add(listener);
	}

	/**
	 * При переключении на вкладку может уже быть активная строка.
	 * Нужно определить ее и вызвать обработчик выбора строки.
	 */
	public void doActionsAfterShow() {
		clientTableController.getClientGrid()
			.asSingleSelect()
			.getOptionalValue()
			.ifPresent(client -> fireSelectClientListener());
	}

	private void fireSaveClientListener(VOClient client, Collection<VOCard> cards) {
		saveClientLiseners.forEach(listener -> listener.apply(client, cards));
	}
	public VerticalLayout getClientRoot() {
		return clientRoot;
	}

	public ClientTable1LevelController getClientTableController() {
		return clientTableController;
	}

}
