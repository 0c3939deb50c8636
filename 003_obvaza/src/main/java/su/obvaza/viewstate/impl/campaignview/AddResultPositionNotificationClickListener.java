/*
 * Hooks the position-notification buttons of a campaign view to a handler that opens the
 * position-notification form in add mode. apply routes clicks from the Vaadin button and from the
 * big button to the same proceed method. proceed is public here, so other code can open the form
 * directly, and it first requires the cash server checker to report the server accessible. It then
 * reads the view's location, gets the matching slide panel and sets it as the target. It switches
 * to ADD mode, activates the view and expands the panel. Spring keeps a separate instance per
 * session.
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

import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.vaadin.ui.components.bigbutton.ClickListener;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.ui.result.spec.HasPositionNotificationCampaignView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class AddResultPositionNotificationClickListener {

    private static final Logger log = LoggerFactory.getLogger(CampaignFilterWindow.class);

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    @Autowired
    @Lazy
    private CashServerChecker cashServerChecker;

    /**
     * Listeners are added rather than replaced, so repeated calls on one view multiply the handler
     * calls per click.
     */
    public void apply(HasPositionNotificationCampaignView campaignView) {

        campaignView.getPositionNotificationButtons().getButton().addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {
                AddResultPositionNotificationClickListener.this.proceed(campaignView);
            }
        });

        campaignView.getPositionNotificationButtons().getBigButton().addClickListener(new ClickListener() {
            @Override
            public void click() {
                AddResultPositionNotificationClickListener.this.proceed(campaignView);
            }
        });
    }

    public void proceed(HasPositionNotificationCampaignView campaignView) {
        // Returning here leaves every panel untouched when the cash server cannot be reached.
        if (!cashServerChecker.isCashServerAccessible()){
            return;
        }
        // The location logged is the one expanded before switching to this form.
        log.info("{}: Transition to the result position notification add form.", slidePanelService.getCurrentExpanded());

        IResultMessageViewStateBuilder<CampaignResultPositionNotification>
                cashView = campaignView.getResultPositionNotificationView();

        // The view's own location selects the panel and is the same value expanded at the end.
        SlidePanelService.Location location = cashView.getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);
        // Setting target and ADD mode before activateViewState makes activation render the add
        // form into this panel.
        cashView.setTargetComponent(pan);
        cashView.setMode(ModeForm.Mode.ADD);

        cashView.activateViewState();

        slidePanelService.setExpanded(location, true);
    }
}
