/*
 * Connects the report button pair of a campaign view to a handler that opens the result-message
 * report form for adding a new entry. apply sends clicks on both the standard Vaadin button and
 * the big button to proceed. proceed stops at once if the cash server is not accessible. Otherwise
 * it resolves the panel for the report view's own location, makes it the view's target and puts
 * the view into ADD mode. It then activates the view and expands that location. The bean is
 * session-scoped.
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

import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.loyalty.vaadin.ui.components.bigbutton.ClickListener;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.ui.result.spec.HasMessageReportCampaignView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class AddResultMessageReportClickListener {

    private static final Logger log = LoggerFactory.getLogger(CampaignFilterWindow.class);

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    @Autowired
    @Lazy
    private CashServerChecker cashServerChecker;

    /**
     * Each call registers fresh listeners on both buttons; apply is meant to run once per view, or
     * a single click triggers proceed more than once.
     */
    public void apply(HasMessageReportCampaignView campaignView) {

        campaignView.getReportButtons().getButton().addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(final Button.ClickEvent clickEvent) {
                AddResultMessageReportClickListener.this.proceed(campaignView);
            }
        });

        campaignView.getReportButtons().getBigButton().addClickListener(new ClickListener() {
            @Override
            public void click() {
                AddResultMessageReportClickListener.this.proceed(campaignView);
            }
        });
    }

    void proceed(HasMessageReportCampaignView campaignView) {
        // An unreachable cash server ends the call silently here; no form state or panel is
        // changed.
        if (!cashServerChecker.isCashServerAccessible()){
            return;
        }
        log.info("{}: Transition to the result report message add form.", slidePanelService.getCurrentExpanded());

        IResultMessageViewStateBuilder<CampaignResultMessageReport>
                reportView = campaignView.getResultMessageReportView();

        // The view supplies its own location, and the same value is later expanded, keeping the
        // chosen panel and the opened panel in step.
        SlidePanelService.Location location = reportView.getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);
        // Target and mode must be set before activation so the report form is built in this panel
        // in add mode.
        reportView.setTargetComponent(pan);
        reportView.setMode(ModeForm.Mode.ADD);

        reportView.activateViewState();

        // Expanding comes last, after the form content is in place.
        slidePanelService.setExpanded(location, true);
    }
}
