/*
 * Shortens an over-long string in the middle and shows the full string as a tooltip. The shortened
 * string is rendered by HtmlText, and toString wraps that result with FontAwesomeUtil.wrapTooltip
 * only when shortening happened.
 */
package su.obvaza.loyalty.vaadin.utils.html;

import org.apache.commons.lang3.StringUtils;

public class HtmlFixedText extends HtmlText {

    private final String tooltip;

    public HtmlFixedText(String text, int maxLength) {
        super(fixStringLenght(text, maxLength));
        // Text exactly maxLength long stays whole and gets no tooltip.
        if (text.length() > maxLength) {
            tooltip = text;
        } else {
            tooltip = "";
        }

    }
    @Override
    public String toString() {
        String  html = super.toString();
        if (StringUtils.isNotEmpty(tooltip)) {
            html = FontAwesomeUtil.wrapTooltip(html, tooltip);
        }
        return html;
    }

    // Long text keeps its head and last four characters, joined by an ellipsis.
    private static String fixStringLenght(String text, int maxLength) {
        // With the minimum limit of 12 the head is five characters, so "abcdefghijklmnopqrst"
        // becomes "abcde...qrst".
        if (maxLength < 12) {
            throw new IllegalArgumentException("Max length is very small");
        }
        String fixedText;
        int lengthPart1 = maxLength - (3 + 4);
        int lengthPart2 = 4;
        int textCurrentLength = text.length();
        if (textCurrentLength > maxLength) {
            StringBuilder builder = new StringBuilder();
            builder.append(text.subSequence(0, lengthPart1));
            builder.append("...");
            builder.append(text.substring(textCurrentLength -  lengthPart2, textCurrentLength));
            fixedText = builder.toString();
        } else {
            fixedText = text;
        }
        return fixedText;
    }
}
