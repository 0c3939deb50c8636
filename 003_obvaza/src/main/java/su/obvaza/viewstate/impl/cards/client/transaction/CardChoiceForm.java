/*
 * Shows the bonus cards of one client as clickable rows and tells registered listeners which card
 * was picked. setClient drives everything: null shows a prompt, otherwise the client's cards are
 * fetched, filtered to those whose card group is in bonus mode, sorted by number and handed to
 * show, which rebuilds the layout. A listener learns of a selection through a row click, or at
 * once when exactly one card remains. One instance exists per HTTP session under Spring's session
 * scope.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.vaadin.event.LayoutEvents;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.functionalinterfaces.SelectedListener;
import su.obvaza.loyalty.vaadin.utils.html.HtmlFixedText;
import su.obvaza.loyalty.vaadin.utils.html.HtmlText;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardChoiceForm extends CustomComponent {
    private final VerticalLayout rootLayout = new VerticalLayout();
    private final Label clientNotSelectedLabel = new Label("Выберите клиента для просмотра <br/> истории операций по бонусной карте", ContentMode.HTML);
    private final Label clientNotHaveCardLabel = new Label("Клиент не имеет бонусных карт");
    /**
     * A HashSet, so registering the same listener twice stores it once, and listeners are not
     * called in any fixed order.
     */
    private final Collection<SelectedListener<Card>> selectedListeners = new HashSet<>();
    /**
     * Number of cards drawn by the last show call; setClient(null) returns before reaching show,
     * so it keeps the previous count.
     */
    private int countLoadedCard = 0;
    private final ICampaignDataApi restCampaignDataApi;
    private final ICardDataApi cardDataApi;

    @Autowired
    public CardChoiceForm(ICampaignDataApi restCampaignDataApi, ICardDataApi cardDataApi) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.cardDataApi = cardDataApi;
        Panel content = new Panel();
        setCompositionRoot(content);
        content.setContent(rootLayout);
        rootLayout.setSizeFull();
        rootLayout.addStyleName("root-layout");
        addStyleName("card-choise-form");

        clientNotSelectedLabel.addStyleName("info-label");
        clientNotHaveCardLabel.addStyleName("info-label");

        // Starts in the no-client state, so the prompt is visible before any client is chosen.
        setClient(null);
    }

    public void setClient(VOClient voClient) {
        if (voClient == null) {
            // Clearing first matters, otherwise the prompt would be appended below the previous
            // client's card rows.
            rootLayout.removeAllComponents();
            rootLayout.addComponent(clientNotSelectedLabel);
            rootLayout.setComponentAlignment(clientNotSelectedLabel, Alignment.MIDDLE_CENTER);
            return;
        }

        List<Card> cards;
        try {
            cards = cardDataApi.findCard(SessionService.getUser(), "", 0, 500, null, false, null, voClient.getIdClient());
            // Keeps a card only if its group can be read and the group's card mode equals the
            // bonus type number. A card with no group id, or whose group comes back null, is
            // dropped. A card whose group lookup throws is kept.
            cards.removeIf(card -> {
                try {
                    CardGroup cardGroup = card.getIdcardgroup() != null ? restCampaignDataApi.getCardGroup(SessionService.getUser(), String.valueOf(card.getIdcardgroup())) : null;
                    return cardGroup == null || cardGroup.getCardmode() != CardGroupTypes.BONUS.getNumber();
                } catch (ServiceLoyaltyException e1) {
                    return false;
                }
            });
        } catch (ServiceLoyaltyException e) {
            // A failed card fetch shows the user an error and continues with an empty list, so
            // show displays the no-cards label.
            Notification.show("Ошибка получения списка карт с кассового сервера", Notification.Type.ERROR_MESSAGE);
            cards = new ArrayList<>();
        }
        // Orders rows by card number as text using StringUtils.compare, which puts a null number
        // first; because the order is textual, "10" sorts before "9".
        cards.sort((o1, o2) -> StringUtils.compare(o1.getNumber(), o2.getNumber()));
        show(cards);
    }

    public void addSelectedListener(SelectedListener<Card> listener) {
        selectedListeners.add(listener);
    }

    private void fireSelectedEvent(Card card) {
        for (SelectedListener<Card> listener : selectedListeners) {
            listener.selected(card);
        }
    }

    /**
     * Rebuilds the layout from scratch for the given list and records its size in countLoadedCard.
     */
    private void show(List<Card> cards) {
        rootLayout.removeAllComponents();
        if (CollectionUtils.isEmpty(cards)) {
            countLoadedCard = 0;
            clientNotHaveCardLabel.setSizeFull();
            rootLayout.addComponent(clientNotHaveCardLabel);
            rootLayout.setComponentAlignment(clientNotHaveCardLabel, Alignment.MIDDLE_CENTER);
        } else {
            countLoadedCard = cards.size();
        }
        for (Card card : cards) {
            HorizontalLayout cardInfo = new HorizontalLayout();
            cardInfo.addStyleName("card-info-layout");
            Panel imagePanel = new Panel();
            imagePanel.setSizeFull();
            imagePanel.addStyleName("image-panel");
            imagePanel.setContent(new Label(""));

            HtmlText cardNumberText = new HtmlFixedText(card.getNumber(), 20).size(6);
            Label cardNumber = new Label(cardNumberText.toString(), ContentMode.HTML);
            cardNumber.addStyleName("card-data-label");
            cardNumber.setSizeFull();

            cardInfo.addComponent(imagePanel);
            cardInfo.addComponent(cardNumber);

            rootLayout.addComponent(cardInfo);
            rootLayout.setComponentAlignment(cardInfo, Alignment.MIDDLE_CENTER);

            // Each row captures its own card, so a click on it notifies every listener with that
            // card. The intersection cast makes the lambda Serializable, like the component that
            // holds it.
            cardInfo.addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) click -> fireSelectedEvent(card));
        }
        // A single card needs no click, so listeners are told right after its row is built. For
        // example, one card left after filtering fires once here, while two cards fire nothing
        // until one is clicked.
        if (cards.size() == 1) {
            fireSelectedEvent(cards.get(0));
        }
    }

    public int getCountLoadedCard() {
        return countLoadedCard;
    }
}
