/*
 * Static validators for the connection forms, in Vaadin's (value, context) validator shape, so
 * they can be passed as method references to a binding's withValidator. Each returns ok or an
 * error carrying a Russian message, covering non-blank text, port range, host name or IPv4
 * address, and context-path format.
 */
package su.obvaza.viewstate.impl.connections;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;

import java.net.IDN;
import java.net.Inet4Address;

import org.apache.commons.lang3.StringUtils;

public final class ValidateConnectionUtils {
    /**
     * Accepts 1 to 65534 with optional leading zeros: "0080" matches as 80. "0", "65535" and
     * "70000" fail because no branch covers them.
     */
    private static final String REGEX_PORT = "^0*([1-9]\\d{0,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-4])$";
    /**
     * A leading slash, then segments of allowed characters, each optionally ending in a slash.
     * "/", "/api" and "/api/v1/" match. "api" and "/api//v1" fail, since a segment needs at least
     * one character before its slash.
     */
    private static final String REGEX_CONTEXT_PATH = "^/([a-zA-Z0-9\\-._~!$&'()*+,;=:@]+/?)*$";
    /**
     * Same character set, but every segment must end in a slash. "/" and "/api/v1/" match, while
     * "/api/v1" fails.
     */
    private static final String REGEX_CONTEXT_PATH_END_SLASH = "^/([a-zA-Z0-9\\-._~!$&'()*+,;=:@]+/)*$";
    private static final String PORT_RANGE_ERROR_MESSAGE = "Значение порта должно быть целым со значением от 1 до 65534";
    private static final String HOST_ERROR_MESSAGE = "Некорректное значение. Введите имя хоста или ip-адрес";
    private static final String CONTEXT_PATH_MESSAGE = "Контекстный путь должен начинаться на слеш. Может содержать цифры, латинские буквы, спец символы";
    private static final String CONTEXT_PATH_END_SLASH_MESSAGE = "Контекстный путь должен начинаться и заканчиваться на слеш. Может содержать цифры, латинские буквы, спец символы";

    public static ValidationResult emptyStringValidator(String value, ValueContext context) {
        return StringUtils.isNotBlank(value)
                ? ValidationResult.ok()
                : ValidationResult.error("Значение не может быть пустым");
    }

    public static ValidationResult portValidator(String value, ValueContext context) {
        return value.matches(REGEX_PORT)
                ? ValidationResult.ok()
                : ValidationResult.error(PORT_RANGE_ERROR_MESSAGE);
    }

    /**
     * The value passes as a name when IDN.toASCII accepts it and Guava reports a valid domain
     * name. Otherwise it must parse as an address that is an Inet4Address, so an IPv6 literal such
     * as "::1" is rejected.
     */
    public static ValidationResult hostValidator(String value, ValueContext context) {
        boolean isValidHost;
        try {
            IDN.toASCII(value);
            isValidHost = true;
        } catch (IllegalArgumentException e) {
            isValidHost = false;
        }

        return (isValidHost && InternetDomainName.isValid(value))
                || (InetAddresses.isInetAddress(value) && InetAddresses.forString(value) instanceof Inet4Address)
                ? ValidationResult.ok()
                : ValidationResult.error(HOST_ERROR_MESSAGE);
    }

    /**
     * Rejects null, empty and whitespace-only text, the same condition as emptyStringValidator but
     * with a different message.
     */
    public static ValidationResult whiteSpaceValidator(String value, ValueContext context) {
        return StringUtils.isBlank(value)
                ? ValidationResult.error("Заполните поле")
                : ValidationResult.ok();
    }

    public static ValidationResult contextPathValidator(String value, ValueContext context) {
        return value.matches(REGEX_CONTEXT_PATH)
                ? ValidationResult.ok()
                : ValidationResult.error(CONTEXT_PATH_MESSAGE);
    }

    public static ValidationResult contextPathEndSlashValidator(String value, ValueContext context) {
        return value.matches(REGEX_CONTEXT_PATH_END_SLASH)
                ? ValidationResult.ok()
                : ValidationResult.error(CONTEXT_PATH_END_SLASH_MESSAGE);
    }

    /**
     * Throwing here also blocks instantiation through reflection, not only through ordinary calls.
     */
    private ValidateConnectionUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
