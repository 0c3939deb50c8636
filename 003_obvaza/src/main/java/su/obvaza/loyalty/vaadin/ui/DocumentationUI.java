/*
 * Serves the template documentation page as a Spring-managed Vaadin UI built around one full-size
 * panel. On first load and on refresh it reads the section and object request parameters. An
 * authenticated session sees the documentation view opened at that section. Any other session sees
 * the login form, whose return callback later opens the documentation with no section chosen. The
 * reconnect dialog texts are filled from messages.ftl.
 */
package su.obvaza.loyalty.vaadin.ui;

import com.vaadin.annotations.Push;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Title;
import com.vaadin.server.VaadinRequest;
import com.vaadin.shared.communication.PushMode;
import com.vaadin.shared.ui.ui.Transport;
import com.vaadin.spring.annotation.SpringUI;
import com.vaadin.ui.Panel;
import com.vaadin.ui.ReconnectDialogConfiguration;
import com.vaadin.ui.UI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.LoginViewStateBuilder;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.documentation.DocumentationTemplatesView;

/**
 * Automatic push sends server-side changes to the browser at the end of each UI access. It uses
 * WebSocket from server to client and XHR from client to server.
 */
@Theme("lm")
@StyleSheet({"http://fonts.googleapis.com/css?family=Play", "vaadin://themes/lm/fonts/Play/play.css"})
@Title("Документация по шаблонам - Obvaza Loyalty Management")
@SpringUI(path = "/doctemplates")
@Push(value = PushMode.AUTOMATIC, transport = Transport.WEBSOCKET_XHR)
public class DocumentationUI extends UI {

    private static final Logger log = LoggerFactory.getLogger(DocumentationUI.class);

    private final LoginViewStateBuilder loginViewStateBuilder;
    private final DocumentationTemplatesView documentationTemplatesView;
    private final IFreemarkerService freemarkerService;
    private final SessionService sessionService;
    // Created in init and kept as the only content of the UI; updateUI only changes what it shows.
    private Panel root;

    @Autowired
    public DocumentationUI(@Lazy LoginViewStateBuilder loginViewStateBuilder, DocumentationTemplatesView documentationTemplatesView, IFreemarkerService freemarkerService, SessionService sessionService) {
        this.loginViewStateBuilder = loginViewStateBuilder;
        this.documentationTemplatesView = documentationTemplatesView;
        this.freemarkerService = freemarkerService;
        this.sessionService = sessionService;
    }

    @Override
    public void init(VaadinRequest request) {
        log.debug("Init documentation ui");
        setSizeFull();
        root = new Panel();
        root.setSizeFull();
        setContent(root);

        updateUI(request);
    }

    @Override
    protected void refresh(VaadinRequest request) {
        log.debug("Refresh documentationUI {}", this);
        updateUI(request);
    }

    private void updateUI(VaadinRequest request) {
        String section = request.getParameter("section");
        String object = request.getParameter("object");

        // The callback is reset on every update, before the authentication check, so finishing
        // login opens the documentation with no section or object.
        loginViewStateBuilder.setReturnForm(() -> goToMainPage(null, null));
        if (sessionService.isAuthenticated()) {
            goToMainPage(section, object);
        } else {
            root.setContent(loginViewStateBuilder);
            loginViewStateBuilder.setParent(root);
        }
    }

    public void goToMainPage(String section, String object) {
        // The section is opened before the view is attached, so the panel shows it already in
        // place; the login callback passes null for both section and object.
        documentationTemplatesView.openSection(section, object);
        root.setContent(documentationTemplatesView);
    }

    @Override
    public ReconnectDialogConfiguration getReconnectDialogConfiguration() {
        ReconnectDialogConfiguration reconnectDialogConfiguration = super.getReconnectDialogConfiguration();
        try {
            // Спросить у шаблонной переменной текст для вставки
            reconnectDialogConfiguration.setDialogText(freemarkerService.singleVariableCall("vaadinReconnect_DialogText", "messages.ftl"));
            reconnectDialogConfiguration.setDialogTextGaveUp(freemarkerService.singleVariableCall("vaadinReconnect_DialogTextGaveUp", "messages.ftl"));
        } catch (FreemarkerException e) {
            log.error("Localizing string templates have been evaluated with errors", e);
        }
        return reconnectDialogConfiguration;
    }
}
