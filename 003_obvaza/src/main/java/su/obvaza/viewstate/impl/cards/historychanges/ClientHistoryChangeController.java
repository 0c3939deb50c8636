/*
 * Session-scoped client version of the history table. It loads one page of history for a single
 * client by client id and takes the diff-view labels from NameFields.ClientNames. open(Client,
 * callback) sets the title and callback, stores the client and then fetches; a request failure
 * shows a warning without logging.
 */
package su.obvaza.viewstate.impl.cards.historychanges;

import com.google.common.base.CaseFormat;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.HistoryChange;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class ClientHistoryChangeController extends AbstractHistoryChangeController {

    private static String titleLbl = "История изменений клиента";

    /**
     * Set by open(Client, ...). fetchData dereferences it, so it must be set before any update.
     */
    private Client client;

    @Autowired
    @Lazy
    private ClientApiChecker clientApiChecker;

    @Override
    public String getTitleLbl() {
        return titleLbl;
    }

    @Override
    public Boolean isApiAccessible() {
        return clientApiChecker.isApiAccessible(true);
    }

    @Override
    public List<HistoryChange> fetchData() {
        try {
            // Only the client id is used as a filter, with an empty text argument and null for the
            // other filters, and paging comes from the base page and PAGE_SIZE.
            historyChanges = restCampaignDataApi.findHistoryChangeClient(loyaltyUser, "", page, PAGE_SIZE, null, client.getIdclient(), null, null, null);
            return historyChanges;
        } catch (ServiceLoyaltyException e) {
            // The null return after the warning makes the base method treat the result as no
            // history.
            UI.getCurrent().access(() -> Notification.show("", "Не удалось выполнить запрос к серверу при поиске истории карты", Notification.Type.WARNING_MESSAGE));
            return null;
        }
    }

    @Override
    public Map<String, String> getNamesField() {
        Map<String, String> namesField = new HashMap<>();
        for (NameFields.ClientNames names : NameFields.ClientNames.values()) {
            // Enum constant names in lower_underscore become lowerCamel keys, and each value is
            // the constant's display label.
            namesField.put(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, names.name()), names.getValue());
        }
        return namesField;
    }

    public void open(Client client, HistoryChangeCallback callback) {
        // The client is stored after the title and callback and before the update, because
        // fetchData reads it.
        open(callback);
        this.client = client;
        updateHistoryChangeTable();
    }
}
