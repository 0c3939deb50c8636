/*
 * Session-scoped card version of the history table. It loads one page of history for a single card
 * by card id and builds the diff-view labels from NameFields.CardNames. open(Card, callback) sets
 * the title and callback, stores the card and then loads the first fetch; a request failure is
 * logged and shown as a warning.
 */
package su.obvaza.viewstate.impl.cards.historychanges;

import com.google.common.base.CaseFormat;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.HistoryChange;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardHistoryChangeController extends AbstractHistoryChangeController {
    private final static Logger log = LoggerFactory.getLogger(CardHistoryChangeController.class);
    private static String titleLbl = "История изменений карты";

    @Autowired
    @Lazy
    private CardApiChecker cardApiChecker;

    /**
     * Set by open(Card, ...). fetchData dereferences it, so an update before open would throw.
     */
    private Card card;

    @Override
    public String getTitleLbl() {
        return titleLbl;
    }

    @Override
    public Boolean isApiAccessible() {
        return cardApiChecker.isApiAccessible(true);
    }

    @Override
    public List<HistoryChange> fetchData() {
        try {
            // Only the card id is used as a filter. The text argument is empty and the other
            // filters are null, while paging comes from the base fields.
            historyChanges = restCampaignDataApi.findHistoryChangeCard(loyaltyUser, "", page, PAGE_SIZE, null, card.getIdcard(), null, null, null);
            return historyChanges;
        } catch (ServiceLoyaltyException e) {
            log.error("", e);
            // Returning null after the warning makes the base method treat the result as no
            // history.
            UI.getCurrent().access(() -> Notification.show("", "Не удалось выполнить запрос к серверу при поиске истории карты", Notification.Type.WARNING_MESSAGE));
            return null;
        }
    }

    @Override
    public Map<String, String> getNamesField() {
        Map<String, String> namesField = new HashMap<>();
        for (NameFields.CardNames names : NameFields.CardNames.values()) {
            // Each enum constant name is turned from lower_underscore into lowerCamel for the key;
            // for example, a constant ID_CARD becomes the key idCard.
            namesField.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, names.name()), names.getValue());
        }
        return namesField;
    }

    public void open(Card card, HistoryChangeCallback callback) {
        // The card is stored before the update because fetchData reads it.
        open(callback);
        this.card = card;
        updateHistoryChangeTable();
    }
}
