/*
 * Extends the client screen for operators with two extra panels: a personal-card panel at the
 * bottom, and a transactions panel on the right that switches between a card chooser and one
 * card's transaction history. claraReadyPhase runs the parent setup first and then links the
 * pieces through listeners. Choosing a client resets both panels, and choosing a card opens its
 * history and loads its status into the personal card. The back action returns to the chooser, and
 * saving a client refreshes both panels when the saved cards no longer match what they show.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.ui.Panel;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.client.transaction.CardChoiceForm;
import su.obvaza.viewstate.impl.cards.client.transaction.CardHistoryTransactionView;
import su.obvaza.viewstate.impl.cards.historychanges.ClientHistoryChangeController;
import su.obvaza.viewstate.impl.cards.spel.ClientStatusService;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "cards--client-form-ui.xml")
public class OperatorClientController extends ClientController {

    /**
     * Each panel is created once per session bean and reused, and only its content changes as
     * clients and cards are chosen.
     */
    private final Panel panelPersonalCard = new Panel();
    private final Panel panelTransactions = new Panel();

    private final CardHistoryTransactionView cardHistoryTransaction;
    private final CardChoiceForm cardChoiceForm;
    private final ClientStatusService clientStatusService;

    @Autowired
    protected OperatorClientController(@Lazy SlidePanelService slidePanelService, @Lazy ClientEdit1LevelController
            clientEdit1LevelController, @Lazy ClientTable1LevelController clientTableController, @Lazy ClientApiChecker
            clientApiChecker, @Lazy CardApiChecker cardApiChecker, @Lazy ICampaignDataApi restCampaignDataApi, @Lazy
            DozerBeanMapper dozerBeanMapper, @Lazy CSClientChecker csClientChecker, @Lazy SessionService sessionService,
                                       @Lazy ClientHistoryChangeController clientHistoryChangeController,
                                       @Lazy CardHistoryTransactionView cardHistoryTransaction,
                                       CardChoiceForm cardChoiceForm, ClientStatusService clientStatusService) {
        super(slidePanelService, clientEdit1LevelController, clientTableController, clientApiChecker,
                cardApiChecker, restCampaignDataApi, dozerBeanMapper, csClientChecker, sessionService,
                clientHistoryChangeController);
        this.cardHistoryTransaction = cardHistoryTransaction;
        this.cardChoiceForm = cardChoiceForm;
        this.clientStatusService = clientStatusService;
    }

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();

        // Shared by the select and save listeners: a non-null client opens the bottom panel with a
        // new PersonalCard, and null removes the panel.
        Consumer<VOClient> openPersonalPanel = vo -> {
            if (vo != null) {
                addBottomPanel(panelPersonalCard);
                panelPersonalCard.setContent(new PersonalCard(vo, clientStatusService));
            } else {
                removeBottomPanel();
            }
        };

        panelPersonalCard.setSizeFull();
        panelTransactions.setSizeFull();
        panelTransactions.addStyleName("bonus-transactions");
        addRightPanel(panelTransactions, 55);
        panelTransactions.setContent(cardChoiceForm);

        // The casts here and in the card listener expect a client to have been selected, so that
        // the bottom panel already holds a PersonalCard.
        cardHistoryTransaction.setBackEvent(() -> {
            panelTransactions.setContent(cardChoiceForm);
            ((PersonalCard) panelPersonalCard.getContent()).resetStatus();
        });
        cardChoiceForm.addSelectedListener(card -> {
            cardHistoryTransaction.load(card.getNumber());
            panelTransactions.setContent(cardHistoryTransaction);
            ((PersonalCard) panelPersonalCard.getContent()).loadStatus(card);
        });
        // Any client change drops an open history and points the chooser at the new client.
        addSelectClientListener(vo -> {
            openPersonalPanel.accept(vo);
            panelTransactions.setContent(cardChoiceForm);
            cardChoiceForm.setClient(vo);
        });
        addSaveClientListener((vo, cards) -> {
            openPersonalPanel.accept(vo);
            // The chooser is reloaded only if the number of saved cards differs from the number it
            // loaded, or if some saved card has no client id. Otherwise its current contents are
            // kept.
            if (cardChoiceForm != null && cards != null &&
                    (cardChoiceForm.getCountLoadedCard() != cards.size() || cards.stream().anyMatch(v -> v.getIdclient() == null))) {
                cardChoiceForm.setClient(vo);
            }
            // An open history stays only if exactly one saved card has its number and that card
            // still has a client id. For example, if the viewed card's idclient is now null, the
            // panel falls back to the chooser for this client.
            if (panelTransactions.getContent() == cardHistoryTransaction) {
                String currentLoadedCardNumber = cardHistoryTransaction.getCardNumber();
                List<VOCard> linkedCardList = cards.stream()
                        .filter(card -> Objects.equals(currentLoadedCardNumber, card.getNumber()))
                        .collect(Collectors.toList());

                if (linkedCardList.size() != 1 || linkedCardList.get(0).getIdclient() == null) {
                    panelTransactions.setContent(cardChoiceForm);
                    cardChoiceForm.setClient(vo);
                }
            }

            return null;
        });
    }
}
