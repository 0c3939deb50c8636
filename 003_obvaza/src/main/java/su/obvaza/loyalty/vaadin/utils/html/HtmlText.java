/*
 * Fluent builder for one piece of styled text rendered as an HTML string. Setters record bold,
 * italic, size, colour, selectability, line height and an optional link; toString writes a font
 * element with inline style around the escaped text, then wraps it in b, i and a tags in that
 * order, so the link ends up outermost.
 */
package su.obvaza.loyalty.vaadin.utils.html;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class HtmlText {

    private final String text;
    private boolean bold = false;
    private boolean italic = false;
    private boolean userSelect = true;
    private int fontSize = 10;
    private RgbColor fontColor = RgbColor.black();
    private String linkToWebsite = "";
    private String lineHeight = "unset";

    public HtmlText(String text) {
        this.text = text;
    }

    public HtmlText bold() {
        bold = true;
        return this;
    }

    public HtmlText italic() {
        italic = true;
        return this;
    }

    public HtmlText size(int size) {
        fontSize = size;
        return this;
    }

    public HtmlText userSelect(boolean userSelected) {
        userSelect = userSelected;
        return this;
    }

    public HtmlText color(RgbColor color) {
        fontColor = color;
        return this;
    }

    public HtmlText link(String linkToWebsite) {
        this.linkToWebsite = linkToWebsite;
        if (!StringUtils.startsWithIgnoreCase(linkToWebsite, "http://")
                && !StringUtils.startsWithIgnoreCase(linkToWebsite, "https://")) {
            this.linkToWebsite = "http://" + this.linkToWebsite;
        }
        return this;
    }

    public HtmlText lineHeight(int lineHeight) {
        // lineHeight(14) gives "14px"; until it is called the value stays "unset".
        this.lineHeight  = lineHeight + "px";
        return this;
    }

    @Override
    public String toString() {
        // Empty text renders as an empty string, dropping any link or styling.
        if (text.isEmpty()) {
            return "";
        }
        StringBuilder htmlPresentation = new StringBuilder("<font ");
        htmlPresentation.append("color='").append(fontColor.getCode()).append("'; ");
        // Size is written in pixels, so the default gives "size='10px'".
        htmlPresentation.append("size='").append(fontSize).append("px'; ");
        htmlPresentation.append("style='user-select: ").append(userSelect ? "text" : "none").append("; ");
        htmlPresentation.append("line-height: ").append(lineHeight).append("; ");
        htmlPresentation.append("'>");
        htmlPresentation.append(StringEscapeUtils.escapeHtml4(text));
        htmlPresentation.append("</font>");
        if (bold) {
            htmlPresentation.insert(0, "<b>");
            htmlPresentation.append("</b>");
        }
        if (italic) {
            htmlPresentation.insert(0, "<i>");
            htmlPresentation.append("</i>");
        }
        if (StringUtils.isNotEmpty(linkToWebsite)) {
            // The link is HTML-escaped with single quotes also encoded, because the href value is
            // delimited by single quotes.
            htmlPresentation.insert(0, "<a href='" +  escapeAttribute(linkToWebsite) + "'>");
            htmlPresentation.append("</a>");
        }
        return htmlPresentation.toString();
    }

    private static String escapeAttribute(String value) {
        return StringEscapeUtils.escapeHtml4(value).replace("'", "&#39;");
    }
}
