/*
 * Holds the status text and colour that a status expression produces. It renders them as one
 * coloured HTML line, prefixed with the client-status label and ending in a line break.
 */
package su.obvaza.viewstate.impl.cards.spel;

import su.obvaza.loyalty.vaadin.utils.html.HtmlText;
import su.obvaza.loyalty.vaadin.utils.html.RgbColor;

public class ClientStatus {

    private final String text;
    private final RgbColor color;

    /**
     * Text-only statuses, such as the error statuses built by ClientStatusService, render in
     * black.
     */
    public ClientStatus(String text) {
        this(text, RgbColor.black());
    }

    public ClientStatus(String text, RgbColor color) {
        this.text = text;
        this.color = color;
    }

    public ClientStatus(String text, String colorCode) {
        this.text = text;
        this.color = new RgbColor(colorCode);
    }

    public HtmlText htmlText() {
        return new HtmlText("Статус клиента: " + text + "<br/>")
                .color(color);
    }

}
