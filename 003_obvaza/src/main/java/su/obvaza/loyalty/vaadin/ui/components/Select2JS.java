/*
 * Server side of a select2 JavaScript widget. The option list and selected ids live in
 * ChosenJSState, which is sent to the client; allOptions mirrors that list by id for lookups and
 * duplicate checks. The client calls onChange with the new selection and a height; the server
 * replaces the selection with the ids it knows, notifies listeners and resizes. Writes go through
 * getState, which marks the state for resending, while reads use getStateClean.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.annotations.JavaScript;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.ui.AbstractJavaScriptComponent;
import com.vaadin.ui.JavaScriptFunction;

import elemental.json.JsonArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.list.UnmodifiableList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.vaadin.ui.components.chosenjs.ChosenJSState;

@JavaScript(value = { "chosenjs/select2.full.js", "chosenjs/template-engine.js", "chosenjs/chosenjs.js", "chosenjs/i18n/ru.js"})
@StyleSheet(value = {"chosenjs/select2.css", "chosenjs/select2-bootstrap-theme.css"})

public class Select2JS extends AbstractJavaScriptComponent {

    private static final Logger log = LoggerFactory.getLogger(Select2JS.class);

    // Listeners fire only on selection changes from the client; selectOption and the other server
    // calls do not notify them.
    private List<ValueChangedListener> valueChangedListeners;

    // Keeps one entry for each option in the state list, by id; add, remove and removeAll update
    // both together.
    private Map<String, ChosenJSState.Option> allOptions;

    public Select2JS() {
        super();
        initFuncs();
        setHeight("30px");
        setWidth("185px");

        // Lists start empty so add, remove and the client callback never meet null.
        getState().options = new ArrayList<ChosenJSState.Option>();
        getState().selectedOptionIds = new ArrayList<String>();
        valueChangedListeners = new ArrayList<ValueChangedListener>();
        allOptions = new HashMap<String, ChosenJSState.Option>();
    }

    public void addOption(ChosenJSState.Option option) {
        // An option whose id is already known is ignored, and the first one stays.
        if (!allOptions.containsKey(option.id)) {
            getState().options.add(option);
            allOptions.put(option.id, option);
        }
    }

    public void removeOption(String id) {
        if (allOptions.containsKey(id)) {
            // The option object found by id is removed from the list, and the id also leaves the
            // selection, so no selected id points to a missing option.
            getState().options.remove(getOption(id));
            getState().selectedOptionIds.remove(id);
            allOptions.remove(id);
        }
    }

    public void removeAllOptions() {
        getState().options.clear();
        getState().selectedOptionIds.clear();
        allOptions.clear();
    }

    public void selectOption(String optionId) {
        // Unknown ids and ids already selected are skipped, so the selection holds no duplicates.
        if (allOptions.containsKey(optionId) && !getState().selectedOptionIds.contains(optionId)) {
            getState().selectedOptionIds.add(optionId);
        }
    }

    public void deselectOption(String optionId) {
        if (allOptions.containsKey(optionId) && getState().selectedOptionIds.contains(optionId)) {
            getState().selectedOptionIds.remove(optionId);
            getState().selectedOptionIds.remove(optionId);
        }
    }

    public void clearSelection() {
        getState().selectedOptionIds.clear();
    }

    public ChosenJSState.Option getOption(String id) {
        return allOptions.get(id);
    }

    public List<ChosenJSState.Option> getOptions() {
        // Read-only view over the live state list, taken without marking the state changed.
        return (List<ChosenJSState.Option>) UnmodifiableList.decorate(getStateClean().options);
    }

    public List<ChosenJSState.Option> getSelectedOptions() {
        ArrayList<ChosenJSState.Option> options = new ArrayList<ChosenJSState.Option>();
        // Result follows selection order; each id maps through allOptions.
        for (String selectedOption : getState().selectedOptionIds) {
            options.add(allOptions.get(selectedOption));
        }
        return options;
    }

    private void initFuncs() {
        addFunction("onChange", new JavaScriptFunction() {
            @Override
            public void call(JsonArray arguments) {
                // Argument 0 is the array of selected ids; the selection is rebuilt from it and
                // unknown ids are dropped.
                JsonArray ids = arguments.getArray(0);
                getState().selectedOptionIds.clear();
                for (int i = 0; i < ids.length(); i++) {
                    String selid = ids.get(i).asString();
                    if (getOption(selid) != null) {
                        getState().selectedOptionIds.add(selid);
                    }
                }
                // Listeners run after the selection is rebuilt, so getSelectedOptions already
                // returns the new values.
                for (ValueChangedListener vcl : valueChangedListeners) {
                    vcl.changed();
                }
                Double height = arguments.getNumber(2);
                if (height == getHeight()) return;
                // Argument 2 is the widget height from the client, cut to whole pixels; 47.6
                // becomes "47px".
                setHeight(height.intValue() + "px");
            }
        });
    }

    @Override
    protected ChosenJSState getState() {
        return (ChosenJSState) super.getState();
    }

    /**
     * Получение состояния без логики наворачиваемой на методы
     * Методы используются только для получения данных
     */
    protected ChosenJSState getStateClean() {
        // Passing false leaves the state unmarked, so reads do not cause a resend to the client.
        return (ChosenJSState) super.getState(false);
    }

    public void addValueChangeListener(ValueChangedListener valueChangedListener) {
        valueChangedListeners.add(valueChangedListener);
    }

    public void removeValueChangeListener(ValueChangedListener valueChangedListener) {
        valueChangedListeners.remove(valueChangedListener);
    }

    public String getPlaceholder() {
        return getStateClean().placeholder;
    }

    public void setPlaceholder(String placeholder) {
        getState().placeholder = placeholder;
    }

    // Serializable because listeners are held by the component, which Vaadin serializes with the
    // session.
    public interface ValueChangedListener extends Serializable {
        public void changed();
    }
}
