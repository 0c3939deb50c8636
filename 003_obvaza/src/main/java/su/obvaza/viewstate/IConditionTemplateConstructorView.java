/*
 * Contract for a window-based editor of ConditionTemplate values. activate receives a condition
 * plus one Consumer for save and one for cancel. An overload also passes constant Tokens and
 * CounterTemplates. The editor exposes its syntax resources and its Vaadin Window.
 */
package su.obvaza.viewstate;

import com.vaadin.ui.Window;

import java.util.List;
import java.util.function.Consumer;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.xml.SyntaxResources;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.viewstate.impl.common.template.constructor.Token;

public interface IConditionTemplateConstructorView extends ClaraWireCallback {
    void activate(ConditionTemplate condition, Consumer<ConditionTemplate> onSave, Consumer<ConditionTemplate> onCancel);
    /**
     * In this overload, constants come before the callbacks but counters come after them.
     */
    void activate(ConditionTemplate activeCondition, List<Token> constants, Consumer<ConditionTemplate> onSave, Consumer<ConditionTemplate> onCancel, List<CounterTemplate> counters);

    List<SyntaxResources> getSyntaxResources();
    Window getWindow();
}
