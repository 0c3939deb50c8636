/*
 * Static helpers for Vaadin form fields: clearing component errors, turning decimal commas into
 * dots, and building range and length error texts of the form "msg. min. max". The private
 * constructor throws, so the class is never instantiated.
 */
package su.obvaza.viewstate.impl.validator.v8;

import com.vaadin.data.Binder;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.TextField;

import org.apache.commons.lang3.StringUtils;

public abstract class ValidationUtil {

    private ValidationUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static void clearError(final Binder<?> binder) {
        // A null binder does nothing, and bound fields that are not an AbstractComponent are
        // skipped because setComponentError is called only through that type.
        if (binder != null) {
            binder.getFields()
                    .filter(f -> f instanceof AbstractComponent)
                    .forEach(f -> ((AbstractComponent) f).setComponentError(null));
        }
    }

    public static void clearErrorsFiled(final TextField... fields) {
        clearErrorsFiled(true, fields);
    }

    public static void clearErrorsFiled(final boolean clear, final TextField... fields) {
        for (final TextField f : fields) {
            // Only values made of whitespace count here. A field holding "  " loses its error,
            // while one holding "12" or null keeps it. When clear is false the text stays and only
            // the error is removed.
            if (f.getValue() != null && f.getValue().trim().isEmpty()) {
                if (clear) {
                    f.clear();
                }
                f.setComponentError(null);
            }
        }
    }

    public static void replaceCommaToDot(final TextField textField, final String value) {
        if (value != null) {
            // Every comma becomes a dot, so "3,14" becomes "3.14". A null value leaves the field
            // untouched.
            textField.setValue(value.replaceAll(",", "."));
        }
    }

    public static void replaceCommaToDot(final TextField textField) {
        final String notification = textField.getValue();
        replaceCommaToDot(textField, notification);
    }

    public static String getRangeErrorMessage(final String msg, final Object minValue, final Object maxValue) {
        final StringBuilder builder = new StringBuilder();
        // An empty or null msg adds no prefix, so ("", 0, 10) yields only the two sentences with
        // the bounds.
        builder.append(StringUtils.isNotEmpty(msg) ? msg + ". " : "");
        builder.append("Мин. значение: ").append(minValue).append(". ");
        builder.append("Макс. значение: ").append(maxValue);
        return builder.toString();
    }

    public static String getLengthErrorMessage(final String msg, final Integer minLength, final Integer maxLength) {
        final StringBuilder builder = new StringBuilder();
        builder.append(StringUtils.isNotEmpty(msg) ? msg + ". " : "");
        builder.append("Мин. длина строки: ").append(minLength).append(". ");
        builder.append("Макс. длина строки: ").append(maxLength);
        return builder.toString();
    }

}
