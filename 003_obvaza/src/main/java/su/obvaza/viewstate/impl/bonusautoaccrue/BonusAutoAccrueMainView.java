/*
 * Session-scoped container that places the bonus auto-accrue campaign table and the bonus impact
 * schedule table on two tabs of one tab sheet. Once Clara has bound the template fields,
 * claraReadyPhase fills the tabs and adds a listener that reinitialises the schedule table
 * whenever its tab is selected. activateViewState then shows the layout in the slide-panel target,
 * labels the header and activates the campaign table inside its tab.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue;

import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.LoyaltyLocationAware;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.HeaderViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.bonusautoaccrue.schedule.BonusImpactScheduleTableView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = {"bonus-auto-accrue-main-view.xml"})
public class BonusAutoAccrueMainView implements SingleComponentViewStateBuilder, LoyaltyLocationAware {

    @UiField("mainBonusScheduleRoot")
    private VerticalLayout rootLayout;

    @UiField("mainTabSheet")
    private TabSheet mainTabSheet;

    @UiField
    private Panel campaignTab;

    @UiField
    @Permission
    private Panel scheduleTab;

    @Autowired
    @Lazy
    private BonusImpactScheduleTableView scheduleTableView;

    @Autowired
    @Lazy
    private BonusAutoAccrueCampaignTableView campaignTableView;

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    @Autowired
    @Lazy
    private HeaderViewStateBuilder headerViewStateBuilder;

    // This is the container the root layout is shown in. It is either set from outside or, if
    // still null, looked up on first activation and kept after that.
    private SingleComponentContainer target;

    @Override
    public void claraReadyPhase() {
        campaignTab.setContent(campaignTableView.getRootComponent());
        scheduleTab.setContent(scheduleTableView.getRootComponent());

        // Captions are set by position, so the template must list the campaign tab first and the
        // schedule tab second.
        mainTabSheet.getTab(0).setCaption("Акции");
        mainTabSheet.getTab(1).setCaption("Расписание");

        // The intersection cast makes the lambda Serializable. The schedule table is reinitialised
        // on every switch to its tab, and selecting the campaign tab does nothing.
        mainTabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
            if (event.getTabSheet().getSelectedTab().getId().equals("scheduleTab"))
                scheduleTableView.initWorkingStateLayout();
        });
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    @Override
    public void activateViewState() {
        slidePanelService.setExpanded(SlidePanelService.Location.BONUS_AUTO_ACCRUE_TABLE, true);
        if (target == null)
            target = slidePanelService.getTargetPanel(this.getViewLocation());
        target.setContent(rootLayout);
        headerViewStateBuilder.setSectionLabel(SlidePanelService.Location.BONUS_AUTO_ACCRUE_TABLE);
        // The campaign table is given the campaign tab as its container before activation, so its
        // activation has the tab as its target.
        campaignTableView.setTargetComponent(campaignTab);
        campaignTableView.activateViewState();
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return campaignTableView.getViewLocation();
    }
}
