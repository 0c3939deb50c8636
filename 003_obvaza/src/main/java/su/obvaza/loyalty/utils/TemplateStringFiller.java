/*
 * Replaces ${name} placeholders in a template with input values, formatting each value by the type
 * of its matching TemplateVariable. fill and fillCondition share one pipeline and differ only in
 * escaping: fill uses escapeForMapper and fillCondition uses escapeForPython. fillTechParam
 * inserts values as given. Scalar types become a single-quoted literal prefixed with u, list types
 * become a comma-separated run of such literals, and text types are escaped but not quoted.
 */
package su.obvaza.loyalty.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.template.TemplateVariable;

public abstract class TemplateStringFiller {

    /**
     * The separator used both to split list-type inputs and to rejoin the formatted parts.
     */
    private static final String DELIMITER = ",";
    /**
     * The quote placed around each scalar value or list item; it is stripped first if the input
     * already carries it.
     */
    private static final String WRAPPER = "'";

    /**
     * Each key in inputs is looked up in variables to find its type, so every input needs a
     * matching variable. Each key replaces all occurrences of its placeholder, and keys are
     * handled in the map's iteration order.
     */
    public static String fill(String string, Map<String, String> inputs, Map<String, TemplateVariable> variables) {
        String result = string;
        for (Map.Entry<String, String> entry : inputs.entrySet()) {
            String wrappedKey = "${" + entry.getKey() + "}";
            String replacement = entry.getValue();
            String delimiter;
            List<String> parts;
            List<String> list = new ArrayList<>();
            switch (variables.get(entry.getKey()).getType()) {
                case TEXT:
                case MULTI_TEXT:
                    replacement = escapeForMapper(replacement);
                    break;
                case DATE:
                case STRING:
                case CODE:
                case BARCODE:
                case CARD:
                    // Unwrapping before wrapping stops an already quoted value from getting a
                    // second pair of quotes: both abc and 'abc' end up as u'abc'.
                    replacement = unwrap(replacement, WRAPPER);
                    replacement = escapeForMapper(replacement);
                    replacement = StringUtils.wrap(replacement, WRAPPER);
                    replacement = addUnicodeSymbol(replacement);
                    break;
                case CODES:
                case BARCODES:
                case CARDS:
                case PRODUCT_GROUPS:
                    // The first part gets no leading separator and each later part gets a comma,
                    // so build only has to concatenate.
                    delimiter = "";
                    parts = split(replacement, DELIMITER);
                    for (String s : parts) {
                        s = unwrap(s, WRAPPER);
                        s = escapeForMapper(s);
                        s = StringUtils.wrap(s, WRAPPER);
                        s = addUnicodeSymbol(s);
                        list.add(delimiter + s);
                        delimiter = DELIMITER;
                    }
                    replacement = build(list);
                    break;
                case MULTI_STRING:
                case PRODUCT_OPTIONS:
                    delimiter = "";
                    parts = split(replacement, DELIMITER);
                    for (String s : parts) {
                        s = unwrap(s, WRAPPER);
                        s = escapeForMapper(s);
                        s = StringUtils.wrap(s, WRAPPER);
                        s = addUnicodeSymbol(s);
                        list.add(delimiter + s);
                        delimiter = DELIMITER;
                    }
                    replacement = build(list);
                    break;
            }
            result = StringUtils.replace(result, wrappedKey, replacement);
        }
        return result;
    }

    public static String fillCondition(String string, Map<String, String> inputs, Map<String, TemplateVariable> variables) {
        String result = string;
        for (Map.Entry<String, String> entry : inputs.entrySet()) {
            String wrappedKey = "${" + entry.getKey() + "}";
            String replacement = entry.getValue();
            String delimiter;
            List<String> parts;
            List<String> list = new ArrayList<>();
            switch (variables.get(entry.getKey()).getType()) {
                case TEXT:
                case MULTI_TEXT:
                    replacement = escapeForPython(replacement);
                    break;
                case DATE:
                case STRING:
                case CODE:
                case BARCODE:
                case CARD:
                    replacement = unwrap(replacement, WRAPPER);
                    replacement = escapeForPython(replacement);
                    replacement = StringUtils.wrap(replacement, WRAPPER);
                    replacement = addUnicodeSymbol(replacement);
                    break;
                // Example: the input a,b'c splits into a and b'c, which become u'a' and u'b\'c',
                // giving u'a',u'b\'c'.
                case CODES:
                case BARCODES:
                case CARDS:
                case PRODUCT_GROUPS:
                    delimiter = "";
                    parts = split(replacement, DELIMITER);
                    for (String s : parts) {
                        s = unwrap(s, WRAPPER);
                        s = escapeForPython(s);
                        s = StringUtils.wrap(s, WRAPPER);
                        s = addUnicodeSymbol(s);
                        list.add(delimiter + s);
                        delimiter = DELIMITER;
                    }
                    replacement = build(list);
                    break;
                case MULTI_STRING:
                case PRODUCT_OPTIONS:
                    delimiter = "";
                    parts = split(replacement, DELIMITER);
                    for (String s : parts) {
                        s = unwrap(s, WRAPPER);
                        s = escapeForPython(s);
                        s = StringUtils.wrap(s, WRAPPER);
                        s = addUnicodeSymbol(s);
                        list.add(delimiter + s);
                        delimiter = DELIMITER;
                    }
                    replacement = build(list);
                    break;
            }
            result = StringUtils.replace(result, wrappedKey, replacement);
        }
        return result;
    }

    /**
     * Plain substitution with no type lookup and no escaping, so values go in exactly as supplied.
     */
    public static String fillTechParam(String string, Map<String, String> inputs) {
        String result = string;
        for (Map.Entry<String, String> entry : inputs.entrySet()) {
            String wrappedKey = "${" + entry.getKey() + "}";
            String replacement = entry.getValue();
            result = StringUtils.replace(result, wrappedKey, replacement);
        }
        return result;
    }

    /**
     * Doubles each backslash and puts a backslash before each single quote: a\b becomes a\\b and
     * it's becomes it\'s. Backslashes are handled first so that the backslashes added before
     * quotes are not doubled again.
     */
    static String escapeForPython(String string) {
        String escapedString = StringUtils.replaceAll(string, "\\\\", "\\\\$0");
        escapedString = StringUtils.replaceAll(escapedString, "\'", "\\\\$0");
        return escapedString;
    }

    /**
     * Escapes more deeply than escapeForPython. One backslash becomes four, a single quote gets
     * two backslashes before it, and a double quote gets one, so it's becomes it\\'s. The same
     * backslash-first order keeps the added escapes from being escaped again.
     */
    static String escapeForMapper(String string) {
        String escapedString = StringUtils.replaceAll(string, "\\\\", "\\\\\\\\\\\\$0");
        escapedString = StringUtils.replaceAll(escapedString, "\'", "\\\\\\\\$0");
        escapedString = StringUtils.replaceAll(escapedString, "\"", "\\\\$0");
        return escapedString;
    }

    /**
     * Strips exactly one character from each end when both ends match the wrapper; any other
     * string passes through unchanged.
     */
    private static String unwrap(String string, String wrapper) {
        if (string.startsWith(wrapper) && string.endsWith(wrapper)) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    /**
     * String.split reads the delimiter as a regular expression and drops trailing empty parts, so
     * "a,b," yields a and b.
     */
    private static List<String> split(String string, String delimiter) {
        return Arrays.asList(string.split(delimiter));
    }

    private static String build(List<String> strings) {
        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Puts the u outside the quotes, turning 'abc' into u'abc'.
     */
    private static String addUnicodeSymbol(String string) {
        return "u" + string;
    }
}
