/*
 * Adds a dot-flashing div and line break after the rendered text, even when empty.
 */
package su.obvaza.loyalty.vaadin.utils.html;

public class MultiDotHtmlText extends HtmlText {

    public MultiDotHtmlText(String text) {
        super(text);
    }

    @Override
    public String toString() {
        return super.toString() + "<div class=dot-flashing></div><br/>";
    }
}
