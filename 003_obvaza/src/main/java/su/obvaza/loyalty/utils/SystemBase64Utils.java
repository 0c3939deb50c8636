/*
 * Converts bytes to Base64 text and decodes Base64 bytes back into a String, using the platform
 * default charset; the class cannot be instantiated.
 */
package su.obvaza.loyalty.utils;

import org.apache.tomcat.util.codec.binary.Base64;

public final class SystemBase64Utils {
    public static String encodeSystem(byte[] system) {
        return new String(Base64.encodeBase64(system));
    }

    public static String decodeSystem(byte[] system) {
        return new String(Base64.decodeBase64(system));
    }

    private SystemBase64Utils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
