/*
 * Session-scoped variant of the uses window, built from the template-uses-window.xml Clara
 * template. It adds a header layout that is shown or hidden according to whether the window is
 * opened after an edit. Its three-argument open delegates to the inherited open and then sets the
 * header's visibility.
 */
package su.obvaza.viewstate.impl.campaignuseswindow;

import com.vaadin.ui.HorizontalLayout;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "template-uses-window.xml", attributeParsers = {
        AwesomeIconAttributeParser.class })
public class TemplateCampaignUsesWindow extends AbstractCampaignUsesWindow {

    @UiField
    private HorizontalLayout infoWindowHeaderLayout;

    // The inherited two-argument open is still callable and leaves the header's visibility as it
    // was.
    public void open(List<Campaign> campaigns, List<Campaign> templates, boolean afterEdit) {
        super.open(campaigns, templates);
        // The header is visible only when afterEdit is true.
        infoWindowHeaderLayout.setVisible(afterEdit);
    }

}
