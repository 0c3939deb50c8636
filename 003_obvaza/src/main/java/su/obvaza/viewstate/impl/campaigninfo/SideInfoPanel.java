/*
 * Controls a side panel in the info layout that can slide open or closed, for each request. The
 * Clara template supplies the layout, split panel, toggle button and right-hand panel;
 * claraReadyPhase then binds one click listener to the toggle button. A click flips the listener's
 * open flag and moves the panel. showPanel sets the state directly and updates that flag, so the
 * next click still toggles correctly.
 */
package su.obvaza.viewstate.impl.campaigninfo;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope("request")
@ClaraWired(templates = "side-info-container.xml")
public class SideInfoPanel implements ClaraWireCallback {

    /**
     * Created in claraReadyPhase; showPanel needs it, so it must not be called before wiring.
     */
    private OpenDraftPanelButtonClickListener openDraftPanelButtonClickListener;
    @UiField("InfoLay")
    private AbsoluteLayout infoLay;
    @UiField
    private Panel info;
    @UiField("DraftSplitPanel")
    private HorizontalLayout draftSplitPanel;
    @UiField
    private Button splitActionBtn;
    @UiField("DraftSplitPanelRightPath")
    private Panel draftSplitPanelRightPath;

    public SideInfoPanel() {
    }

    @Override
    public void claraReadyPhase() {
        openDraftPanelButtonClickListener = new OpenDraftPanelButtonClickListener();
        splitActionBtn.addClickListener(openDraftPanelButtonClickListener);
    }

    /**
     * Opening puts the split panel's left edge at 10% of infoLay, so it covers most of the width,
     * and swaps the button icon.
     */
    private void openDraftPanel() {
        AbsoluteLayout.ComponentPosition componentPosition = infoLay.getPosition(draftSplitPanel);
        componentPosition.setLeft(10f, Sizeable.Unit.PERCENTAGE);
        infoLay.setPosition(draftSplitPanel, componentPosition);
        splitActionBtn.removeStyleName("icon-left");
        splitActionBtn.addStyleName("icon-right");

        // The right-hand panel may have no content, hence the null check before showing it.
        if (draftSplitPanelRightPath.getContent() != null) {
            draftSplitPanelRightPath.getContent().setVisible(true);
        }
    }

    private void closeDraftPanel() {
        AbsoluteLayout.ComponentPosition componentPosition = infoLay.getPosition(draftSplitPanel);
        // Closing moves the left edge to 92%, which leaves a narrow strip with the toggle button.
        componentPosition.setLeft(92f, Sizeable.Unit.PERCENTAGE);
        infoLay.setPosition(draftSplitPanel, componentPosition);
        splitActionBtn.removeStyleName("icon-right");
        splitActionBtn.addStyleName("icon-left");

        if (draftSplitPanelRightPath.getContent() != null) {
            draftSplitPanelRightPath.getContent().setVisible(false);
        }
    }

    /**
     * A null argument throws when unboxed at the first line.
     */
    public void showPanel(Boolean show) {
        openDraftPanelButtonClickListener.setIsOpened(show);
        if (show) {
            openDraftPanel();
        } else {
            closeDraftPanel();
        }

        // Unlike a button click, showPanel also hides the whole split panel when show is false.
        draftSplitPanel.setVisible(show);
    }

    public AbsoluteLayout getInfoLay() {
        return infoLay;
    }

    public Panel getInfo() {
        return info;
    }

    public HorizontalLayout getDraftSplitPanel() {
        return draftSplitPanel;
    }

    public Panel getDraftSplitPanelRightPath() {
        return draftSplitPanelRightPath;
    }

    public class OpenDraftPanelButtonClickListener implements Button.ClickListener {

        /**
         * Starts false, so the first click opens the panel unless showPanel has set it first.
         */
        boolean isOpened = false;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            if (isOpened) {
                SideInfoPanel.this.closeDraftPanel();
                isOpened = false;
            } else {
                SideInfoPanel.this.openDraftPanel();
                isOpened = true;
            }
        }

        public void setIsOpened(boolean isOpened) {
            this.isOpened = isOpened;
        }
    }
}
