/*
 * Static helpers that join a collection of strings into one delimited text, can wrap each item and
 * shorten the result, and can split such text back into parts. Every joining overload first passes
 * its input through getArr, which drops null and empty entries and trims the rest. The split
 * methods throw ClientException on empty input or on badly wrapped parts.
 */
package su.obvaza.loyalty.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.exceptions.ClientException;

public class StringTools {
    /**
     * The delimiter defaults to a comma, so [" a", null, "b "] gives "a,b".
     */
    public static String getString(Collection<String> strings) {
        return getString(strings, ",");
    }

    public static String getString(Collection<String> strings, String delimiter) {
        return StringUtils.join(getArr(strings), delimiter);
    }

    public static String getString(Collection<String> strings, String delimiter, String wrapper) {
        return getString(strings, delimiter, wrapper, wrapper);
    }

    /**
     * Returns an empty string when no non-empty entries remain. Otherwise each item gets the
     * prefix and suffix before joining: [a, b] with ",", "'" and "'" gives 'a','b'.
     */
    public static String getString(Collection<String> strings, String delimiter, String prefix, String suffix) {
        String result = "";
        Collection<String> arr = getArr(strings);
        if (!arr.isEmpty()) {
            List<String> arr2 = new ArrayList<>();
            for (String s : arr) {
                arr2.add(prefix + s + suffix);
            }
            result = StringUtils.join(arr2, delimiter);
        }
        return result;
    }

    /**
     * Joins first, then abbreviates. "a,b,c,d,e" with a limit of 6 becomes "a,b..." because three
     * characters go to the ellipsis; text already within the limit comes back unchanged.
     */
    public static String getLimitString(Collection<String> strings, String delimiter, Integer symbolCount) {
        StringBuilder sb = new StringBuilder();
        String str = getString(strings, delimiter);
        sb.append(StringUtils.abbreviate(str, symbolCount));
        return sb.toString();
    }

    public static String getLimitString(Collection<String> strings, String delimiter, String wrapper, Integer symbolCount) {
        StringBuilder sb = new StringBuilder();
        String str = getString(strings, delimiter, wrapper);
        sb.append(StringUtils.abbreviate(str, symbolCount));
        return sb.toString();
    }

    /**
     * String.split reads the delimiter as a regular expression. When a wrapper is given, one
     * character is stripped from each end of every wrapped part. With ignoreWrapperErrors set, an
     * unwrapped part is kept as it is and the check for a wrapper inside a part is skipped, so
     * neither case raises ClientException.
     */
    public static List<String> splitString(final String input, final String delimiter, final String wrapper, Boolean ignoreWrapperErrors) throws ClientException {
        if (input == null || input.isEmpty()) throw new ClientException("Input string is empty or null");
        List<String> strings = Arrays.asList(input.split(delimiter));
        int i = 0;
        if (!StringUtils.isEmpty(wrapper)) {
            for (String string : strings) {
                if (string.startsWith(wrapper) && string.endsWith(wrapper)) {
                    string = string.substring(1, string.length() - 1);
                } else {
                    if (!ignoreWrapperErrors)
                        throw new ClientException("String part " + string + " is not wrapped by a special symbol: " + wrapper + " .");
                }
                if (string.contains(wrapper) && !ignoreWrapperErrors)
                    throw new ClientException("String part contains " + wrapper);
                // Writing back by index works because the list from Arrays.asList allows set,
                // though not add or remove.
                strings.set(i, string);
                i++;
            }
        }
        return strings;
    }

    /**
     * Every part must start and end with the wrapper, otherwise ClientException is thrown; this
     * overload does not check for a wrapper inside a part.
     */
    public static List<String> splitString(final String input, final String delimiter, final String wrapper) throws ClientException {
        if (input == null || input.isEmpty()) throw new ClientException("Input string is empty or null");
        List<String> strings = Arrays.asList(input.split(delimiter));
        int i = 0;
        if (!StringUtils.isEmpty(wrapper)) {
            for (String string : strings) {
                if (string.startsWith(wrapper) && string.endsWith(wrapper)) {
                    string = string.substring(1, string.length() - 1);
                } else {
                    throw new ClientException("String part " + string + " is not wrapped by a special symbol: " + wrapper + " .");
                }
                strings.set(i, string);
                i++;
            }
        }
        return strings;
    }

    public static String getLimitString(String string, Integer symbolCount) {
        return StringUtils.abbreviate(string, symbolCount);
    }

    /**
     * Whitespace-only entries pass the emptiness check and stay in the result as empty strings
     * after trimming.
     */
    private static Collection<String> getArr(Collection<String> strings) {
        List<String> result = new ArrayList<>();
        if (strings != null && !strings.isEmpty()) {
            for (String string : strings) {
                if (!StringUtils.isEmpty(string)) {
                    result.add(string.trim());
                }
            }
        }
        return result;
    }
}
