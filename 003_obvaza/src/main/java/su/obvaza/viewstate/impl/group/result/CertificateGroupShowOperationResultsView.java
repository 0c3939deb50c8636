/*
 * Session-scoped subclass of CertificateShowOperationResultsView. After the parent's ready phase,
 * it fixes the window at 740px, shows the close and clear-and-close buttons and lets the button
 * row size to its content.
 */
package su.obvaza.viewstate.impl.group.result;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CertificateGroupShowOperationResultsView extends CertificateShowOperationResultsView {

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
        getWindow().setWidth("740px");
        getClearAndCloseBtn().setVisible(true);
        getCloseBtn().setVisible(true);
        getButtonsLayout().setSizeUndefined();
    }

}
