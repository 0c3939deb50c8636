/*
 * Shared status returned when no status expression is configured. Its htmlText renders empty, so
 * the text given to the parent is never shown.
 */
package su.obvaza.viewstate.impl.cards.spel;

import su.obvaza.loyalty.vaadin.utils.html.HtmlText;

public class NullClientStatus extends ClientStatus {

    private static NullClientStatus instance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static ClientStatus getInstance() {
        if (instance == null) {
            instance = new NullClientStatus();
        }
        return instance;
    }

    private NullClientStatus() {
        super("Этого статуса не существует");
    }

    @Override
    public HtmlText htmlText() {
        return new HtmlText("");
    }

}
