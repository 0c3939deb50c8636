/*
 * Serves the main loyalty management application as a Spring-managed Vaadin UI whose content is
 * one full-size panel built in the constructor. init stores the HTTP session in the Vaadin
 * session, sets super mode from the request and validates the licence. It then shows the login
 * form, or the header view for an authenticated session; refresh repeats only that last choice.
 * After a successful login, the login form calls back into openLoyalty, which puts the header view
 * into the panel.
 */
package su.obvaza.loyalty.vaadin.ui;

import com.vaadin.annotations.JavaScript;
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

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.HeaderViewStateBuilder;
import su.obvaza.viewstate.impl.LoginViewStateBuilder;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SettingsForm;
import su.obvaza.viewstate.licence.LicenceViewService;

/**
 * The scripts and stylesheets load a jQuery sidebar and the TinyMCE editor with Russian language
 * packs along with this UI.
 */
@Theme("lm")
@SpringUI(path = "/loyalty")
@Title("Obvaza Loyalty Management")
@JavaScript({"components/jquery-3.0.0.js",
             "jquery-ui.min.js",
             "jquery.sidebar.js",
             "userscripts.js",
             "tinymce/tinymce.min.js",
             "tinymce/langs/ru.js",
             "tinymce/langs/custom/ru.js",
             "tinymce/themes/modern/theme.min.js",
             "tinymce/plugins/autoresize/plugin.min.js"})
@StyleSheet({"sidebar.css",
             "https://fonts.googleapis.com/css?family=Play",
             "vaadin://themes/lm/fonts/Play/play.css",
             "tinymce/skins/lightgray/skin.min.css",
             "tinymce/skins/lightgray/fonts/tinymce.woff",
             "tinymce/skins/lightgray/fonts/tinymce.ttf"
})
@Push(value = PushMode.AUTOMATIC, transport = Transport.WEBSOCKET_XHR)

public class LoyaltyUI extends UI {

    private static final long serialVersionUID = -1691194625943615223L;
    private static final Logger log = LoggerFactory.getLogger(LoyaltyUI.class);

    private final LoginViewStateBuilder loginViewStateBuilder;
    private final HeaderViewStateBuilder headerViewStateBuilder;
    private final IFreemarkerService freemarkerService;
    private final SettingsForm settingsForm;
    private final HttpSession httpSession;
    private final SessionService sessionService;
    // It is final and created in the constructor, so it exists before init and every later content
    // change goes into it.
    private final Panel rootDisplay;
    private final LicenceViewService licenceViewService;

    @Autowired
    public LoyaltyUI(LoginViewStateBuilder loginViewStateBuilder, @Lazy HeaderViewStateBuilder headerViewStateBuilder, IFreemarkerService freemarkerService, SettingsForm settingsForm, HttpSession httpSession, SessionService sessionService, LicenceViewService licenceViewService) {
        this.loginViewStateBuilder = loginViewStateBuilder;
        this.headerViewStateBuilder = headerViewStateBuilder;
        this.freemarkerService = freemarkerService;
        this.settingsForm = settingsForm;
        this.httpSession = httpSession;
        this.sessionService = sessionService;
        this.licenceViewService = licenceViewService;
        rootDisplay = new Panel();
        rootDisplay.setSizeFull();
        setContent(rootDisplay);
    }

    @Override
    protected void init(VaadinRequest request) {
        log.debug("Init loyalty ui {}", this);
        // Stores the servlet session under the key httpSession, so code that holds the Vaadin
        // session can reach it.
        getSession().setAttribute("httpSession", httpSession);
        // Only the presence of the super parameter counts: both ?super and ?super=0 turn super
        // mode on.
        boolean superMode = request.getParameter("super") != null;
        settingsForm.setSuperMode(superMode);

        // Runs once when the UI is created, before any view is shown; refresh does not repeat it.
        licenceViewService.validateLicence();

        updateUI();
    }

    @Override
    protected void refresh(VaadinRequest request) {
        log.debug("Refresh loyaltyUI {}", this);
        // Refresh reuses the existing UI and does not re-read super or validate the licence again.
        updateUI();
    }

    @Override
    public ReconnectDialogConfiguration getReconnectDialogConfiguration() {
        ReconnectDialogConfiguration reconnectDialogConfiguration = super.getReconnectDialogConfiguration();
        try {
            reconnectDialogConfiguration.setDialogText(freemarkerService.singleVariableCall("vaadinReconnect_DialogText", "messages.ftl"));
            reconnectDialogConfiguration.setDialogTextGaveUp(freemarkerService.singleVariableCall("vaadinReconnect_DialogTextGaveUp", "messages.ftl"));
        } catch (FreemarkerException e) {
            log.error("Localizing string templates have been evaluated with errors", e);
        }
        return reconnectDialogConfiguration;
    }

    @Override
    public void detach() {
        log.debug("Detach loyaltyUI {}", this);
        super.detach();
    }

    private void updateUI() {
        // Registered before the check on each update, so finishing login opens the application in
        // the same panel.
        loginViewStateBuilder.setReturnForm(this::openLoyalty);
        if (sessionService.isAuthenticated()) {
            openLoyalty();
        } else {
            rootDisplay.setContent(loginViewStateBuilder);
        }
    }

    private void openLoyalty() {
        log.debug("Open Loyalty");
        rootDisplay.setContent(headerViewStateBuilder.getRootBlock());
        // Activation follows placement every time openLoyalty runs, whether it is called after
        // login or for a session that is already authenticated.
        headerViewStateBuilder.activateViewState();
    }
}
