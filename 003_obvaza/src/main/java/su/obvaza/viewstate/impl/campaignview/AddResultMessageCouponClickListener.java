/*
 * Session-scoped helper that hooks the regular button and the big button of a campaign view's
 * coupon button pair to one handler. The handler opens the coupon result impact form in add mode.
 * proceed returns without effect when the cash server is not accessible. Otherwise it takes the
 * view's coupon builder and resolves the slide panel for the builder's location. It passes the
 * panel, the view's shop id and tags, and ADD mode to the builder, activates it and then expands
 * the panel.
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

import su.obvaza.loyalty.vaadin.ui.components.bigbutton.ClickListener;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.CouponResultImpactView;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.ui.result.spec.HasCouponCampaignView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class AddResultMessageCouponClickListener {
    /**
     * Entries from this class are logged under the CampaignFilterWindow logger name.
     */
    private static final Logger log = LoggerFactory.getLogger(CampaignFilterWindow.class);
    @Autowired
    private @Lazy SlidePanelService slidePanelService;
    @Autowired
    private @Lazy CashServerChecker cashServerChecker;

    public void apply(HasCouponCampaignView campaignView) {
        campaignView.getCouponButtons().getButton().addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent clickEvent) {
                proceed(campaignView);
            }
        });
        // The big button's listener takes no event argument, yet it reaches the same proceed as
        // the regular button.
        campaignView.getCouponButtons().getBigButton().addClickListener(new ClickListener() {
            @Override
            public void click() {
                proceed(campaignView);
            }
        });
    }

    public void proceed(final HasCouponCampaignView campaignView) {

        // When the check fails, no form is built and no panel is expanded.
        if(!cashServerChecker.isCashServerAccessible()) {
            return;
        }

        log.info("{}: Transition to the result coupon add form.", slidePanelService.getCurrentExpanded());
        CouponResultImpactView couponView = campaignView.getResultImpactCouponView();

        SlidePanelService.Location location = couponView.getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);
        couponView.setTargetComponent(pan);
        // The shop id and tags must be set before activateViewState, because they feed the form
        // that activation builds.
        couponView.setShopIdForProductCatalogs(campaignView.getShopIdForProductGroups());
        couponView.setShopGroupLabels(campaignView.getTags());
        couponView.setMode(ModeForm.Mode.ADD);
        couponView.activateViewState();
        // Expansion comes last, after the form is active in the target panel.
        slidePanelService.setExpanded(location, true);
    }

}
