// Stand-in for the ConfirmDialog add-on (org.vaadin.dialogs), written from this project's callers.
package org.vaadin.dialogs;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;

/**
 * A modal question window: message, OK and Cancel buttons (and an optional "not OK" button). Closing it in any way
 * calls the listener once; {@link #isConfirmed()} tells whether OK was pressed.
 */
public class ConfirmDialog extends Window {

    public enum ContentMode {
        TEXT, HTML
    }

    public interface Listener extends Serializable {
        void onClose(ConfirmDialog dialog);
    }

    public interface Factory extends Serializable {
        ConfirmDialog create(String windowCaption, String message, String okCaption, String cancelCaption,
                             String notOkCaption);
    }

    private static final Factory DEFAULT_FACTORY = ConfirmDialog::new;

    private final Label messageLabel;

    private final Button okButton;

    private boolean confirmed;

    private Listener listener;

    public static Factory getFactory() {
        return DEFAULT_FACTORY;
    }

    /**
     * Creates the dialog with the default factory and shows it modal.
     */
    public static ConfirmDialog show(UI ui, String windowCaption, String message, String okCaption,
                                     String cancelCaption, Listener listener) {
        ConfirmDialog dialog = getFactory().create(windowCaption, message, okCaption, cancelCaption, null);
        dialog.show(ui, listener, true);
        return dialog;
    }

    protected ConfirmDialog(String windowCaption, String message, String okCaption, String cancelCaption,
                            String notOkCaption) {
        super(windowCaption);
        setWidth("400px");
        setResizable(false);
        setClosable(true);

        messageLabel = new Label(message);
        messageLabel.setWidth("100%");

        okButton = new Button(okCaption, click -> answer(true));
        okButton.addStyleName("primary");
        HorizontalLayout buttons = new HorizontalLayout(okButton);
        if (notOkCaption != null) {
            buttons.addComponent(new Button(notOkCaption, click -> answer(false)));
        }
        buttons.addComponent(new Button(cancelCaption, click -> answer(false)));

        VerticalLayout content = new VerticalLayout(messageLabel, buttons);
        content.setWidth("100%");
        content.setComponentAlignment(buttons, Alignment.BOTTOM_RIGHT);
        setContent(content);

        addCloseListener(close -> {
            if (listener != null) {
                listener.onClose(this);
            }
        });
    }

    /**
     * Opens the dialog in the UI; the listener is called when it closes.
     */
    public void show(UI ui, Listener listener, boolean modal) {
        this.listener = listener;
        setModal(modal);
        center();
        ui.addWindow(this);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public Button getOkButton() {
        return okButton;
    }

    public void setContentMode(ContentMode contentMode) {
        messageLabel.setContentMode(contentMode == ContentMode.HTML
                ? com.vaadin.shared.ui.ContentMode.HTML : com.vaadin.shared.ui.ContentMode.TEXT);
    }

    private void answer(boolean confirmed) {
        this.confirmed = confirmed;
        close();
    }
}
