/*
 * Builds a modal confirmation window with a message label and two buttons, and shows it in the
 * current Vaadin UI. Every constructor leads into the two-listener constructor, which assembles
 * the window, label and buttons; the longer overloads then replace the window caption and label
 * caption and may add an HTML value. Each button runs any caller listener and then closes the
 * window, and Escape triggers the cancel button. Callers construct the dialog, then call showWidow
 * to attach it, and can use getSubWindow for further setup.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;

public class ConfirmDialog {

    /**
     * Built once in the base constructor; showWidow attaches this same instance.
     */
    private Window subWindow;

    /**
     * Kept as a field so the overloads can overwrite its caption and value after the base
     * constructor has run.
     */
    private Label label;

    /**
     * Either listener may be null, in which case that button only closes the window.
     */
    public ConfirmDialog(Button.ClickListener confirmClickListener, Button.ClickListener cancelClickListener) {
        subWindow = new Window("Подтверждение");
        subWindow.setWidth("22%");
        subWindow.setHeight("22%");
        subWindow.setResizable(false);
        subWindow.setModal(true);
        subWindow.addStyleName("ConfirmDialog");
        subWindow.center();

        VerticalLayout subContent = new VerticalLayout();
        subContent.setMargin(true);
        subContent.setSizeFull();

        subContent.setSpacing(false);

        subWindow.setContent(subContent);

        //message panel
        label = new Label();
        label.setCaption("Вы действительно хотите выполнить действие?");
        label.setValue("");
        label.addStyleName("confirmMessageLbl");
        // Caption and value are both rendered as HTML, so markup in caller-supplied text is
        // interpreted rather than shown literally.
        label.setCaptionAsHtml(true);
        label.setContentMode(ContentMode.HTML);
        label.setWidth("100%");
        subContent.addComponent(label);
        // An expand ratio of 1 gives the label all spare height, pushing the button row to the
        // bottom.
        subContent.setExpandRatio(label, 1f);

        //buttons panel
        HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(true);
        buttonPanel.addStyleName("BUTTON_PANEL");

        subContent.addComponent(buttonPanel);
        subContent.setComponentAlignment(buttonPanel, Alignment.MIDDLE_RIGHT);
        Button cancel = new Button("Нет");

        cancel.setTabIndex(100);

        cancel.addStyleName("noConfirmBtn");
        cancel.addStyleName("btn-highlight-white");
        // The caller's listener is added before the closing listener, so it is registered first.
        if (cancelClickListener != null) {
            cancel.addClickListener(cancelClickListener);
        }
        cancel.addClickListener((Button.ClickListener & Serializable) event -> {
            subWindow.close();
        });
        // Escape is routed through cancel.click(), so it runs the same listeners as a mouse click
        // on the button.
        cancel.addShortcutListener(new ShortcutListener("Shortcut Name",
                ShortcutAction.KeyCode.ESCAPE, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                cancel.click();
            }
        });
        cancel.focus();
        buttonPanel.addComponent(cancel);

        Button ok = new Button("Да");
        ok.setTabIndex(1);

        ok.addStyleName("yesConfirmBtn");
        ok.addStyleName("btn-highlight-black");

        ok.setTabIndex(101);
        if (confirmClickListener != null) {
            ok.addClickListener(confirmClickListener);
        }
        ok.addClickListener((Button.ClickListener & Serializable) event -> {
            subWindow.close();
        });
        buttonPanel.addComponent(ok);

        // The window also binds Escape to cancel, so the key works when focus is elsewhere in the
        // window.
        subWindow.addShortcutListener(new ShortcutListener("Shortcut Name",
                ShortcutAction.KeyCode.ESCAPE, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                cancel.click();
            }
        });
    }


    public ConfirmDialog(Button.ClickListener confirmClickListener, Button.ClickListener cancelClickListener, String header, String label, String subLabel) {
        this(confirmClickListener, cancelClickListener);
        subWindow.setCaption(header);
        this.label.setCaption(label);
        // With a null subLabel the value stays the empty string set in the base constructor;
        // otherwise the text is both shown and used as the tooltip.
        if (subLabel != null) {
            this.label.setDescription(subLabel);
            this.label.setValue(subLabel);
        }
    }

    public ConfirmDialog(Button.ClickListener confirmClickListener, Button.ClickListener cancelClickListener, String header, String label) {
        this(confirmClickListener, cancelClickListener, header, label, null);
    }

    public ConfirmDialog(Button.ClickListener confirmClickListener) {
        this(confirmClickListener, null);
    }

    public ConfirmDialog(Button.ClickListener confirmClickListener, String header, String label) {
        this(confirmClickListener, null, header, label, null);
    }

    public ConfirmDialog(Button.ClickListener confirmClickListener, String header, String label, String subLabel) {
        this(confirmClickListener, null, header, label, subLabel);
    }


    public ConfirmDialog(Button.ClickListener confirmClickListener,
                         Button.ClickListener cancelClickListener,
                         Window.CloseListener closeListener,
                         String header,
                         String label) {
        this(confirmClickListener, cancelClickListener, header, label, null);
        // Both buttons call close(), so this listener fires after either button as well as after
        // any other way the window is closed.
        subWindow.addCloseListener(closeListener);
    }

    public void showWidow() {
        // UI.getCurrent() is only set on a thread bound to a UI, so this must be called from such
        // a thread.
        UI.getCurrent().addWindow(subWindow);
    }


    public Window getSubWindow() {
        return subWindow;
    }
}
