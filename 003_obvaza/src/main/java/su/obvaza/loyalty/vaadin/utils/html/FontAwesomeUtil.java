package su.obvaza.loyalty.vaadin.utils.html;

import com.vaadin.server.FontAwesome;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class FontAwesomeUtil {

    private FontAwesomeUtil() {
    }


    /**
     * Get fontawesome icon as html element with default color.
     * @param icon font awesome icon
     * @param size set font size in px
     * @return html element
     */
    public static String getHtmlIcon(FontAwesome icon, int size) {
        return getHtmlIcon(icon, RgbColor.black(), size);
    }

    /**
     * Get fontawesome icon as html element with given color and font size.
     * @param icon font awesome icon
     * @param color set font color
     * @param size set font size in px
     * @return html element
     */
    public static String getHtmlIcon(FontAwesome icon, RgbColor color, int size) {
        String htmlIcon = icon.getHtml();
        if (color != null) {
            htmlIcon = htmlIcon.replace("style=\"", "style=\"color: " + color.getCode() + "; ");
        }
        htmlIcon = htmlIcon.replace("style=\"", "style=\"font-size: " + size + "px; ");
        return htmlIcon;
    }

    /**
     * Show tooltip by hover html element.
     * @param html source html element
     * @param tooltip text witch will be displayed
     * @return html element wrapped in <span>
     */
    public static String wrapTooltip(String html, String tooltip) {
        String wrappedHtml;
        if (StringUtils.isNotEmpty(tooltip)) {
            wrappedHtml = "<span title='" + escapeAttribute(tooltip) + "'>" + html +  "</span>";
        } else {
            wrappedHtml = html;
        }
        return wrappedHtml;
    }

    private static String escapeAttribute(String value) {
        return StringEscapeUtils.escapeHtml4(value).replace("'", "&#39;");
    }
}
