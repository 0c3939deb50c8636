/*
 * Turns editor HTML into plain check text: Jsoup parses the fragment, its body is walked
 * recursively, text nodes are appended with non-breaking spaces made plain, and br or block
 * elements produce line breaks. Trailing newlines are cut at the end; null input returns null.
 */
package su.obvaza.loyalty.api.models.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Перевод текста из HTML-редактора в текст для печати на кассе:
 * теги убираются, переносы строк (br) и блоки (абзацы, строки таблиц, элементы списков) дают новые строки.
 */
public final class HTMLTranslator {

    private HTMLTranslator() {
    }

    public static String translateCashText(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        appendChildren(Jsoup.parseBodyFragment(html).body(), text);
        // Closing blocks leave trailing newlines; for example "<p>A</p><p>B</p>" builds "A\nB\n"
        // and returns "A\nB".
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        return text.substring(0, end);
    }

    private static void appendChildren(Node node, StringBuilder text) {
        for (Node child : node.childNodes()) {
            if (child instanceof TextNode) {
                // Nodes that are neither text nor elements, such as HTML comments, add nothing.
                text.append(((TextNode) child).text().replace('\u00a0', ' '));
            } else if (child instanceof Element) {
                Element element = (Element) child;
                if ("br".equals(element.tagName())) {
                    text.append('\n');
                    continue;
                }
                boolean block = element.isBlock();
                if (block) {
                    newLine(text);
                }
                appendChildren(element, text);
                if (block) {
                    newLine(text);
                }
            }
        }
    }

    /**
     * Adds a break only when text is non-empty and not already at a line start, so blocks never
     * yield blank lines; br appends unconditionally, so consecutive br tags do.
     */
    private static void newLine(StringBuilder text) {
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }
}
