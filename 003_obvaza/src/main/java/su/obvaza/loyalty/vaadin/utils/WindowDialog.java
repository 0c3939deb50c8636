/*
 * Holds a Vaadin Window, the UI it is shown in, and OK and cancel callbacks. showWindow and
 * closeWindow act only when both window and UI are set, so setUi must come before showing; the
 * handlers run only through okDefault and cancelDefault.
 */
package su.obvaza.loyalty.vaadin.utils;

import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

public class WindowDialog {

    private OKHandler okHandler;
    private CancelHandler cancelHandler;
    private Window window;
    private UI ui;

    public WindowDialog(OKHandler okHandler, CancelHandler cancelHandler, Window window) {
        this.okHandler = okHandler;
        this.cancelHandler = cancelHandler;
        this.window = window;
    }

    public WindowDialog() {

    }

    public OKHandler getOkHandler() {
        return okHandler;
    }

    public void setOkHandler(OKHandler okHandler) {
        this.okHandler = okHandler;
    }

    /**
     * Throws NullPointerException when no OK handler is set; cancelDefault behaves the same way.
     */
    public void okDefault() {
        getOkHandler().exec();
    }

    public CancelHandler getCancelHandler() {
        return cancelHandler;
    }

    public void setCancelHandler(CancelHandler cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    public void cancelDefault() {
        getCancelHandler().exec();
    }

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void showWindow() {
        if (window != null && ui != null) {
            ui.addWindow(window);
        }
    }

    public UI getUi() {
        return ui;
    }

    public void setUi(UI ui) {
        this.ui = ui;
    }

    public void closeWindow() {
        if (window != null && ui != null) {
            // The window is closed before it is detached from the UI.
            window.close();
            ui.removeWindow(window);
        }
    }

    /**
     * OKHandler and CancelHandler add no members; they only tell the two callbacks apart in
     * constructor and setter signatures.
     */
    public interface Handler {
        void exec();
    }

    public interface OKHandler extends Handler {

    }

    public interface CancelHandler extends Handler {

    }
}
