package su.obvaza.loyalty.boot.webapp;

import com.vaadin.spring.annotation.SpringComponent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.vaadin.teemu.clara.inflater.parser.AttributeParser;

/**
 * In case need auto inject in spring controller constructor in fly mode {@link org.vaadin.teemu.clara.Clara}
 *
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@SpringComponent
public @interface ClaraWired {
    String[] templates() default {};

    Class<? extends AttributeParser>[] attributeParsers() default {};
}
