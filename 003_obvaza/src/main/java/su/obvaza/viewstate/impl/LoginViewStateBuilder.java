/*
 * Builds the request-scoped login panel from a Clara template and runs the login flow. Both the
 * login button and the Enter shortcut call login(). login() returns silently when the licence is
 * invalid. If a user is already authenticated, it warns and goes to the return form. Otherwise it
 * authenticates through SessionService and maps each AuthStatus to a log entry or notification. On
 * success it reloads the session's other UIs, logs the event and opens the return form. Unless an
 * exception is thrown first, it finally checks the cash server's version compatibility whenever
 * the server is reachable.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLoggingHelperApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.UserResolver;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.boot.webapp.VersionInfoBean;
import su.obvaza.viewstate.ILoginViewStateBuilder;
import su.obvaza.viewstate.licence.LicenceViewService;

/**
 * Класс формы авторизации
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
@ClaraWired(templates = "login-form.xml")
public class LoginViewStateBuilder extends Panel
        implements ILoginViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(LoginViewStateBuilder.class);

    /**
     * Target opened after a successful login, or when a user is already authenticated.
     */
    public interface ReturnForm {
        void open();
    }

    /**
     * If this is never set, a successful login only logs an error and leaves the login panel
     * showing.
     */
    private ReturnForm returnForm;

    @UiField("LoginForm")
    private HorizontalLayout loginForm;

    @UiField("LogoLayout")
    private VerticalLayout logoLayout;
    @UiField("LoginLayout")
    private VerticalLayout loginLayout;

    @UiField("usernameField")
    private TextField     usernameField;
    @UiField("passwordField")
    private PasswordField passwordField;
    @UiField("loginButton")
    private Button        loginButton;
    @UiField("usernameIcon")
    private Label         usernameIcon;
    @UiField("passwordIcon")
    private Label         passwordIcon;

    @UiField("LoginArea")
    private Panel         loginArea;
    @UiField("LoginVersionBlock")
    private Label         version;
    @UiField("TextCopyRight")
    private Label         textCopyRight;

    private final VersionInfoBean applicationInfo;
    private final SessionService sessionService;
    private final ICampaignLoggingHelperApi campaignLoggingHelperApi;
    private final ICampaignDataApi campaignDataApi;
    private final LicenceViewService licenceViewService;

    @Autowired
    public LoginViewStateBuilder(@Lazy VersionInfoBean applicationInfo,
                                 @Lazy SessionService sessionService,
                                 @Lazy ICampaignLoggingHelperApi campaignLoggingHelperApi,
                                 @Lazy ICampaignDataApi campaignDataApi,
                                 LicenceViewService licenceViewService) {
        this.applicationInfo = applicationInfo;
        this.sessionService = sessionService;
        this.campaignLoggingHelperApi = campaignLoggingHelperApi;
        this.campaignDataApi = campaignDataApi;
        this.licenceViewService = licenceViewService;
    }

    @Override
    public void claraReadyPhase() {
        log.debug("Create loginView {}", this);

        // Clear data
        clearFields();

        usernameField.focus();

        loginButton.addClickListener((Button.ClickListener & Serializable) event -> login());

        // Registers the Enter shortcut on the login area, so pressing Enter in either field calls
        // login().
        loginArea.addActionHandler(new LoginViewAction());

        version.setValue(applicationInfo.getVersion());
        final String buildYear = applicationInfo.getBuildYear();
        if (StringUtils.isNotEmpty(buildYear)) {
            textCopyRight.setValue(textCopyRight.getValue() + ", " + buildYear);
        }
        setContent(loginForm);
        setHeight("100%");
    }

    /**
     * Reloads every other UI in the same Vaadin session through access(), so other tabs redraw
     * with the new login state. The current UI is skipped because it moves on to the return form
     * itself.
     */
    private static void updateUIs() {
        log.debug("Update UIs");
        final UI currentUI = UI.getCurrent();
        for (UI ui : currentUI.getSession().getUIs()) {
            if (ui != null && !ui.equals(currentUI)) {
                ui.access(() -> ui.getPage().reload());
            }
        }
    }

    private void clearFields() {
        usernameField.clear();
        passwordField.clear();
    }

    /**
     * Only reports incompatibility or a ServiceLoyaltyException message; it never undoes a login
     * that has already succeeded.
     */
    private void checkVersion(final ICampaignDataApi campaignDataApi) {
        try {
            if (!campaignDataApi.isCompatibility()) {
                Notification.show("Версия кассового сервера несовместима с текущей версией ЛМ. Параметр не может быть сохранен.",
                        Notification.Type.ERROR_MESSAGE);
            }
        } catch (ServiceLoyaltyException e) {
            Notification.show(e.getMessage(), Notification.Type.ERROR_MESSAGE);
        }
    }

    private void login() {

        // No notification is shown here, so any message about the licence has to come from
        // LicenceViewService.
        if (!licenceViewService.isValidLicence()) {
            return;
        }
        final String username = usernameField.getValue();

        if (sessionService.isAuthenticated()) {
            // A null username, or the same name as the session user, falls through to the generic
            // "already authorized" warning.
            if (username != null && !username.equals(SessionService.getUser().getUserName())) {
                Notification.show("Уже авторизован пользователь: '"
                        + SessionService.getUser().getUserName() + "'", Notification.Type.WARNING_MESSAGE);
            } else {
                Notification.show("Данный пользователь уже авторизован", Notification.Type.WARNING_MESSAGE);
            }
            if (returnForm != null) {
                returnForm.open();
            }
            return;
        }

        try {
            // Authentication happens only here, with the raw field values, after the licence and
            // existing-session checks have passed.
            final SessionService.AuthStatus res = sessionService.login(username, passwordField.getValue());
            switch (res) {
                case OK:
                    log.info("User: {} successfully authenticated", username);
                    updateUIs();

                    // The intersection cast makes the method reference serializable, so the
                    // resolver passed to the logging API can be serialized with the session.
                    campaignLoggingHelperApi.logSimpleMessage("Пользователь зарегистрировался в системе.",
                            (UserResolver & Serializable) SessionService::getUser);

                    if (returnForm != null) {
                        returnForm.open();
                    }
                    else {
                        log.error("Return form is null. Who you gonna call?! Programmer!");
                    }
                    break;

                // USER_NOT_FOUND and WRONG_PASSWORD show the same message; only the log lines tell
                // the two cases apart.
                case USER_NOT_FOUND: {
                    log.warn("User not found: {}", username);
                    Notification.show("Неверное имя пользователя или пароль", Notification.Type.WARNING_MESSAGE);
                    break;
                }
                case WRONG_PASSWORD: {
                    log.warn("Wrong pass for user: {}", username);
                    Notification.show("Неверное имя пользователя или пароль", Notification.Type.WARNING_MESSAGE);
                    break;
                }
                case SERVER_ERROR: {
                    Notification.show("Сервер недоступен", "Обратитесь к администратору", Notification.Type.WARNING_MESSAGE);
                    break;
                }
                case CLIENT_ERROR: {
                    Notification.show("Ошибка работы приложения", "Обратитесь к разработчикам", Notification.Type.ERROR_MESSAGE);
                    break;
                }
                case ERROR: {
                    Notification.show("Что-то пошло не так", Notification.Type.ERROR_MESSAGE);
                    break;
                }
                // Covers any status not handled above and puts its name in the notification
                // description.
                default: {
                    Notification.show("Что-то пошло не так", "Неизвестный тип: " + res, Notification.Type.ERROR_MESSAGE);
                    break;
                }
            }
            // Runs after every status, failed ones included, but only when the campaign data API
            // reports server access.
            if (campaignDataApi.isAccessServer()) {
                checkVersion(campaignDataApi);
            }
        }
        catch (Exception ex) {
            log.error("", ex);
            Notification.show("Что-то пошло не так", ex.getMessage(), Notification.Type.ERROR_MESSAGE);
        }
    }

    /**
     * Exposes the bound fields so code outside this class can read them or work with them
     * directly.
     */
    public TextField getUsernameField() {
        return usernameField;
    }

    public PasswordField getPasswordField() {
        return passwordField;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public void setReturnForm(final ReturnForm returnForm) {
        this.returnForm = returnForm;
    }

    /**
     * Provides the single Enter action on loginArea and runs the same login() as the button.
     */
    private class LoginViewAction implements Action.Handler {

        private final Action actionOk = new ShortcutAction("Enter key action", ShortcutAction.KeyCode.ENTER,
                null);

        @Override
        public Action [] getActions(final Object target, final Object sender) {
            return new Action[] {actionOk};
        }

        @Override
        public void handleAction(final Action action, final Object sender, final Object target) {
            log.debug("Action {}", action.getCaption());
            // Compared by identity, which works because getActions always returns this same
            // actionOk instance.
            if (action == actionOk) {
                login();
            }
        }
    }
}
