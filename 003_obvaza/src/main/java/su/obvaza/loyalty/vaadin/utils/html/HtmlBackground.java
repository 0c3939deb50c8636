/*
 * Fluent holder for a normal and a mouse-over background colour, both white by default, which
 * HtmlTable writes into its onmouseout and onmouseover handlers.
 */
package su.obvaza.loyalty.vaadin.utils.html;

public class HtmlBackground {

    private RgbColor color = RgbColor.white();
    private RgbColor mouseOverColor = RgbColor.white();

    public HtmlBackground color(RgbColor color) {
        this.color = color;
        return this;
    }

    public HtmlBackground mouseOverColor(RgbColor color) {
        this.mouseOverColor = color;
        return this;
    }

    public RgbColor getColor() {
        return color;
    }

    public RgbColor getMouseOverColor() {
        return mouseOverColor;
    }
}
