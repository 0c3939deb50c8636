/*
 * Shows what one history change record altered, as text from a Freemarker template placed in a
 * label. open stores the record, the field-name map and the close callback, unchecks the checkbox
 * and calls render. render works on a deep copy of the record, keeps only the keys whose old and
 * new values differ, replaces coded values (blocked, sex, the options bitmask) with Russian
 * display text, reformats dates and sends everything to the template. The checkbox listener copies
 * its value into show and renders again; the close button only runs the callback. claraReadyPhase
 * must have run before open, because it sets show and adds the listeners that open relies on.
 */
package su.obvaza.viewstate.impl.cards.historychanges;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.rits.cloning.Cloner;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.CustomCheckBoxGroupValues.CustomCheckboxGroupValues;
import su.obvaza.binding.BitMaskToSetConverter;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.cards.vo.VOHistoryChange;

/**
 * Session-scoped, so one instance per session keeps the record, names and callback between open
 * and the later renders started by the checkbox.
 */
@ClaraWired(templates = "diff-view-window.xml")
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class DiffViewController implements ClaraWireCallback {

    private final static Logger log = LoggerFactory.getLogger(DiffViewController.class);

    private VOHistoryChange voHistoryChange;
    private DiffViewCallback diffViewCallback;

    @UiField("DiffViewRoot")
    private VerticalLayout DiffViewRoot;

    @UiField("closeBtn")
    private Button closeBtn;

    @UiField("changedLbl")
    private Label changedLbl;

    @UiField("hide")
    private CheckBox hide;

    @Autowired
    private IFreemarkerService freemarkerService;

    /**
     * Passed to the template as "show"; it mirrors the hide checkbox and is false until the box is
     * checked.
     */
    private Boolean show;
    /**
     * Given to the template unchanged under "namesField"; this class never reads it.
     */
    private Map<String , String> namesField;

    /**
     * Run by the close button; the caller decides how the view is dismissed.
     */
    public interface DiffViewCallback {
        void exec();
    }

    @Override
    public void claraReadyPhase() {
        this.show = false;
        closeBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                diffViewCallback.exec();
            }
        });

        hide.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Each toggle renders again from the stored record, so only the show flag differs
                // between renders.
                show = (Boolean)hide.getValue();
                render();
            }
        });


    }

    public void open (VOHistoryChange historyChange , Map<String , String> namesField, DiffViewCallback callback){
        this.diffViewCallback = callback;
        this.voHistoryChange = historyChange;
        this.namesField = namesField;
        // Each newly opened record starts unchecked. If the box was checked, the value-change
        // listener also renders, so render can run twice here.
        hide.setValue(false);
        render();
    }

    private void render(){
        Cloner cloner = new Cloner();
        // render rewrites the map values with display text and formatted dates, so it works on a
        // copy; each later render then starts again from the raw values.
        VOHistoryChange historyChange = cloner.deepClone(voHistoryChange);
        Map<String, MapDifference.ValueDifference<Object>> change = new HashMap<>();

        // entriesDiffering keeps only keys present in both maps with unequal values, so a key
        // found in just one map is never shown as changed.
        change.putAll(Maps.difference(historyChange.getChangedOLD(), historyChange.getChangedNEW()).entriesDiffering());

        Map<String, Object> ctx = new HashMap<>();


        if (change.containsKey("blocked")) {
            // Each value must be an Integer for the cast to work: 1 shows as "Да" and anything
            // else as "Нет", e.g. 0 to 1 shows as Нет to Да.
            convertValueMapToDisplay(historyChange.getChangedOLD(), change, "blocked", value ->
                    Collections.singletonMap("blocked", ((int)value) == 1 ? "Да" : "Нет")
            );

            convertValueMapToDisplay(historyChange.getChangedNEW(), change, "blocked", value ->
                    Collections.singletonMap("blocked", ((int)value) == 1 ? "Да" : "Нет")
            );
        }

        if (change.containsKey("sex")) {
            convertValueMapToDisplay(historyChange.getChangedOLD(), change, "sex", value ->
                    Collections.singletonMap("sex", ((int)value) == 1 ? "Женский" : "Мужской")
            );

            convertValueMapToDisplay(historyChange.getChangedNEW(), change, "sex", value ->
                    Collections.singletonMap("sex", ((int)value) == 1 ? "Женский" : "Мужской")
            );
        }

        if (change.containsKey("options")) {

            // Splits the bitmask into option names and gives every name in OPTIONS_FTL_PROP its
            // own "Да"/"Нет" entry, so one "options" change becomes one entry per option.
            Function<Object, Map<String, Object>> optionsConverter = value -> {
                Set<String> values = new BitMaskToSetConverter(CustomCheckboxGroupValues.OPTIONS_FTL_PROP)
                        .convertToPresentation((int) value, null);

                Map<String, Object> displayValues = new HashMap<>();

                for (String option : CustomCheckboxGroupValues.OPTIONS_FTL_PROP) {
                    displayValues.put(option, values.contains(option) ? "Да" : "Нет");
                }
                return displayValues;
            };

            convertValueMapToDisplay(historyChange.getChangedOLD(), change, "options", optionsConverter);

            convertValueMapToDisplay(historyChange.getChangedNEW(), change, "options", optionsConverter);
        }

        // After expansion, every option shares the same difference even if its own flag is
        // unchanged, so keys whose display values now match are nulled. Replacing a value for an
        // existing key is not a structural change, so this loop can safely write to the map it
        // iterates.
        for (String changeKey: change.keySet()){
            if (ObjectUtils.nullSafeEquals(historyChange.getChangedNEW().get(changeKey), historyChange.getChangedOLD().get(changeKey))){
                change.put(changeKey, null);
            }
        }
        // Nulls must be dropped before toMap, which does not accept null values.
        change = change.entrySet().stream().filter(
                e1 -> e1.getValue() != null
        ).collect(Collectors.toMap(
                Map.Entry::getKey,
                Map.Entry::getValue
        ));

        // Runs after the comparison, so equality is judged on the raw values, not on the
        // reformatted dates.
        dateFormat(historyChange.getChangedOLD());
        dateFormat(historyChange.getChangedNEW());

        ctx.put("changedOLD" , historyChange.getChangedOLD());
        ctx.put("changedNEW" , historyChange.getChangedNEW());
        ctx.put("namesField", namesField);
        ctx.put("change", change);
        ctx.put("show" , show);
        try {
            String oldCard = freemarkerService.processTemplate(ctx,"diff-view.ftl");
            changedLbl.setValue(oldCard);
        } catch (FreemarkerException e) {
            // On failure the label keeps its previous text.
            log.error("freemarker error {}", e.getMessage());
        }
    }

    /**
     * Merges the converter's entries into values, overwriting key when the converter returns it,
     * as for blocked and sex. It then moves the difference stored under key onto every returned
     * key. On the NEW call for options, "options" is already gone from changes, so only the values
     * are merged.
     */
    public static void convertValueMapToDisplay (Map<String, Object> values, Map<String, MapDifference.ValueDifference<Object>> changes, String key, Function<Object, Map<String,Object>> converter){
        if (values.get(key) != null ) {
            Map<String, Object> displayValue = converter.apply(values.get(key));

            if (displayValue != null) {
                values.putAll(displayValue);
            }
            if (changes != null && changes.containsKey(key)) {
                MapDifference.ValueDifference diffValue = changes.remove(key);
                displayValue.entrySet().forEach(e -> {
                    MapDifference.ValueDifference  difference =  changes.put(e.getKey(), diffValue);
                });
            }
        }
    }

    public VerticalLayout getDiffViewRoot(){
        return this.DiffViewRoot;
    }

    /**
     * Rewrites every non-null value that parses as a zoned timestamp, or failing that as
     * yyyy-MM-dd, into dd.MM.yyyy. Values that match neither pattern stay unchanged.
     */
    private void dateFormat(Map<String, Object> change){
        for (Map.Entry<String , Object > obj: change.entrySet()) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat inputDateFormatMulti = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
            SimpleDateFormat inputDateFormatCardDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
                if (obj.getValue() != null) {
                    try {
                        calendar.setTime(inputDateFormatMulti.parse(obj.getValue().toString()));
                        String newDate = outputDateFormat.format(calendar.getTime());
                        // setValue replaces the value through the entry, which is allowed while
                        // the map is being iterated.
                        obj.setValue(newDate);
                    } catch (ParseException e) {
                        try {
                            calendar.setTime(inputDateFormatCardDate.parse(obj.getValue().toString()));
                            String newDate = outputDateFormat.format(calendar.getTime());
                            obj.setValue(newDate);
                        } catch (ParseException ex){

                        }
                    }
                }
        }
    }
}
