/*
 * A session-scoped Spring view that sets up the condition template constructor for editing a kit's
 * conditions. It offers discount-object and position condition syntax in an 800 by 600 modal
 * window. After the parent setup it hides the type label, id, name, natural text, description
 * button, counter layouts and editor name row, and it re-weights the dialog buttons.
 */
package su.obvaza.viewstate.impl.constructor.condition;

import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Window;

import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.xml.SyntaxResources;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class KitConditionTemplateConstructorView extends ConditionTemplateConstructorView {

    /**
     * Filled by the Clara binder; claraReadyPhase hides it, so it must be bound by the time that
     * method runs.
     */
    @UiField
    private HorizontalLayout conditionTemplateEditorNameLayout;

    @Override
    public void claraReadyPhase() {
        // The parent setup runs first so that every hide and split change below wins over it.
        super.claraReadyPhase();

        getTemplateTypeLabelLayout().setVisible(false);
        templateIdLabel.setVisible(false);
        templateIdText.setVisible(false);
        templateNameLabel.setVisible(false);
        templateNameText.setVisible(false);
        naturalTextVL.setVisible(false);
        splitPanel1.setSplitPosition(40f);
        // The values 40 and 100 here, against 33 and 65 in the full view, give the kit editor its
        // own pane layout.
        splitPanel2.setSplitPosition(100f);
        editDescriptionButton.setVisible(false);
        // Ratio 1 lets the cancel button take the free width in the dialog button row.
        dialogButtonsHorizontalLayout.setExpandRatio(cancelTemplate, 1);
        counterOptionsLayout.setVisible(false);
        idCounterButtonsLayoutRoot.setVisible(false);
        conditionTemplateEditorNameLayout.setVisible(false);
    }

    /**
     * Offers only the discount-object and position condition function resources, unlike the full
     * view's discount and condition function set.
     */
    @Override
    public List<SyntaxResources> getSyntaxResources() {
        return Arrays.asList(SyntaxResources.DISCOUNT_OBJECT, SyntaxResources.POSITION_CONDITION_FUNCTIONS);
    }

    @Override
    public Window getWindow() {
        Window window = new Window("Редактор шаблона условия");
        window.setModal(true);
        window.setWidth("800px");
        window.setHeight("600px");
        window.center();
        window.setResizable(true);
        return window;
    }

}
