/*
 * Moves a card to another account once the user confirms in a dialog. On confirmation it runs
 * bonusDataApi.moveCardToAccount through LongRequestService and passes the boolean outcome to the
 * caller's callback. A static INSTANCE is set after Spring creates the bean, so objects not
 * created by Spring, such as AccountInfoPanel, can reach it.
 */
package su.obvaza.viewstate.impl.cards.card.account;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.vaadin.dialogs.ConfirmDialog;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.exceptions.CommonLoyaltyException;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Service
public class MoveCardToAccountService {

    private static final Logger log = LoggerFactory.getLogger(MoveCardToAccountService.class);

    /**
     * POJO init by spring.
     */
    public static MoveCardToAccountService INSTANCE;

    private final LongRequestService longRequestService;
    private final IBonusDataApi bonusDataApi;

    @PostConstruct
    private void createPojo() {
        INSTANCE = this;
    }

    /**
     * The callback runs only after confirmation. It receives the API result, or false when
     * CommonLoyaltyException is thrown. Declining the dialog calls nothing.
     */
    public void move(String cardNumber, String newAccountNumber, Consumer<Boolean> callBack) {
        final ConfirmDialog dialog = ConfirmDialog.getFactory()
                .create(
                        "Смена счета карты",
                        "Карта " + cardNumber + " будет привязана к счету " + newAccountNumber + ". " +
                                "Все операции со старого счета будут перенесены на новый. Эту операцию нельзя отменить. Вы действительно хотите привязать эту карту к другому счету? ",
                        "Подтвердить",
                        "Отказаться",
                        null
                );

        dialog.show(UI.getCurrent(), (ConfirmDialog.Listener & Serializable) click -> {
            if (click.isConfirmed()) {
                longRequestService.run(UI.getCurrent(), "Смена счета", (currentUI , longOperation) -> {
                    try {
                        final boolean result = bonusDataApi.moveCardToAccount(cardNumber, newAccountNumber);

                        if (!result) {
                            // currentUI.access runs the notification under the UI's session lock.
                            // With AccountInfoPanel as caller, a false result also triggers that
                            // panel's own error message.
                            currentUI.access(() -> Notification.show("Не удалось привязать карту к счету", Notification.Type.ERROR_MESSAGE));
                        }

                        callBack.accept(result);
                    } catch (CommonLoyaltyException ex) {
                        log.error("", ex);
                        callBack.accept(false);
                    }
                });
            }
        }, true);
    }

    public MoveCardToAccountService(
            LongRequestService longRequestService,
            IBonusDataApi bonusDataApi
    ) {
        this.longRequestService = longRequestService;
        this.bonusDataApi = bonusDataApi;
    }
}
