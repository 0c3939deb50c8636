/*
 * Runs a guarded open sequence for a form. open stores the close handler, then asks
 * checkBeforeOpen. On failure it closes through that handler at once; otherwise it calls the
 * subclass's openForm, with the opening flag raised only for that call. Both checks go through the
 * injected CardService.
 */
package su.obvaza.viewstate.impl.cards.card.multi;

import java.io.Serializable;

import su.obvaza.viewstate.impl.cards.card.CardService;

public abstract class AbstractMultiController {

    private final CardService cardService;
    private CloseEventHandler closeEventHandler;
    private boolean opening;

    protected AbstractMultiController(CardService cardService) {
        this.cardService = cardService;
    }

    public void open(CloseEventHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
        if (!checkBeforeOpen()) {
            closeEventHandler.close();
            return;
        }
        opening = true;
        openForm();
        opening = false;
    }

    public boolean checkBeforeOpen() {
        if (!cardService.checkCompatibilityCS()) {
            return false;
        }
        // The boolean result of this call is not used, so only the CS check decides.
        cardService.checkCompatibilityBS(true);
        return true;
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void openForm();

    public CloseEventHandler getCloseEventHandler() {
        return closeEventHandler;
    }

    public boolean isOpening() {
        return opening;
    }

    public interface CloseEventHandler extends Serializable {
        void close();

        void accept();
    }

}
