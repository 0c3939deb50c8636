/*
 * A reusable modal window. setDescription fills the text area, setCallback sets the consumer, and
 * show opens the window. Save passes the current text to the callback, if one is set, and then
 * closes; Cancel only closes. The callback is read at click time, so one set after show still
 * applies.
 */
package su.obvaza.viewstate.impl.condition.template.constructor;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.function.Consumer;

/**
 * Окно редактирования описания шаблона; по кнопке "Сохранить" передаёт введённый текст обработчику
 */
public class EditDescriptionWindow implements Serializable {

    private final Window window = new Window("Описание шаблона");
    private final TextArea descriptionArea = new TextArea();
    private Consumer<String> callback;

    public EditDescriptionWindow() {
        descriptionArea.setSizeFull();
        descriptionArea.setRows(8);

        Button saveButton = new Button("Сохранить");
        saveButton.addStyleName("tiny");
        saveButton.addStyleName("primary");
        // The intersection cast makes the lambda Serializable, since Vaadin components may be
        // serialised together with the session.
        saveButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (callback != null) {
                callback.accept(descriptionArea.getValue());
            }
            window.close();
        });
        Button cancelButton = new Button("Отменить");
        cancelButton.addStyleName("tiny");
        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> window.close());

        HorizontalLayout buttons = new HorizontalLayout(saveButton, cancelButton);
        VerticalLayout root = new VerticalLayout(descriptionArea, buttons);
        root.setComponentAlignment(buttons, Alignment.MIDDLE_RIGHT);

        window.setContent(root);
        window.setModal(true);
        window.setResizable(false);
        window.setWidth("40%");
    }

    public void setDescription(String description) {
        // A null description becomes an empty string.
        descriptionArea.setValue(description != null ? description : "");
    }

    public void setCallback(Consumer<String> callback) {
        this.callback = callback;
    }

    public void show() {
        // getParent is null while the window is not attached, so repeated calls don't add it twice
        // and an open window only gets focus again. UI.getCurrent() must be non-null, so call this
        // while handling a request of that UI.
        if (window.getParent() == null) {
            window.center();
            UI.getCurrent().addWindow(window);
        }
        descriptionArea.focus();
    }
}
