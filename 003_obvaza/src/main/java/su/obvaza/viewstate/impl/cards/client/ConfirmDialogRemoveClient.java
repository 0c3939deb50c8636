/*
 * Shows a modal window asking whether to delete a client and unlink the listed cards. Clara binds
 * the template's window, buttons, caption and grid to the fields. claraReadyPhase then sets up the
 * grid's list and the button and Escape handlers once. showWindow relies on that setup: it fills
 * the caption and card list and opens the window, and it hands confirmation to the listener it was
 * given.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

@Component
@Scope("request")
@ClaraWired(templates = "confirm-dialog-remove-client.xml")
public class ConfirmDialogRemoveClient implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(ConfirmDialogRemoveClient.class);

    /**
     * The provider wraps cardList, so showWindow changes that list's contents in place instead of
     * replacing it.
     */
    private ListDataProvider<VOCard> dataProvider;
    private List<VOCard> cardList;

    @UiField
    private Window confirmWindow;

    @UiField
    private Button cancelButton;

    @UiField
    private Button okButton;

    @UiField
    private Label captionClient;

    @UiField
    private Grid<VOCard> cards;

    private AbstractClientTableController.RemoveClientWithCardsOk confirmListener;

    public interface CloseWindowHandler {
        void close();
    }

    public void showWindow(VOClient voClient, List<VOCard> cards,
            AbstractClientTableController.RemoveClientWithCardsOk confirmListener) {
        // With no client selected, only a warning is shown: the window stays closed and the
        // previous listener is kept.
        if (voClient == null) {
            Notification.show("Клиент не выбран в списке.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        this.confirmListener = confirmListener;

        StringBuilder builder = new StringBuilder();
        // The name is HTML-escaped so it cannot add markup inside the bold tags around it.
        builder.append("Вы действительно хотите удалить клиента <b>")
                .append(StringEscapeUtils.escapeHtml4(voClient.getName()))
                .append("</b> и отвязать от него следующие карты?");
        captionClient.setValue(builder.toString());

        // OK only calls apply and never closes the window itself, so this handler is the
        // listener's way to close it.
        confirmListener.setCloseWindowHandler(() -> confirmWindow.close());

        // Because the provider holds cardList itself, refilling that same list and calling
        // refreshAll is what makes the grid show the new cards.
        cardList.clear();
        cardList.addAll(cards);
        dataProvider.refreshAll();
        UI.getCurrent().addWindow(confirmWindow);
    }

    @Override
    public void claraReadyPhase() {
        cardList = new ArrayList<>();
        dataProvider = DataProvider.ofCollection(cardList);

        cards.addColumn(VOCard::getNumber).setCaption("Номер карты");
        cards.setDataProvider(dataProvider);

        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> confirmWindow.close());
        // Escape goes through cancelButton.click, so it closes the window through the same
        // listener as Cancel.
        confirmWindow.addShortcutListener(new ShortcutListener("Shortcut Name", ShortcutAction.KeyCode.ESCAPE, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                log.debug("Click to cancel button");
                cancelButton.click();
            }
        });

        okButton.addClickListener((Button.ClickListener & Serializable) clickEvent ->  {
            log.debug("Click to confirm button");
            confirmListener.apply();
        });
    }
}
