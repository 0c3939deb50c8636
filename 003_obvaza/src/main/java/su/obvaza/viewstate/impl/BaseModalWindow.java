/*
 * Base for modal, non-resizable windows at 30% width whose title and content come from subclasses.
 * showWindow centres the window and adds it to the current UI.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import javax.annotation.PostConstruct;

/**
 * Базовый компонент для модальных окон
 */
public abstract class BaseModalWindow extends Window {

    protected BaseModalWindow() {
        this.setModal(true);
        this.setResizable(false);
        // getWindowTitle runs inside this constructor, before any subclass constructor body.
        this.setCaption(getWindowTitle());
        this.setWidth("30%");
    }

    @PostConstruct
    public void initContent() {
        this.setContent(getWindowContent());
    }

    public void showWindow() {
        // Clears any earlier parent so the same window instance can be added to the UI again.
        this.setParent(null);
        center();
        UI.getCurrent().addWindow(this);
    }

    protected abstract Component getWindowContent();

    protected abstract String getWindowTitle();
}
