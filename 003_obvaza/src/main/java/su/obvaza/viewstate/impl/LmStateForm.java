/*
 * Assembles the state dashboard from three session-scoped subforms and a last-unloaded form.
 * claraReadyPhase points each subform at its panel. activateViewState shows the root panel and
 * then activates every subform, so each one fills its own panel. The target must be set before
 * activation.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ILmStateForm;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "lm-state-form.xml" )
public class LmStateForm implements ILmStateForm {

    private static final Logger log = LoggerFactory.getLogger(LmStateForm.class);
 
    private SingleComponentContainer target;

    @UiField("LmDashboardRootLayout")
    private Panel rootLayout;

    @UiField
    private Panel connectionState, campaignState, usersAuthorized;
    
    @UiField
    private CssLayout lastUnloaded;

    @Autowired
    private LmStateConnectionsForm connectionsForm;

    @Autowired
    private LmStateCampaignsForm campaignsForm;

    @Autowired
    private LmStateUsersForm usersForm;

    @Autowired
    private LastUnloadedYamlViewFactory lastUnloadFormFactory;


    /**
     * Only the three subforms get their targets here; the last-unloaded form gets its target on
     * every activation instead.
     */
    @Override
    public void claraReadyPhase() {
        connectionsForm.setTargetComponent(connectionState);
        campaignsForm.setTargetComponent(campaignState);
        usersForm.setTargetComponent(usersAuthorized);
    }

    @Override
    public void activateViewState() {
        log.info("Activate state view LmStateForm");
        // Children are activated after the root is shown, and each one replaces its panel's
        // content and resets its own state.
        target.setContent(rootLayout);
        connectionsForm.activateViewState();
        campaignsForm.activateViewState();
        usersForm.activateViewState();
        // Relies on getActualForm returning the same form on both calls, so the form given the
        // lastUnloaded target is the one that gets activated.
        lastUnloadFormFactory.getActualForm().setTargetComponent(lastUnloaded);
        lastUnloadFormFactory.getActualForm().activateViewState();
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    @Override
    public void setCaptionLastUnloaded(String value) {
        lastUnloaded.setCaption(value);
    }
}
