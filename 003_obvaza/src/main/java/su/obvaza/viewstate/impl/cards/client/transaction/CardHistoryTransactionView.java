/*
 * Shows the bonus history of one card. A toolbar holds credit and debit buttons, a date filter,
 * the balance and the status; below it, transaction rows sit on the left and details of the
 * selected row on the right. load(cardNumber) is the entry point: it stores the number, clears the
 * list and selection, reads balance and status, then fetches rows through the session's data
 * provider. Each user change, whether the filter, the row limit, a refresh or an applied credit or
 * debit, ends in reload, which repeats that whole sequence for the same card. The back button only
 * runs the action given to setBackEvent.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.vaadin.data.HasValue;
import com.vaadin.server.UserError;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.functionalinterfaces.Action;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.assets.AssetView;
import su.obvaza.viewstate.impl.utils.CurrencyUtil;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardHistoryTransactionView extends CustomComponent {
	private static final Logger log = LoggerFactory.getLogger(CardHistoryTransactionView.class);

	/**
	 * Null until load is called; while it is null, load() draws no rows.
	 */
	private String cardNumber = null;
	@Autowired
	private IBonusDataApi bonusDataApi;
	@Autowired
	private CardHistoryTransactionDataProvider dataProvider;
	private final VerticalLayout transactionLayout = new VerticalLayout();
	private final Label balanceValue = new Label("неизвестно");
	private final Label stateCardValue = new Label("неизвестно");
	/**
	 * The form opened most recently by the add or subtract button, kept so the callback can close
	 * it after applying.
	 */
	private AssetView assetView;
	private InfoTransactionTabSheet infoTabSheet;
	/**
	 * The row currently highlighted, tracked so that a new selection can deselect it.
	 */
	private CardTransactionInfo selectedCardTransactionInfo;
	private final Button backButton = new Button();
	private Action backAction;

	@Autowired
	public CardHistoryTransactionView(@Lazy CardService cardService, @Lazy InfoTransactionTabSheet infoTabSheet) {
		this.infoTabSheet = infoTabSheet;
		FilterTransactionsComponent filterComponent = new FilterTransactionsComponent();
		balanceValue.addStyleName("bold-text");
		stateCardValue.addStyleName("bold-text");

		// A filter change stores the new dates in the provider before reloading, because fetch
		// reads them from there.
		filterComponent.addChangeValue(() -> {
				dataProvider.setFilterDate(filterComponent.getCurrentFilterEntity());
				reload();
		});

		// Stamps the asset with the current card and a fresh random session id, then applies it.
		// The finally block closes the form whether or not the call failed. The list is reloaded
		// in both cases, so the balance and rows shown are read again from the service.
		AssetView.FormCallback assetFormCallBack = (asset, transactionReason) -> {
			asset.setCardNumber(cardNumber);
			asset.setSessionId(UUID.randomUUID().toString());
			try {
				bonusDataApi.applyAsset(asset, null, null, transactionReason);
			} catch (ServiceLoyaltyException e) {
				Notification.show("Произошла ошибка при начислении бонусов", Notification.Type.ERROR_MESSAGE);
			} finally {
				if(assetView != null) {
					assetView.closeForm();
				}
			}
			reload();
		};

		FormLayout paginateLayout = new FormLayout();
		final TextField limitField = new TextField("Показывать операций");
		paginateLayout.addComponent(limitField);
		// Matches the provider's default limit of 50.
		limitField.setValue("50");
		limitField.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) changeValueEvent -> {
			// Skips changes made by code, including the setValue below, so normalising the text
			// does not trigger a second reload.
			if (!changeValueEvent.isUserOriginated()) {
				return;
			}
			if (limitField.getValue() != null &&
					Pattern.compile("-?\\d+").matcher(limitField.getValue()).matches()) {
				Integer limit = Integer.valueOf((limitField.getValue()));
				if (limit > 0 && limit <= 1000) {
					limitField.setComponentError(null);
					dataProvider.setLimit(limit);
					// Rewrites the text in canonical form: for example, "0050" parses to 50 and
					// the field then shows "50".
					limitField.setValue(String.valueOf(limit));
					reload();
					return;
				}
			}
			// Reached for non-numeric text and for numbers outside 1..1000; the provider keeps its
			// previous limit.
			UserError error = new UserError("Кол-во транзакций может быть от 1 до 1000");
			limitField.setComponentError(error);
		});
		// Delays sending typed text to the server by 400 ms, so each keystroke does not cause its
		// own reload.
		limitField.setValueChangeTimeout(400);
		limitField.addStyleName("limit-field");
		paginateLayout.setStyleName("paginate-panel");
		paginateLayout.setComponentAlignment(limitField, Alignment.TOP_RIGHT);

		HorizontalSplitPanel content = new HorizontalSplitPanel();
		// The transaction list gets 40% of the width and the details tab sheet gets the rest.
		content.setSplitPosition(40.0F);
		content.addStyleName("card-history-split-layout");

		VerticalLayout leftLayout = new VerticalLayout();
		leftLayout.addStyleName("left-panel-transactions");
		leftLayout.addComponent(transactionLayout);
		leftLayout.addComponent(paginateLayout);
		leftLayout.setExpandRatio(transactionLayout, 1.0F);
		content.setFirstComponent(leftLayout);

		transactionLayout.setSizeFull();
		transactionLayout.addStyleName("transaction-layout");
		transactionLayout.setMargin(new MarginInfo(true));

		content.setSecondComponent(infoTabSheet);
		
		VerticalLayout layout = new VerticalLayout();
		layout.setSizeFull();
		
		HorizontalLayout transactionsToolbar = new HorizontalLayout();
		transactionsToolbar.addStyleName("transactionsToolbar");
		transactionsToolbar.setSizeFull();
		
		HorizontalLayout buttonsToolbar = new HorizontalLayout();
		buttonsToolbar.setMargin(new MarginInfo(false, true, false, true));
		buttonsToolbar.addStyleName("transactionButtonsToolbar");		
		buttonsToolbar.setSizeFull();
		
		HorizontalLayout infoCardToolbar = new HorizontalLayout();
		infoCardToolbar.addStyleName("infoCardToolbar");
		
		transactionsToolbar.addComponent(buttonsToolbar);
		transactionsToolbar.addComponent(filterComponent);
		transactionsToolbar.addComponent(infoCardToolbar);
		transactionsToolbar.setExpandRatio(buttonsToolbar, 0.25f);
		transactionsToolbar.setExpandRatio(filterComponent, 0.35f);
		transactionsToolbar.setExpandRatio(infoCardToolbar, 0.4f);
		
		Label balanceTitle = new Label("Баланс карты:&nbsp;", ContentMode.HTML);
		Label stateCardTitle = new Label("Статус карты:&nbsp;", ContentMode.HTML);
		
		Button refresh = new Button();
		refresh.addStyleName("refreshTransactionsButton");
		refresh.setDescription("Обновить список операций");
		refresh.addClickListener(
				(Button.ClickListener & Serializable) clickEvent -> reload());
		
		backButton.addStyleName("backButton");
		backButton.setDescription("Показать карты клиента");
		backButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
			fireBackEvent();
		});

		HorizontalLayout balanceLayout = new HorizontalLayout();
		balanceLayout.setSpacing(false);
		balanceLayout.addComponents(balanceTitle, balanceValue);

		HorizontalLayout statusLayout = new HorizontalLayout();
		statusLayout.setSpacing(false);
		statusLayout.addComponents(stateCardTitle, stateCardValue);
		
		infoCardToolbar.addComponents(balanceLayout, statusLayout, refresh, backButton);
		infoCardToolbar.setComponentAlignment(balanceLayout, Alignment.MIDDLE_LEFT);
		infoCardToolbar.setComponentAlignment(statusLayout, Alignment.MIDDLE_LEFT);
		// Overrides the 0.4 set above, so the final ratios are 0.25, 0.35 and 1 and the card info
		// part takes the largest share.
		transactionsToolbar.setExpandRatio(infoCardToolbar, 1f);
		
		transactionsToolbar.setComponentAlignment(buttonsToolbar, Alignment.MIDDLE_LEFT);
		transactionsToolbar.setComponentAlignment(infoCardToolbar, Alignment.MIDDLE_RIGHT);

		Button addAsset = new Button();
		addAsset.setDescription("Произвести начисление");
		addAsset.addStyleName("addCardBalanceButton");
		// Each click creates a new form in add mode and replaces assetView; both buttons share the
		// same callback.
		addAsset.addClickListener(
				(Button.ClickListener & Serializable) clickEvent ->
						assetView = new AssetView(true, null, cardService, AssetView.FormMode.ADD, assetFormCallBack, true));

		Button subAsset = new Button();
		subAsset.setDescription("Произвести списание");
		subAsset.addStyleName("subCardBalanceButton");
		// Same as the add button but in subtract mode, and it too replaces assetView.
		subAsset.addClickListener(
				(Button.ClickListener & Serializable) clickEvent ->
						assetView = new AssetView(true, null, cardService, AssetView.FormMode.SUB, assetFormCallBack, true));		
				
		buttonsToolbar.addComponent(addAsset);
		buttonsToolbar.addComponent(subAsset);
		buttonsToolbar.setComponentAlignment(addAsset, Alignment.MIDDLE_LEFT);
		buttonsToolbar.setComponentAlignment(subAsset, Alignment.MIDDLE_LEFT);
		buttonsToolbar.setExpandRatio(subAsset, 1.0f);

		layout.addComponent(transactionsToolbar);
		layout.addComponent(content);
		content.setSizeFull();
		layout.setMargin(false);

		setCompositionRoot(layout);
	}

	/**
	 * Reads balance and status from the bonus service. On a service error both labels fall back to
	 * the placeholder text they start with.
	 */
	public void updateCardInfo() {
		try {
			BonusCardExtended bonusCard = bonusDataApi.getBonusCard(cardNumber);
			balanceValue.setValue(CurrencyUtil.addTrailingZeroesLong(bonusCard.getBalance()));
			stateCardValue.setValue(bonusCard.getStatus().getDescription());
		} catch (ServiceLoyaltyException e) {
			balanceValue.setValue("неизвестно");
			stateCardValue.setValue("неизвестно");
		}
	}

	/**
	 * Order matters here: resetData clears the rows and the selected transaction before new rows
	 * are fetched. This keeps the details pane from showing a transaction from another card or
	 * filter.
	 */
	public void load(String cardNumber){
		this.cardNumber = cardNumber;
		resetData();
		updateCardInfo();
		load();
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setBackEvent(Action backAction){
		this.backAction = backAction;
	}

	/**
	 * A full load for the same card: balance, status and rows are all read again, and any
	 * selection is dropped.
	 */
	private void reload() {
		load(cardNumber);
	}

	/**
	 * Passing null clears both the highlight and the details tab sheet. Each row's listener calls
	 * this with that row.
	 */
	private void selectTransaction(CardTransactionInfo cardTransactionInfo) {
		if(selectedCardTransactionInfo != null) {
			selectedCardTransactionInfo.deselect();
		}
		selectedCardTransactionInfo = cardTransactionInfo;
		BonusTransaction bonusTransaction = selectedCardTransactionInfo == null ? null : selectedCardTransactionInfo.getBonusTransaction();
		infoTabSheet.setBonusTransaction(bonusTransaction);
	}

	/**
	 * On a fetch error the collection stays as the empty list, so the loop adds nothing after the
	 * error state has been shown.
	 */
	private void load(){
		if(cardNumber == null){
			return;
		}
		Collection<BonusTransaction> bonusTransactions = Collections.emptyList();
		try {
			bonusTransactions = dataProvider.fetch(cardNumber);
		} catch (ServiceLoyaltyException e) {
			putViewIntoErrorState(e);
		}
		for(BonusTransaction transaction : bonusTransactions) {
			CardTransactionInfo cardTransactionInfo = new CardTransactionInfo(transaction);
			cardTransactionInfo.addSelectedListener(this::selectTransaction);
			transactionLayout.addComponent(cardTransactionInfo);
		}
	}

	private void resetData() {
		transactionLayout.removeAllComponents();
		selectTransaction(null);
	}

	/**
	 * Does nothing until setBackEvent has supplied an action.
	 */
	private void fireBackEvent(){
		if(backAction != null){
			backAction.execution();
		}
	}

	/**
	 * Clears any rows, shows the user a connection error and logs the exception with its stack
	 * trace.
	 */
	private void putViewIntoErrorState(Exception e) {
		Notification.show("Произошла ошибка при получении транзакций, возможно отсутствует соединение с сервером. " +
				"Попробуйте обновить список через некоторое время", Notification.Type.ERROR_MESSAGE);
		transactionLayout.removeAllComponents();
		log.error("Error fetch bonus transactions from cardHistoryTransactionView", e);
	}
}
