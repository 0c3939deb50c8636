/*
 * Builds a modal, fixed-size Vaadin warning window with an HTML label and a single close button.
 * The shorter constructors chain into the listener-only constructor and then set the header, the
 * caption and an optional sub-label. showWidow attaches the window to the current UI.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

public class WarningDialog {
    private final Window subWindow;
    private final Label label;
    /**
     * Any caller listener is registered before the listener that closes the window, so both run on
     * a click; a null listener just leaves the window-closing one.
     */
    public WarningDialog(Button.ClickListener closeClickListener) {
        subWindow = new Window("Внимание!");
        // With the header close control removed, the "Закрыть" button is the only way to dismiss
        // the dialog.
        subWindow.setClosable(false);
        subWindow.setWidth("22%");
        subWindow.setHeight("20%");
        subWindow.setResizable(false);
        subWindow.setModal(true);
        subWindow.addStyleName("ConfirmDialog");
        subWindow.center();

        VerticalLayout subContent = new VerticalLayout();
        subContent.setMargin(true);
        subContent.setSizeFull();
        subWindow.setContent(subContent);

        label = new Label();
        label.setCaption("");
        label.setValue("");
        label.addStyleName("confirmMessageLbl");
        // Both the caption and the value are rendered as HTML, so the strings passed in may
        // contain markup.
        label.setCaptionAsHtml(true);
        label.setContentMode(ContentMode.HTML);
        label.setSizeFull();
        subContent.addComponent(label);
        subContent.setExpandRatio(label, 1.0f);


        HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(true);
        buttonPanel.addStyleName("BUTTON_PANEL");
        subContent.addComponent(buttonPanel);
        subContent.setComponentAlignment(buttonPanel, Alignment.MIDDLE_CENTER);

        Button close = new Button("Закрыть");
        close.setTabIndex(100);
        close.addStyleName("noConfirmBtn");
        close.addStyleName("primary");
        close.addStyleName("btn-highlight-white");
        if (closeClickListener != null) {
            close.addClickListener(closeClickListener);
        }
        close.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent clickEvent) {
                subWindow.close();
            }
        });
        close.focus();
        buttonPanel.addComponent(close);
    }

    /**
     * The label text becomes the caption; a non-null subLabel becomes both the HTML body and the
     * tooltip, and a null one leaves the body empty.
     */
    public WarningDialog(Button.ClickListener yesClickListener, String header, String label, String subLabel) {
        this(yesClickListener);
        subWindow.setCaption(header);
        this.label.setCaption(label);
        if (subLabel != null) {
            this.label.setDescription(subLabel);
            this.label.setValue(subLabel);
        }
    }

    public WarningDialog(Button.ClickListener yesClickListener, String header, String label) {
        this(yesClickListener, header, label, null);
    }

    /**
     * Each call adds the same Window instance to the current UI.
     */
    public void showWidow() {
        UI.getCurrent().addWindow(subWindow);
    }
}
