/*
 * Fluent border settings that style() renders as an inline CSS fragment for HtmlTable's style
 * attribute.
 */
package su.obvaza.loyalty.vaadin.utils.html;

public class HtmlBorder {

    private float opacity = 1.0f;
    private float width = 1.0f;
    private float radius = 0;

    public HtmlBorder setOpacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    public HtmlBorder setWidth(float width) {
        this.width = width;
        return this;
    }

    public HtmlBorder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Floats print with a decimal point, so the defaults give
     * "opacity:1.0;border-radius:0.0px;border:1.0px solid;".
     */
    public String style() {
        StringBuilder style = new StringBuilder();
        style.append("opacity:").append(opacity).append(";");
        style.append("border-radius:").append(radius).append("px;");
        style.append("border:").append(width).append("px solid;");
        return style.toString();
    }

}
