/*
 * Marks a bean field as a VaadinTableManager column, giving its header, initial visibility, width
 * and sort position.
 */
package su.obvaza.loyalty.vaadin.utils.tablehelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface VaadinTableColumn {

    String header();

    boolean visible();

    int width();

    /**
     * Unset order sorts a column after all ordered ones.
     */
    int order() default Integer.MAX_VALUE;
}
