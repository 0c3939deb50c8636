/*
 * Immutable wrapper for a colour code string that HtmlText and HtmlTable write unchanged into
 * HTML. Each factory returns a new instance with a fixed hex code, and the constructor accepts any
 * string without checking its form.
 */
package su.obvaza.loyalty.vaadin.utils.html;

public class RgbColor {

    private final String code;

    public RgbColor(String codeColor) {
        code = codeColor;
    }

    public static RgbColor red() {
        return new RgbColor("#ff0000");
    }

    public static RgbColor green() {
        return new RgbColor("#00ff00");
    }

    public static RgbColor blue() {
        return new RgbColor("#0000ff");
    }

    public static RgbColor darkGreen() {
        return new RgbColor("#006633");
    }

    public static RgbColor lightGray() {
        return new RgbColor("#f2f2f2");
    }

    public static RgbColor black() {
        return new RgbColor("#000000");
    }

    public static RgbColor aquaLight() {
        return new RgbColor("#BCDFFB");
    }

    public static RgbColor aqua() {
        return new RgbColor("#19A5E1");
    }

    public static RgbColor white() {
        return new RgbColor("#ffffff");
    }


    public String getCode() {
        return code;
    }
}
