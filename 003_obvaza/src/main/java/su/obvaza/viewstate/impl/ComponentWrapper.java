/*
 * Builds Vaadin input widgets for a map of template variables and then moves values between those
 * widgets and callers. init() clears the state, makes one component per variable through
 * componentWrapper(), and then attaches validators in applyRules(). Each editable component is
 * paired with an Accessor that reads and writes its value. Three maps keyed by variable id hold
 * this state: controls holds every component, accessors holds only the editable ones, and buttons
 * holds the button-based ones. getValues(), getDisplays() and the setValues() overloads read and
 * write through the accessors, while isIncomplete() and isValid() check them.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.v7.data.validator.StringLengthValidator;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.dialogs.accessors.resultetemplateaccessor.Accessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.AccumulationDiscountAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.BooleanAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.CardGroupAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.CatalogAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.ComboAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.CouponGenAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.DateAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.DoubleAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.IntAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.LifeLimitAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.MultiItemsAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.ProductGroupAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.ProductListAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.SegmentGroupAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.TextAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.TimeLimitAccessor;
import su.obvaza.dialogs.accessors.resultetemplateaccessor.ValutAccessor;
import su.obvaza.loyalty.api.models.Accumulation;
import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.loyalty.api.models.MultiItem;
import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.utils.StringTools;
import su.obvaza.loyalty.vaadin.ui.components.TimeLimitLayout;
import su.obvaza.viewstate.impl.validator.DoubleGreaterThanValidator;
import su.obvaza.viewstate.impl.validator.DoubleLessThanValidator;
import su.obvaza.viewstate.impl.validator.RangeDoubleValidator;

import static su.obvaza.loyalty.api.models.template.VariableType.*;

public class ComponentWrapper {
    private static final Logger log = LoggerFactory.getLogger(ComponentWrapper.class);
    private static final String STYLE_TEMPLATE_FILLER_BTN = "templateFillerBtn";
    private static final String LABEL_NAME_CREATE_LIST = "составьте список...";

    /**
     * Types whose empty accessor gets the "colorRed" style in isIncomplete(). The setValues()
     * overload uses a local list with the same name, and that local list is not this one.
     */
    private static List<VariableType> types = Arrays.asList(CATALOG, PRODUCT_GROUPS, PRODUCT_LIST, CARD_GROUPS, PRODUCT_OPTIONS, MULTI_DOUBLE, MULTI_INT, MULTI_STRING, MULTI_TEXT, STRING, VALUT);

    /**
     * Maps each caption to a string code for INPUT_SOURCE_CARD combos. wrapCombo() inverts the
     * map, so each code becomes the combo item and its caption is shown for it.
     */
    private static final Map<String, String> INPUT_METHODS = new HashMap<>();
    static {
        INPUT_METHODS.put("Вручную", "1");
        INPUT_METHODS.put("Сканер штрих-кода", "2");
        INPUT_METHODS.put("Ридер карт", "4");
        INPUT_METHODS.put("Банковский терминал", "8");
        INPUT_METHODS.put("Получение данных с сервера", "16");
    }

    /**
     * Accessors by variable id. STATIC_TEXT variables have no entry here, so they never appear in
     * getValues(), getDisplays() or the checks. It is a HashMap, so iteration order is not the
     * order of the variables.
     */
    private Map<String, Accessor> accessors = new HashMap<>();
    /**
     * Holds only the components made by wrapButton(), under the same ids. They are cast to Button
     * when stored, so an entry exists only when isBtn was set.
     */
    private Map<String, Button> buttons = new HashMap<>();
    /**
     * A LinkedHashMap, so getControls() returns components in the order componentWrapper() was
     * called, which during init() is the variables map's iteration order.
     */
    private Map<String, Component> controls = new LinkedHashMap<>();

    /**
     * Rebuilds all state from scratch, so a second call replaces the first set of components
     * rather than adding to it. A null map leaves all three maps empty.
     */
    public void init(Map<String, TemplateVariable> variables) {
        controls.clear();
        buttons.clear();
        accessors.clear();

        if (variables != null) {
            // All components must exist before applyRules() runs, because GT and LT rules look up
            // other variables' controls by id in the controls map.
            variables.forEach(this::componentWrapper);
            applyRules(variables);
        }
    }

    /**
     * Picks the widget and accessor from the variable type. The widget is a label, text field,
     * date field, button, combo, checkbox or time-limit layout. It then registers the widget under
     * the id in the state maps. Calling it again with the same id overwrites the earlier entries.
     */
    public Component componentWrapper(String id, TemplateVariable templateVariable) {
        Accessor acc = null;
        Component component = null;
        boolean isBtn = false;

        // For button-based cases the caption defaults to a fixed prompt, and the variable's label
        // replaces it when it is not empty. STATIC_TEXT alone gets no accessor.
        switch (templateVariable.getType()) {
            case STATIC_TEXT:
                // A static label only shows text and stores no value, so acc stays null for it.
                Label lbl = new Label(templateVariable.getLabel());
                lbl.addStyleName("templateFillerLbl");
                lbl.setWidthUndefined();
                component = lbl;
                break;

            case INT:
                component = wrapTextField(templateVariable, 50, "templateFillerIntText");
                acc = new IntAccessor();
                break;

            case DOUBLE:
                component = wrapTextField(templateVariable, 60, "templateFillerDoubleText");
                acc = new DoubleAccessor();
                break;

            case DATE:
                DateField fieldD = new DateField();
                fieldD.addStyleName("templateFillerDate");
                fieldD.addStyleName("tiny");
                fieldD.setWidth(100f, Sizeable.Unit.PIXELS);
                component = fieldD;
                acc = new DateAccessor();
                break;

            case CODES:
                // The local label variable is declared here and reused by the later cases, since
                // all cases of a switch share one scope.
                String label = "составьте список кодов товара...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                // CODES, BARCODES, CARDS and MULTI_STRING all use a MULTI_STRING
                // MultiItemsAccessor. PRODUCT_OPTIONS and the other multi types pass their own
                // type.
                acc = new MultiItemsAccessor(MULTI_STRING);
                isBtn = true;
                break;

            case BARCODES:
                label = "составьте список штрих-кодов...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new MultiItemsAccessor(MULTI_STRING);
                isBtn = true;
                break;

            case PRODUCT_LIST:
                label = LABEL_NAME_CREATE_LIST;
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new ProductListAccessor();
                isBtn = true;
                break;

            case CATALOG:
                label = "составьте каталог...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new CatalogAccessor();
                isBtn = true;
                break;

            case PRODUCT_GROUPS:
                label = "выберите группу...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new ProductGroupAccessor();
                isBtn = true;
                break;

            case MULTI_STRING:
                label = LABEL_NAME_CREATE_LIST;
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new MultiItemsAccessor(MULTI_STRING);
                isBtn = true;
                break;

            case MULTI_INT:
                label = LABEL_NAME_CREATE_LIST;
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new MultiItemsAccessor(MULTI_INT);
                isBtn = true;
                break;

            case MULTI_DOUBLE:
                label = LABEL_NAME_CREATE_LIST;
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new MultiItemsAccessor(MULTI_DOUBLE);
                isBtn = true;
                break;

            case MULTI_TEXT:
                label = LABEL_NAME_CREATE_LIST;
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new MultiItemsAccessor(MULTI_TEXT);
                isBtn = true;
                break;

            case PRODUCT_OPTIONS:
                label = "укажите признаки...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new MultiItemsAccessor(PRODUCT_OPTIONS);
                isBtn = true;
                break;

            case CARDS:
                label = "введите номера карт...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new MultiItemsAccessor(MULTI_STRING);
                isBtn = true;
                break;

            case CARD_GROUPS:
                label = "выберите группу...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new CardGroupAccessor();
                isBtn = true;
                break;

            case CHOOSE:
                // The const list maps caption to value, and wrapCombo() turns each value into the
                // item.
                component = wrapCombo(templateVariable.getConstList());
                acc = new ComboAccessor();
                break;

            case COUPON_GENERATION:
                label = "настройте купон...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new CouponGenAccessor();
                isBtn = true;
                break;

            case ACCUMULATION:
                label = "настройте диапазоны накоплений...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new AccumulationDiscountAccessor();
                isBtn = true;
                break;

            case VALUT:
                label = "укажите валюту...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new ValutAccessor();
                isBtn = true;
                break;

            case LIFE_LIMIT:
                label = "настройте срок действия...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new LifeLimitAccessor();
                isBtn = true;
                break;

            case TIME_LIMIT:
                // TimeLimitLayout is used as is, with no caption or style from the variable, and
                // it is not put in the buttons map.
                component = new TimeLimitLayout();
                acc = new TimeLimitAccessor();
                break;

            case BOOL_TEXT:
                // A checkbox with no label gets an empty caption rather than null.
                label = "";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapCheckBox(label);
                acc = new BooleanAccessor();
                break;

            case INPUT_SOURCE_CARD:
                component = wrapCombo(INPUT_METHODS);
                acc = new ComboAccessor();
                break;

            case SEGMENT_GROUP:
                label = "выберите сегменты...";
                if (StringUtils.isNotEmpty(templateVariable.getLabel())) {
                    label = templateVariable.getLabel();
                }
                component = wrapButton(label, STYLE_TEMPLATE_FILLER_BTN);
                acc = new SegmentGroupAccessor();
                isBtn = true;
                break;

            default:
                // Every type not named above falls back to a 120 px text field with a
                // TextAccessor. This includes TEXT, which is why applyRules() can cast a TEXT
                // accessor to TextAccessor.
                component = wrapTextField(templateVariable, 120);
                acc = new TextAccessor();
                break;
        }

        // Every component gets this margin style, including labels and layouts.
        component.addStyleName("live_text_margin");

        if (acc != null) {
            // Binds the accessor to its component. The accessor's unwrap() later hands this
            // component back for styling and validators.
            acc.wrap(component);
            accessors.put(id, acc);
        }
        controls.put(id, component);

        if (isBtn) {
            // The cast holds because isBtn is set only in cases that built the component with
            // wrapButton().
            buttons.put(id, (Button) component);
        }

        // The component id equals the variable id, so a component can be matched back to its
        // variable.
        component.setId(id);

        return component;
    }

    /**
     * Shorthand that passes a null style, so the field gets the "templateFillerText" style.
     */
    private static TextField wrapTextField(TemplateVariable templateVariable, Integer width) {
        return wrapTextField(templateVariable, width, null);
    }

    /**
     * Width is in pixels. For example, INT gives 50 px, DOUBLE 60 px and the fallback 120 px.
     */
    private static TextField wrapTextField(TemplateVariable templateVariable, Integer width, String style) {
        TextField field = new TextField();
        if (style != null) {
            field.addStyleName(style);
        } else field.addStyleName("templateFillerText");

        field.addStyleName("tiny");
        field.setWidth(width.intValue(), Sizeable.Unit.PIXELS);
        // A non-empty initial value is shown as the field's text. Only when there is none does the
        // label become the input prompt. With a null label and no initial value, the field is left
        // blank with no prompt.
        if (templateVariable.getInitValue() != null && !templateVariable.getInitValue().isEmpty()) {
            field.setValue(templateVariable.getInitValue());
        } else if (templateVariable.getLabel() != null) {
            field.setInputPrompt(templateVariable.getLabel());
        }
        return field;
    }

    private static Button wrapButton(String caption, String style) {
        Button btn = new Button(caption);
        btn.addStyleName(style);
        btn.addStyleName("tiny");
        return btn;
    }

    private static CheckBox wrapCheckBox(String caption) {
        return wrapCheckBox(caption, null);
    }

    /**
     * A style is added only when it is non-empty. The "small" style is always added.
     */
    private static CheckBox wrapCheckBox(String caption, String style) {
        CheckBox checkBox = new CheckBox(caption);
        if (StringUtils.isNotEmpty(style)) {
            checkBox.addStyleName(style);
        }
        checkBox.addStyleName("small");
        return checkBox;
    }

    /**
     * The map goes caption → value. It is inverted to value → caption, so items are the values and
     * the caption generator shows the caption. For example, "1" is an item shown with the caption
     * that maps to "1" in INPUT_METHODS.
     */
    private static ComboBox wrapCombo(Map<String, String> map) {
        ComboBox<String> box = new ComboBox<>();
        box.addStyleName("tiny");
        // The style name includes this instance's hash code, so each combo gets its own style
        // name.
        box.addStyleName("templateFillerCombo-" + box.hashCode());
        box.setTextInputAllowed(false);
        // Text entry and empty selection are turned off, so the user can only pick one of the
        // listed items.
        box.setEmptySelectionAllowed(false);

        Map<String, String> entities = new HashMap<>();
        map.entrySet().stream().forEach(stringStringEntry -> {
            // Two captions with the same value collide after the inversion. The warning is logged
            // and the caption stored later wins. Which one is later depends on the source map's
            // iteration order.
            if(entities.containsKey(stringStringEntry.getValue())) {
                log.warn("Key {} is exist", stringStringEntry.getValue());
            }
            entities.put(stringStringEntry.getValue(), stringStringEntry.getKey());
        });

        box.setItemCaptionGenerator(entities::get);
        // Items come from a HashMap key set, so the listed order does not follow the source map's
        // order.
        box.setItems(entities.keySet());

        return box;
    }

    /**
     * Returns the raw value of every accessor, keyed by variable id. The cast assumes each
     * accessor's getValue() yields a String. The result is a new map, so changes to it do not
     * touch this object.
     */
    public Map<String, String> getValues() {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Accessor> entry : accessors.entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), (String) entry.getValue().getValue());
            }
        }
        return values;
    }

    /**
     * Like getValues(), but with each accessor's display text instead of its value.
     */
    public Map<String, String> getDisplays() {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Accessor> entry : accessors.entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue().getDisplay());
            }
        }
        return values;
    }

    /**
     * Overload without life limits. It passes null for them, so in the main setValues() LIFE_LIMIT
     * values are skipped here.
     */
    public void setValues(Map<String, String> values, Map<Integer, Catalog> catalogs,
                          Map<String, Map<String, CampaignProductGroup>> groups,
                          Map<String, Map<String, SimpleCardGroup>> cardGroups,
                          Map<String, CouponSettings> coupons,
                          Map<String, Accumulation> accumulations,
                          Map<String, Valut> valuts ,
                          Map<String, SegmentGroup> segmentGroups){

        setValues(values,catalogs,groups,cardGroups,coupons, accumulations, null, valuts, segmentGroups);
    }

    /**
     * Loads stored string values into the accessors. Reference types (catalogs, product groups,
     * card groups, coupons, accumulations, life limits, currencies, segment groups) are resolved
     * from the given lookup maps, list types are split into MultiItems, and the rest are set as
     * plain strings. A null lookup map or a null value leaves that accessor unchanged.
     */
    public void setValues(Map<String, String> values, Map<Integer, Catalog> catalogs,
                          Map<String, Map<String, CampaignProductGroup>> groups,
                          Map<String, Map<String, SimpleCardGroup>> cardGroups,
                          Map<String, CouponSettings> coupons,
                          Map<String, Accumulation> accumulations,
                          Map<String, LifeLimit> lifeLimits,
                          Map<String, Valut> valuts ,
                          Map<String, SegmentGroup> segmentGroups){

        // This local list shadows the static types field, so only these five list types go through
        // the splitting branch below.
        List<VariableType> types = Arrays.asList(PRODUCT_OPTIONS, MULTI_DOUBLE, MULTI_INT, MULTI_STRING, MULTI_TEXT);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            Accessor acc = accessors.get(entry.getKey());
            if (acc != null) {
                String value = entry.getValue();
                if (CATALOG == acc.getType() || PRODUCT_LIST == acc.getType()) {
                    if (catalogs != null && value != null) {
                        // Catalogs are keyed by Integer, so the stored string must parse as an
                        // int. A non-numeric value throws NumberFormatException out of this method
                        // and stops the remaining entries.
                        Integer catalogId = Integer.valueOf(value);
                        Catalog catalog = catalogs.get(catalogId);
                        if (catalog != null) {
                            acc.setValue(catalog);
                            log.debug("catalog founded id {} in list {}", catalogId, catalogs);
                        } else {
                            log.warn("catalog not found id: {} in list {}", catalogId, catalogs);
                        }
                    }

                } else if (PRODUCT_GROUPS == acc.getType()) {
                    if (groups != null && value != null) {
                        // Product groups are looked up by the stored string itself. The value set
                        // on the accessor is the inner map of groups found under that key.
                        if (groups.get(value) != null) {
                            acc.setValue(groups.get(value));
                        } else {
                            log.warn("Product group ids aren't found: {} in list {}", groups.get(value), groups);
                        }
                    }
                } else if (types.contains(acc.getType())) {
                    if (value != null) {
                        List<String> elements = new ArrayList<>();
                        try {
                            // MULTI_STRING and PRODUCT_OPTIONS are split on commas with a
                            // single-quote argument. The numeric and MULTI_TEXT lists are split on
                            // commas with an empty string and false.
                            switch (acc.getType()) {
                                case MULTI_STRING:
                                case PRODUCT_OPTIONS:
                                    elements.addAll(StringTools.splitString(value, ",", "\'"));
                                    break;
                                case MULTI_INT:
                                case MULTI_DOUBLE:
                                case MULTI_TEXT:
                                    elements.addAll(StringTools.splitString(value, ",", "", false));
                                    break;
                            }
                        } catch (Exception e) {
                            log.error("Wrap multi item: StringTools.splitString exception. {}", e.getMessage());
                        }
                        List<MultiItem> items = new ArrayList<>();
                        for (String element : elements) {
                            // Each piece becomes one MultiItem. A stored "a,b" with two pieces
                            // gives two items.
                            items.add(new MultiItem(element));
                        }
                        acc.setValue(items);
                    }
                } else if (CARD_GROUPS == acc.getType()) {
                    if (cardGroups != null && value != null) {
                        if (cardGroups.get(value) != null) {
                            acc.setValue(cardGroups.get(value));
                        } else {
                            log.warn("Card group ids aren't found: {} in list {}", cardGroups.get(value), cardGroups);
                        }
                    }
                } else if(acc.getType() == COUPON_GENERATION) {
                    if(coupons != null && value != null) {
                        CouponSettings coupon = coupons.get(value);
                        if(coupon != null){
                            acc.setValue(coupon);
                            log.debug("coupon settings founded id {} in list {}", coupon, coupons);
                        } else {
                            log.warn("coupon settings not found id: {} in list {}", coupon, coupons);
                        }
                    }
                } else if(acc.getType() == ACCUMULATION){
                    if(accumulations != null && value != null) {
                        Accumulation accumulation = accumulations.get(value);
                        if(accumulation != null){
                            acc.setValue(accumulation);
                            log.debug("accumulation founded id {} in list {}", accumulation, accumulations);
                        } else {
                            log.warn("accumulation not found id: {} in list {}", accumulation, accumulations);
                        }
                    }
                } else if(acc.getType() == LIFE_LIMIT) {
                    if(lifeLimits != null && value != null) {
                        LifeLimit lifeLimit = lifeLimits.get(value);
                        if(lifeLimit != null) {
                            acc.setValue(lifeLimit);
                            log.debug("lifeLimit founded id {} in list {}", lifeLimit, lifeLimits);
                        } else {
                            log.warn("lifeLimit not found id: {} in list {}", lifeLimit, lifeLimits);
                        }
                    }
                } else if(acc.getType() == VALUT) {
                    if(valuts != null && value != null) {
                        Valut valut = valuts.get(value);
                        if(valut != null) {
                            acc.setValue(valut);
                            log.debug("valut founded id {} in list {}", valut, valuts);
                        } else {
                            log.warn("valut not found id: {} in list {}", valut, valuts);
                        }
                    }
                } else if(acc.getType() == SEGMENT_GROUP) {
                    // Unlike the other lookups, segment groups are keyed by the variable id, not
                    // by the stored value, so the value itself is not used here. When no group is
                    // found, nothing is set and nothing is logged.
                    if(segmentGroups != null && entry.getKey() != null) {
                        SegmentGroup segmentGroup = segmentGroups.get(entry.getKey());
                        if(segmentGroup != null) {
                            acc.setValue(segmentGroup);
                        }
                    }

                } else {
                    // Plain types, such as text, numbers, dates and combos, take the stored string
                    // directly.
                    acc.setValue(value);
                }
                // Clears the red highlight that isIncomplete() may have added, because the field
                // now has a value.
                acc.unwrap().removeStyleName("colorRed");
            } else {
                // Logs an error for an id with no accessor and carries on with the next entry. A
                // STATIC_TEXT id also lands here, since it has no accessor.
                log.error("Mismatching ids values: {} and accessors: {}", values, accessors);
            }
        }
    }

    /**
     * Sets one already-resolved value by id, with no lookup or parsing. An unknown id is ignored
     * without logging.
     */
    public void setValues(String id, Object value) {
        Accessor acc = accessors.get(id);
        if (acc != null) {
            acc.setValue(value);
            acc.unwrap().removeStyleName("colorRed");
        }
    }

    /**
     * Returns true as soon as one accessor reports empty. Because of the break, only that first
     * empty accessor in the map's iteration order can be highlighted, and only if its type is in
     * the static types list. Accessors that are not empty are skipped, and an empty accessors map
     * gives false.
     */
    public boolean isIncomplete() {
        boolean isIncomplete = false;
        for (Accessor accessor : accessors.values()) {
            if (!accessor.isEmpty()) {
                continue;
            }
            if (types.contains(accessor.getType())) {
                accessor.unwrap().addStyleName("colorRed");
            }
            isIncomplete = true;
            break;
        }
        return isIncomplete;
    }

    /**
     * True only when every accessor is valid. With no accessors it returns true.
     */
    public boolean isValid() {
        for (Accessor accessor : accessors.values()) {
            if (!accessor.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new list, so callers can change it without affecting the controls map. The
     * components in it are the live ones.
     */
    public List<Component> getControls() {
        return new ArrayList<>(controls.values());
    }

    /**
     * Returns the internal map itself, not a copy, so changes a caller makes show up here.
     */
    public Map<String, Button> getButtons() {
        return buttons;
    }

    /**
     * Attaches validators from each variable's rules. Rules are grouped under variable ids, and
     * only the group under the variable's own id is read. Only TEXT and DOUBLE variables are
     * handled, and all other types are skipped.
     */
    private void applyRules(Map<String, TemplateVariable> variables) {
        for (Map.Entry<String, TemplateVariable> control : variables.entrySet()) {
            TemplateVariable templateVariable = control.getValue();
            if (templateVariable.getRules() == null || templateVariable.getRules().isEmpty()) {
                continue;
            }
            switch (templateVariable.getType()) {
                case TEXT:
                    TextAccessor textField = (TextAccessor) accessors.get(control.getKey());
                    // Existing validators are removed first, so calling this again replaces the
                    // rules instead of stacking them.
                    textField.unwrap().removeAllValidators();
                    List<TemplateVariable.Rule> rules = templateVariable.getRules().get(control.getKey());
                    for (TemplateVariable.Rule rule : rules) {
                        if (rule.getRuleType() == TemplateVariable.RuleType.MAX_LENGTH) {
                            // The parameter must parse as an int. For example, "20" gives a
                            // validator that accepts strings from 0 to 20 characters and rejects
                            // null.
                            int length = Integer.parseInt(rule.getParam());
                            textField.unwrap().addValidator(new StringLengthValidator(
                                    String.format("Некорректное значение. Введите от 1 до %s символов", length),
                                    0, length, false));
                        }
                    }
                    break;
                case DOUBLE:
                    DoubleAccessor doubleField = (DoubleAccessor) accessors.get(control.getKey());
                    doubleField.unwrap().removeAllValidators();
                    Set<String> toSelect = templateVariable.getRules().keySet();
                    // Walking the key set and matching the own id reads the same group as a direct
                    // get() would, and other keys are ignored.
                    for (String id : toSelect) {
                        if (id.equals(control.getKey())) {
                            rules = templateVariable.getRules().get(id);
                            // Min and max are gathered across all rules of the group, with a later
                            // rule of the same kind overwriting an earlier one. They then become
                            // one range validator.
                            Double max = null;
                            Double min = null;
                            for (TemplateVariable.Rule rule : rules) {
                                // GT and LT rules compare against another variable's control,
                                // looked up by the rule's variable id. That control must be a
                                // TextField for the cast below to succeed, for example one made
                                // for an INT, DOUBLE or fallback variable.
                                Component component = controls.get(rule.getVariableId());
                                switch (rule.getRuleType()) {
                                    case MAX:
                                        max = Double.parseDouble(rule.getParam());
                                        break;
                                    case MIN:
                                        min = Double.parseDouble(rule.getParam());
                                        break;
                                    case GT:
                                        if (component != null) {
                                            doubleField.unwrap().addValidator(new DoubleGreaterThanValidator((TextField) component));
                                        } else {
                                            log.warn("Not found control for id: {}, controls: {}", rule.getVariableId(), controls);
                                        }
                                        break;
                                    case LT:
                                        if (component != null) {
                                            doubleField.unwrap().addValidator(new DoubleLessThanValidator((TextField) component));
                                        } else {
                                            log.warn("Not found control for id: {}, controls: {}", rule.getVariableId(), controls);
                                        }
                                        break;
                                }
                            }
                            // Either bound may be null. For example, MIN "0" alone gives
                            // RangeDoubleValidator(0.0, null), and MIN "0" with MAX "100" gives
                            // (0.0, 100.0). With neither bound set, no range validator is added.
                            if (min != null || max != null) {
                                doubleField.unwrap().addValidator(new RangeDoubleValidator(min, max));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
