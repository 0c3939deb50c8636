/*
 * Card variant of the results window. The group-row labels are plain fields that callers set, and
 * the ready phase widens the window and shows both close buttons. As a session-scoped bean without
 * a proxy, one instance serves the whole HTTP session, so its table and list are reused between
 * operations.
 */
package su.obvaza.viewstate.impl.group.result;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardShowAssetsResults extends AbstractShowAssetsResults {
    private String successTableMessage;
    private String failTableMessage;

    @Override
    public void claraReadyPhase() {
        // The base must run first, because getWindow and the button getters return what it creates
        // or binds.
        super.claraReadyPhase();
        getWindow().setWidth("740px");
        getClearAndCloseBtn().setVisible(true);
        getCloseBtn().setVisible(true);
        getButtonsLayout().setSizeUndefined();
    }

    @Override
    public String getObjectName() {
        return "карт";
    }

    @Override
    public String getKeyColumnHeader() {
        return "Номер карты";
    }

    @Override
    public String getSuccessTableMessage() {
        return successTableMessage;
    }

    @Override
    public void setSuccessTableMessage(String successTableMessage) {
        this.successTableMessage = successTableMessage;
    }

    @Override
    public String getFailTableMessage() {
        return failTableMessage;
    }

    @Override
    public void setFailTableMessage(String failTableMessage) {
        this.failTableMessage = failTableMessage;
    }
}
