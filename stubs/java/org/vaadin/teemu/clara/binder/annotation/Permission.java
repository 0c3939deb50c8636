// Stand-in for the project's patched Clara add-on (org.vaadin.teemu.clara), written from this project's callers.
package org.vaadin.teemu.clara.binder.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bound component field whose visibility/editability the user's permission roles decide
 * (read by {@code ActivatePermissionServiceImpl}, keyed by controller class and field name).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Permission {
}
