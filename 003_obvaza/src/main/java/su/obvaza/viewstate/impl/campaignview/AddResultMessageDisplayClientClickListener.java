/*
 * Wires a campaign view's display-client buttons to one handler that opens the result-message
 * client form in add mode. Both the ordinary Vaadin button and the big button of the pair call
 * proceed. proceed does nothing unless the cash server checker reports the server reachable.
 * Otherwise it takes the location the client view reports, fetches the slide panel for that
 * location and sets it as the view's target. It then switches the view to ADD mode, activates it
 * and expands that panel. Spring keeps one instance per HTTP session.
 */
package su.obvaza.viewstate.impl.campaignview;

import com.vaadin.ui.Button;
import com.vaadin.ui.Panel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.vaadin.ui.components.bigbutton.ClickListener;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.ui.result.spec.HasMessageDisplayClientCampaignView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class AddResultMessageDisplayClientClickListener {

    private static final Logger log = LoggerFactory.getLogger(CampaignFilterWindow.class);

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    @Autowired
    @Lazy
    private CashServerChecker cashServerChecker;

    /**
     * Vaadin's addClickListener keeps listeners that were added earlier, so calling apply twice on
     * the same view makes one click of the ordinary button run proceed twice.
     */
    public void apply(HasMessageDisplayClientCampaignView campaignView) {

        campaignView.getDisplayClientButtons().getButton().addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {
                AddResultMessageDisplayClientClickListener.this.proceed(campaignView);
            }
        });

        campaignView.getDisplayClientButtons().getBigButton().addClickListener(new ClickListener() {
            @Override
            public void click() {
                AddResultMessageDisplayClientClickListener.this.proceed(campaignView);
            }
        });
    }

    void proceed(HasMessageDisplayClientCampaignView campaignView) {
        // When the check fails the method returns before logging or touching any panel, so the
        // slide panel layout stays as it was.
        if (!cashServerChecker.isCashServerAccessible()){
            return;
        }
        // The logged location is the panel expanded before this transition, which records where
        // the user came from.
        log.info("{}: Transition to the result message client add form.", slidePanelService.getCurrentExpanded());

        IResultMessageViewStateBuilder<CampaignResultMessageDisplayClient>
                clientView = campaignView.getResultMessageDisplayClientView();

        // The location reported by the view drives both the panel lookup and the final expand, so
        // the form is shown in the panel that gets opened.
        SlidePanelService.Location location = clientView.getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);
        // The target and ADD mode are assigned before activateViewState, so activation uses this
        // panel and add mode rather than values left by an earlier call.
        clientView.setTargetComponent(pan);
        clientView.setMode(ModeForm.Mode.ADD);

        clientView.activateViewState();

        slidePanelService.setExpanded(location, true);
    }
}
