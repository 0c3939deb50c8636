/*
 * Clears the error indicator on every field of a Vaadin Binder; a null binder is ignored, and
 * fields that are not AbstractComponent are skipped because only those expose setComponentError.
 */
package su.obvaza.loyalty.vaadin.utils;

import com.vaadin.data.Binder;
import com.vaadin.ui.AbstractComponent;

public abstract class BindingUtil {

    public static void clearError(Binder<?> binder) {
        if (binder != null) {
            binder.getFields()
                    .filter(hasValue -> hasValue instanceof AbstractComponent)
                    .forEach(hasValue -> ((AbstractComponent) hasValue).setComponentError(null));
        }
    }

}
