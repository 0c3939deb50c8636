// Stand-in for the Clara add-on (org.vaadin.teemu.clara), written from this project's callers.
package org.vaadin.teemu.clara.binder;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.vaadin.teemu.clara.ClaraException;
import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.vaadin.teemu.clara.binder.annotation.UiHandler;

/**
 * Binds a controller to the components of an inflated template: {@code @UiField} fields get the component with
 * the field's id, {@code @UiHandler} methods become listeners of the component with the handler's id. Fields and
 * methods declared in superclasses are bound too. A missing id or a component of the wrong type is an error.
 */
public class Binder {

    private final Object controller;

    public Binder(Object controller) {
        this.controller = controller;
    }

    public void bind(Map<String, Component> componentsById) {
        Set<String> boundHandlers = new HashSet<>();
        for (Class<?> type = controller.getClass(); type != null && type != Object.class;
             type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                UiField uiField = field.getAnnotation(UiField.class);
                if (uiField != null) {
                    bindField(field, uiField.value().isEmpty() ? field.getName() : uiField.value(), componentsById);
                }
            }
            for (Method method : type.getDeclaredMethods()) {
                UiHandler uiHandler = method.getAnnotation(UiHandler.class);
                // an overridden handler is bound once (the call dispatches to the override)
                if (uiHandler != null
                        && boundHandlers.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    bindHandler(method, uiHandler.value(), componentsById);
                }
            }
        }
    }

    private void bindField(Field field, String id, Map<String, Component> componentsById) {
        String member = "@UiField " + field.getDeclaringClass().getName() + "." + field.getName();
        Component component = componentsById.get(id);
        if (component == null) {
            throw new ClaraException("No component with id '" + id + "' in the template for " + member
                    + " (controller " + controller.getClass().getName() + ")");
        }
        if (!field.getType().isInstance(component)) {
            throw new ClaraException("Component with id '" + id + "' is a " + component.getClass().getName()
                    + ", but " + member + " is a " + field.getType().getName() + " (controller "
                    + controller.getClass().getName() + ")");
        }
        try {
            field.setAccessible(true);
            field.set(controller, component);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ClaraException("Cannot set " + member + " to component '" + id + "': " + e, e);
        }
    }

    private void bindHandler(Method method, String id, Map<String, Component> componentsById) {
        String member = "@UiHandler " + method.getDeclaringClass().getName() + "." + method.getName();
        Component component = componentsById.get(id);
        if (component == null) {
            throw new ClaraException("No component with id '" + id + "' in the template for " + member
                    + " (controller " + controller.getClass().getName() + ")");
        }
        Class<?>[] parameters = method.getParameterTypes();
        if (parameters.length != 1) {
            throw new ClaraException(member + " must take exactly one event argument");
        }
        method.setAccessible(true);
        if (parameters[0] == Button.ClickEvent.class) {
            if (!(component instanceof Button)) {
                throw new ClaraException(member + " takes Button.ClickEvent, but component '" + id + "' is a "
                        + component.getClass().getName());
            }
            ((Button) component).addClickListener(event -> invoke(method, member, event));
        } else {
            // Only handlers that take Button.ClickEvent are bound in this stub, and any other
            // event type is an error here, while Clara also binds handlers for other component
            // events.
            throw new ClaraException(member + ": unsupported event type " + parameters[0].getName()
                    + " (supported: com.vaadin.ui.Button.ClickEvent)");
        }
    }

    private void invoke(Method method, String member, Object event) {
        try {
            method.invoke(controller, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new ClaraException(member + " failed: " + e.getCause(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new ClaraException(member + " is not accessible", e);
        }
    }
}
