/*
 * Maps a file name to a content type by its extension, using a fixed table that is filled once
 * when the class loads; anything not in the table falls back to the generic binary type.
 */
package su.obvaza.loyalty.plugins;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Mime types of the resources that plugins serve from their jars
 */
public final class MimeTypeConstants {

    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Written only in the static block below and only read afterwards, so concurrent lookups need
     * no locking.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("xml", "application/xml");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("ttf", "font/ttf");
        MIME_TYPES.put("eot", "application/vnd.ms-fontobject");
    }

    private MimeTypeConstants() {
    }

    /**
     * @param fileName file name with extension
     * @return mime type for the file's extension, {@link #DEFAULT_MIME_TYPE} for an unknown one
     */
    public static String getMimeTypeByExtensionFile(String fileName) {
        // The extension is the text after the last dot, lower-cased with the root locale so the
        // result does not depend on the JVM's language. For example, "Logo.PNG" gives "png" and
        // image/png, while a name without a dot gives an empty extension and the default type.
        String extension = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT);
        return MIME_TYPES.getOrDefault(extension, DEFAULT_MIME_TYPE);
    }
}
