/*
 * Session-scoped helper that hooks the regular button and the big button of a campaign view's cash
 * button pair to one handler. The handler opens the cash result message form in add mode. proceed
 * returns without any effect when the cash server is not accessible. Otherwise it takes the view's
 * cash message builder, finds the slide panel for the builder's location, sets that panel as the
 * target and sets ADD mode. It then activates the form and expands the panel. Unlike the impact
 * and coupon listeners, it passes no tags or shop id to the builder.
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

import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.vaadin.ui.components.bigbutton.ClickListener;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.ui.result.spec.HasMessageCashCampaignView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class AddResultMessageCashClickListener {

    /**
     * Entries from this class are logged under the CampaignFilterWindow logger name.
     */
    private static final Logger log = LoggerFactory.getLogger(CampaignFilterWindow.class);
    @Autowired
    private @Lazy SlidePanelService slidePanelService;
    @Autowired
    private @Lazy CashServerChecker cashServerChecker;

    public void apply(HasMessageCashCampaignView campaignView) {
        // Both listeners call the same proceed, so both buttons lead to the same form.
        campaignView.getCashButtons().getButton().addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent clickEvent) {
                proceed(campaignView);
            }
        });
        campaignView.getCashButtons().getBigButton().addClickListener(new ClickListener() {
            @Override
            public void click() {
                proceed(campaignView);
            }
        });
    }

    public void proceed(HasMessageCashCampaignView campaignView) {

        // When the check fails, no form is built and no panel is expanded.
        if(!cashServerChecker.isCashServerAccessible()) {
            return;
        }

        // Logs the panel that was expanded before the transition.
        log.info("{}: Transition to the result message cash add form.", slidePanelService.getCurrentExpanded());
        IResultMessageViewStateBuilder<CampaignResultMessageCash> cashView = campaignView.getResultMessageCashView();

        SlidePanelService.Location location = cashView.getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);
        // The target panel and mode must be set before activateViewState renders the form.
        cashView.setTargetComponent(pan);
        cashView.setMode(ModeForm.Mode.ADD);
        cashView.activateViewState();
        // Expansion comes after activation, so the panel opens with the form already in it.
        slidePanelService.setExpanded(location, true);
    }
}
