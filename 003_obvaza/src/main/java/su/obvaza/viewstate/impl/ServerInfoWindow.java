/*
 * Shows a window with the server's version, build number, build date, mode and REST version,
 * fetched through a ServerInfoChecker. Clara fills the annotated fields from the template, and
 * claraReadyPhase then attaches the close handler. Each call to open first notifies the optional
 * callback. It then fetches the data, fills the labels and adds the window to the current UI. The
 * bean is session-scoped, so each session reuses one window instance across opens.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ServerInfoChecker;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.ServerInfo;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "server-info-window.xml")
public class ServerInfoWindow implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(ServerInfoWindow.class);
    /**
     * Optional hook; stays null until a caller registers one, and open then skips it.
     */
    private ServerInfoWindowCallBack callBack;

    public void setServerInfoWindowCallBack(ServerInfoWindowCallBack windowCallBack) {
        this.callBack = windowCallBack;
    }

    @UiField("ServerInfoWindow")
    private Window serverInfoWindow;

    @UiField("closeBtn")
    private Button closeBtn;

    @UiField("version")
    private Label version;

    @UiField("buildNumber")
    private Label buildNumber;

    @UiField("buildDate")
    private Label buildDate;

    @UiField("versionRest")
    private Label versionRest;

    @UiField
    private Label serverMode;

    public void open(ServerInfoChecker serverInfoChecker) {
        ServerInfo info = new ServerInfo();
        // The callback runs before the fetch, so it fires even when the fetch fails.
        if (callBack != null) {
            callBack.setConnectionStatus();
        }
        try {
            // On failure the method returns here, so the labels keep their previous values and the
            // window is not shown.
            info = serverInfoChecker.getServerInfo();
        } catch (ServiceLoyaltyException ex) {
            Notification.show("Связь не установлена. " +
                    "Просмотр информации о сервере недоступен", Notification.Type.ERROR_MESSAGE);
            return;
        }

        version.setValue(info.getVersion());
        buildNumber.setValue(info.getBuildNumber());
        String serverInfo = info.getServerMode();
        // Maps the raw mode to display text; any other value, e.g. "TEST_MODE", falls to the
        // default label.
        switch (serverInfo) {
            case "LIGHT_MODE":
                serverMode.setValue("Купоны");
                break;
            case "FULL_MODE":
                serverMode.setValue("Бонусы, сертификаты");
                break;
            default:
                serverMode.setValue("Неизвестно");
                break;
        }
        buildDate.setValue(info.getBuildDate());
        // Prefers versionRest and falls back to restRevision only when versionRest is 0, e.g.
        // versionRest 0 and restRevision 12 shows "12". Both 0 shows the default label.
        if (info.getVersionRest() != 0) {
            versionRest.setValue(info.getVersionRest().toString());
        } else if (info.getRestRevision() != 0) {
            versionRest.setValue(info.getRestRevision().toString());
        } else {
            versionRest.setValue("Неизвестно");
        }

        serverInfoWindow.center();

        // The same session-scoped window is reused, so clearing any previous parent lets addWindow
        // attach it again.
        if (serverInfoWindow.getParent() != null) {
            serverInfoWindow.setParent(null);
        }
        UI.getCurrent().addWindow(serverInfoWindow);
    }


    /**
     * Runs after Clara has bound the fields, so closeBtn and serverInfoWindow are set by this
     * point.
     */
    @Override
    public void claraReadyPhase() {
        closeBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                serverInfoWindow.close();
            }
        });
    }

    /**
     * Invoked once at the start of every open call, when registered.
     */
    public interface ServerInfoWindowCallBack {
        void setConnectionStatus();
    }
}
