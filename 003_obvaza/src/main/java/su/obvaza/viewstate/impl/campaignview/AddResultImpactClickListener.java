/*
 * Session-scoped helper that hooks the regular button and the big button of a campaign view's
 * impact button pair to the same handler. The handler opens the result impact form in add mode.
 * proceed returns at once when the cash server is not accessible. Otherwise it takes the view's
 * impact builder and resolves the slide panel for the builder's location. It passes the view's
 * tags and shop id, the panel and ADD mode to the builder, activates it and finally expands that
 * panel.
 */
package su.obvaza.viewstate.impl.campaignview;

import com.vaadin.ui.Button;
import com.vaadin.ui.Panel;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.ResultImpactViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.ui.result.spec.HasImpactCampaignView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class AddResultImpactClickListener {

    private static final Logger log = LoggerFactory.getLogger(AddResultImpactClickListener.class);

    @Autowired
    private @Lazy SlidePanelService slidePanelService;
    @Autowired
    private @Lazy CashServerChecker cashServerChecker;

    public void apply(HasImpactCampaignView campaignView) {
        campaignView.getImpactButtons().getButton().addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            proceed(campaignView);
        });
        // The big button uses the project's own listener interface, which takes no event argument.
        campaignView.getImpactButtons().getBigButton().addClickListener(() -> {
            proceed(campaignView);
        });
    }

    public void proceed(HasImpactCampaignView campaignView) {

        // Nothing changes when the cash server is unreachable: no form is built and no panel is
        // expanded.
        if(!cashServerChecker.isCashServerAccessible()) {
            return;
        }

        // Logs the panel that was expanded before this transition.
        log.info("{}: Transition to the result impact add form.", slidePanelService.getCurrentExpanded());
        ResultImpactViewStateBuilder impactView = campaignView.getResultImpactView();

        SlidePanelService.Location location = impactView.getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);

        // Tags, shop id, target panel and mode are all set before activateViewState, which uses
        // them to build the form.
        impactView.setShopGroupLabels(campaignView.getTags());
        impactView.setShopIdForProductCatalogs(campaignView.getShopIdForProductGroups());
        impactView.setTargetComponent(pan);
        impactView.setMode(ModeForm.Mode.ADD);
        impactView.activateViewState();
        // The panel is expanded only after the form has been activated into it.
        slidePanelService.setExpanded(location, true);
    }
}
