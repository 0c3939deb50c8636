/*
 * Vaadin servlet that, once initialized, registers the session-destroy listener on its Vaadin
 * service and installs a provider of system messages localized through Freemarker. Each message
 * text comes from evaluating a named variable with the messages.ftl template. The Vaadin servlet
 * configuration creates this servlet and passes in both collaborators.
 */
package su.obvaza.loyalty.boot.webapp;

import com.vaadin.server.CustomizedSystemMessages;
import com.vaadin.server.SystemMessagesProvider;
import com.vaadin.spring.server.SpringVaadinServlet;

import java.io.Serializable;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;

public class LoyaltySpringVaadinServlet extends SpringVaadinServlet {
    private static final Logger log = LoggerFactory.getLogger(LoyaltySpringVaadinServlet.class);

    private final IFreemarkerService freemarkerService;
    private final SynchronizerSessionDestroyListener synchronizerSessionDestroyListener;

    /**
     * Template name passed to each variable lookup in the message provider.
     */
    private static final String MESSAGES_FTL = "messages.ftl";

    public LoyaltySpringVaadinServlet(IFreemarkerService freemarkerService,
                                      SynchronizerSessionDestroyListener synchronizerSessionDestroyListener) {
        this.freemarkerService = freemarkerService;
        this.synchronizerSessionDestroyListener = synchronizerSessionDestroyListener;
    }

    @Override
    public void servletInitialized() throws ServletException {
        log.debug("Servlet Initialized");
        // Lets the Spring-aware parent finish its setup before this servlet adds its own listener
        // and provider.
        super.servletInitialized();

        // Each destroyed Vaadin session is passed to the listener, which logs it out.
        getService().addSessionDestroyListener(synchronizerSessionDestroyListener);
        // The intersection cast makes the lambda Serializable. A fresh message set is built each
        // time Vaadin asks for messages, so every call evaluates the ten template variables again.
        getService().setSystemMessagesProvider((SystemMessagesProvider & Serializable) systemMessagesInfo -> {
                    CustomizedSystemMessages messages = new CustomizedSystemMessages();
                    try {
                        //попробуем локализацию
                        messages.setSessionExpiredMessage(freemarkerService.singleVariableCall("vaadinMessages_SessionExpiredMessage", MESSAGES_FTL));
                        messages.setSessionExpiredCaption(freemarkerService.singleVariableCall("vaadinMessages_SessionExpiredCaption", MESSAGES_FTL));
                        messages.setAuthenticationErrorMessage(freemarkerService.singleVariableCall("vaadinMessages_AuthenticationErrorMessage", MESSAGES_FTL));
                        messages.setAuthenticationErrorCaption(freemarkerService.singleVariableCall("vaadinMessages_AuthenticationErrorCaption", MESSAGES_FTL));
                        messages.setCommunicationErrorMessage(freemarkerService.singleVariableCall("vaadinMessages_CommunicationErrorMessage", MESSAGES_FTL));
                        messages.setCommunicationErrorCaption(freemarkerService.singleVariableCall("vaadinMessages_CommunicationErrorCaption", MESSAGES_FTL));
                        messages.setCookiesDisabledMessage(freemarkerService.singleVariableCall("vaadinMessages_CookiesDisabledMessage", MESSAGES_FTL));
                        messages.setCookiesDisabledCaption(freemarkerService.singleVariableCall("vaadinMessages_CookiesDisabledCaption", MESSAGES_FTL));
                        messages.setInternalErrorMessage(freemarkerService.singleVariableCall("vaadinMessages_InternalErrorMessage", MESSAGES_FTL));
                        messages.setInternalErrorCaption(freemarkerService.singleVariableCall("vaadinMessages_InternalErrorCaption", MESSAGES_FTL));
                    } catch (FreemarkerException e) {
                        // The first failure skips the remaining setters; texts already set stay,
                        // the others keep Vaadin's defaults, and the messages are still returned.
                        log.error("Localizing string templates have been evaluated with errors", e);
                    }
                    return messages;
                }
        );
    }
}
