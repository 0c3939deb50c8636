/*
 * A session-scoped Spring view that sets up the condition template constructor for full editing.
 * It offers discount and condition function syntax in a large modal window. The id, name, natural
 * text and description controls are visible, while both counter layouts are hidden.
 */
package su.obvaza.viewstate.impl.constructor.condition;

import com.vaadin.ui.Window;

import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.xml.SyntaxResources;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class FullConditionTemplateConstructorView extends ConditionTemplateConstructorView {

    @Override
    public List<SyntaxResources> getSyntaxResources() {
        return Arrays.asList(SyntaxResources.DISCOUNT, SyntaxResources.CONDITION_FUNCTION);
    }

    /**
     * A new window is built on each call: 1200px wide, 80% high, centered, modal and resizable.
     */
    @Override
    public Window getWindow() {
        Window window = new Window("Редактор шаблона условия");
        window.setModal(true);
        window.setWidth("1200px");
        window.setHeight("80%");
        window.center();
        window.setResizable(true);
        return window;
    }

    /**
     * The parent setup runs first, so the visibility and split positions set below override
     * whatever it set.
     */
    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
        templateIdLabel.setVisible(true);
        templateIdText.setVisible(true);
        templateNameLabel.setVisible(true);
        templateNameText.setVisible(true);
        naturalTextVL.setVisible(true);
        splitPanel1.setSplitPosition(33f);
        splitPanel2.setSplitPosition(65f);
        editDescriptionButton.setVisible(true);
        counterOptionsLayout.setVisible(false);
        idCounterButtonsLayoutRoot.setVisible(false);
    }

}
