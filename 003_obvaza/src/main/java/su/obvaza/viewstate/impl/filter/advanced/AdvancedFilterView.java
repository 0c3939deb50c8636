/*
 * Session-scoped filter panel whose components Clara builds from "advanced-filter-view.xml" and
 * binds to a shared VOFilterForm through a BeanFieldGroup. claraReadyPhase binds the fields and
 * fills the option lists. open then closes any earlier use, registers the caller's change and
 * close handlers, loads the template combo boxes and attaches a value-change listener to every
 * bound field. closeAllInstances detaches those listeners and calls every close handler. Toggle
 * buttons show or hide each filter section and flip the arrow in their caption, and clear buttons
 * empty individual fields.
 */
package su.obvaza.viewstate.impl.filter.advanced;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.Field;
import com.vaadin.v7.ui.OptionGroup;
import com.vaadin.v7.ui.TextField;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.vaadin.teemu.clara.binder.annotation.UiHandler;

import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.utils.DayOfWeek;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(
        templates = "advanced-filter-view.xml",
        attributeParsers = AwesomeIconAttributeParser.class
)
public class AdvancedFilterView implements ClaraWireCallback {

    /**
     * This field group, the handler lists, the listener map and the form all come from the factory
     * once, in the constructor.
     */
    private final BeanFieldGroup<VOFilterForm> voFilterFormBeanFieldGroup;
    /**
     * Close handlers accumulate until closeAllInstances calls and clears them.
     */
    private final List<CloseFilterHandler> advancedFilterCloseHandlers;
    /**
     * open keeps exactly one change handler here, replacing any earlier one.
     */
    private final List<ChangeFilterHandler> advancedFilterChangeHandlers;
    /**
     * Remembers the listener attached to each field, so that removal detaches that same instance.
     */
    private final Map<Field, Property.ValueChangeListener> valueChangeListeners;
    private final VOFilterForm voFilterForm;

    @UiField
    private AbsoluteLayout advancedFilterRoot;

    @UiField
    private OptionGroup states;

    @UiField
    private DateField dateBegin, dateEnd;

    @UiField
    private TextField fullTextSearchFilter;

    @UiField
    private OptionGroup daysOfWeek;

    @UiField
    private ComboBox tagGroup;

    @UiField
    private ComboBox tag;

    @UiField
    private OptionGroup campaignObjectTypes;

    @UiField
    private ComboBox resultTemplate;

    @UiField
    private ComboBox conditionTemplate;

    @UiField
    private OptionGroup resultTemplateTags;

    @UiField
    private HorizontalLayout toggleFulltextPanel;

    @UiField
    private HorizontalLayout toggleStatePanel;

    @UiField
    private HorizontalLayout toggleDatePanel;

    @UiField
    private HorizontalLayout toggleDaysPanel;

    @UiField
    private HorizontalLayout toggleTagsPanel;

    @UiField
    private HorizontalLayout toggleResultTypePanel;

    @UiField
    private HorizontalLayout toggleResultTemplateIdPanel;

    @UiField
    private HorizontalLayout toggleTemplateTagsPanel;

    @UiField
    private HorizontalLayout toggleConditionTemplateIdPanel;

    @UiField
    private Button toggleFulltext;

    @UiField
    private Button toggleState;

    @UiField
    private Button toggleDate;

    @UiField
    private Button toggleDays;

    @UiField
    private Button toggleTags;

    @UiField
    private Button toggleResultType;

    @UiField
    private Button toggleResultTemplateId;

    @UiField
    private Button toggleTemplateTags;

    @UiField
    private Button toggleConditionTemplateId;

    /**
     * Option sources for the option groups, set as their container data sources in
     * claraReadyPhase.
     */
    @Autowired
    private BeanItemContainer<CampaignState> campaignStateBeanItemContainer;
    @Autowired
    private BeanItemContainer<DayOfWeek> dayOfWeekBeanItemContainer;
    @Autowired
    private BeanItemContainer<CampaignObjectType> campaignObjectTypeBeanItemContainer;
    @Autowired
    private BeanItemContainer<ResultTemplate.ResultTemplateTag> resultTemplateTagBeanItemContainer;
    /**
     * The constructor uses its own parameter; applyValueChangeListeners and open use this injected
     * field.
     */
    @Autowired
    private FilterViewBeanFactory factory;

    @Autowired
    public AdvancedFilterView(FilterViewBeanFactory factory) {
        this.voFilterFormBeanFieldGroup = factory.getVOFilterFormBeanFieldGroup();
        this.voFilterForm = factory.getVOFilterForm();
        this.advancedFilterCloseHandlers = factory.getAdvancedFilterCloseHandlers();
        this.advancedFilterChangeHandlers = factory.getAdvancedFilterChangeHandlers();
        this.valueChangeListeners = factory.getValueChangeListeners();
    }

    /**
     * If the caption contains an up arrow (U+2191), every up arrow becomes a down arrow (U+2193);
     * otherwise every down arrow becomes an up arrow. For example, "Дата ↑" becomes "Дата ↓". A
     * null caption throws NullPointerException.
     */
    private static void invertComponentsCaptionArrow(com.vaadin.ui.Component component) {
        String caption = component.getCaption();
        if (caption.contains("\u2191")) {
            caption = caption.replaceAll("\u2191", "\u2193");
        } else {
            caption = caption.replaceAll("\u2193", "\u2191");
        }
        component.setCaption(caption);
    }

    @Override
    public void claraReadyPhase() {
        voFilterFormBeanFieldGroup.setItemDataSource(voFilterForm);
        voFilterFormBeanFieldGroup.bindMemberFields(this);
        states.setContainerDataSource(campaignStateBeanItemContainer);
        daysOfWeek.setContainerDataSource(dayOfWeekBeanItemContainer);
        states.setItemCaptionPropertyId("shortValue");
        daysOfWeek.setItemCaptionPropertyId("localName");

        campaignObjectTypes.setContainerDataSource(campaignObjectTypeBeanItemContainer);
        campaignObjectTypes.setItemCaptionPropertyId("localShortName");

        resultTemplateTags.setContainerDataSource(resultTemplateTagBeanItemContainer);
        resultTemplateTags.setItemCaptionPropertyId("localShortName");

        // Only the captions are set here; open supplies the containers for these two combo boxes.
        resultTemplate.setItemCaptionPropertyId("name");
        conditionTemplate.setItemCaptionPropertyId("name");
    }

    /**
     * Every bound field gets a fresh listener built from the shared change-handler list. Each
     * listener is recorded in the map, replacing the one from any previous open.
     */
    protected void applyValueChangeListeners() {
        for (Field vaadinField : voFilterFormBeanFieldGroup.getFields()) {
            VaadinFieldValueChangeListener listener =
                    factory.getVaadinFieldValueChangeListener(
                            voFilterFormBeanFieldGroup, advancedFilterChangeHandlers);
            vaadinField.addValueChangeListener(listener);
            valueChangeListeners.put(vaadinField, listener);
        }
    }

    /**
     * Looks up the stored listener for each field so that only the instance added by
     * applyValueChangeListeners is removed.
     */
    protected void removeValueChangeListeners() {
        for (Field vaadinField : voFilterFormBeanFieldGroup.getFields()) {
            vaadinField.removeValueChangeListener(
                    valueChangeListeners.get(vaadinField));
        }
    }

    /**
     * The order matters: earlier handlers and listeners are closed and detached first, new
     * handlers are registered, and only then are listeners attached. Reversing the order would let
     * a field fire both the old and the new listener.
     */
    public void open(CloseFilterHandler closeHandler,
                     ChangeFilterHandler changeHandler,
                     IResultTemplateBaseApi resultTemplateApi,
                     IConditionTemplateBaseApi conditionTemplateApi) {
        closeAllInstances();
        //Заполняем все фильтры
        voFilterFormBeanFieldGroup.setItemDataSource(voFilterForm);
        // Clearing before adding leaves only this call's change handler for the listeners to
        // notify.
        advancedFilterChangeHandlers.clear();
        advancedFilterChangeHandlers.add(changeHandler);
        advancedFilterCloseHandlers.add(closeHandler);
        // The template combo boxes are refilled on each opening from whichever template APIs the
        // caller passes.
        resultTemplate.setContainerDataSource(factory.getResultTemplateBeanItemContainer(resultTemplateApi));
        conditionTemplate.setContainerDataSource(factory.getConditionTemplateBeanItemContainer(conditionTemplateApi));
        //Подключаем в текущую инкапсуляцию фильтра обработчик на изменение фильтров
        applyValueChangeListeners();
    }

    /**
     * Also runs when the close button is pressed. Listeners are removed before the handlers close,
     * so closing cannot trigger change notifications. The handler list is then emptied, so each
     * handler is called at most once.
     */
    public void closeAllInstances() {
        //Удаляем у предыдущей инкапсуляции фильтров подключенный обработчик на изменение фильтров
        removeValueChangeListeners();
        //Закрываем все инкапсуляции фильтров
        for (CloseFilterHandler handler : advancedFilterCloseHandlers) {
            handler.close();
        }
        //Очищаем список инкапсуляций
        advancedFilterCloseHandlers.clear();
    }

    /**
     * Clears every bound field. While listeners are attached, each field whose value changes
     * notifies the change handler through its listener.
     */
    public void clearAllFields() {
        for (Field vaadinField : voFilterFormBeanFieldGroup.getFields()) {
            vaadinField.clear();
        }
    }

    @UiHandler("clearAllFieldsBtn")
    public void clearAllFieldsBtn(Button.ClickEvent event) {
        clearAllFields();
    }

    @UiHandler("closeFilterPanelBtn")
    public void closeFilterPanelBtn(Button.ClickEvent event) {
        closeAllInstances();
    }

    @UiHandler("clearFullTextSearchFilter")
    public void clearFullTextSearchFilter(Button.ClickEvent event) {
        fullTextSearchFilter.clear();
    }

    /**
     * The date range is reset as a pair, both start and end.
     */
    @UiHandler("clearCampaignDateFilter")
    public void clearCampaignDateFilter(Button.ClickEvent event) {
        dateBegin.clear();
        dateEnd.clear();
    }

    @UiHandler("clearCampaignDayFilter")
    public void clearCampaignDayFilter(Button.ClickEvent event) {
        daysOfWeek.clear();
    }

    @UiHandler("clearTagFilter")
    public void clearTagFilter(Button.ClickEvent event) {
        tagGroup.clear();
        tag.clear();
    }

    @UiHandler("clearResultTypeFilter")
    public void clearResultTypeFilter(Button.ClickEvent event) {
        campaignObjectTypes.clear();
    }

    @UiHandler("clearResultTemplateFilter")
    public void clearResultTemplateFilter(Button.ClickEvent event) {
        resultTemplate.clear();
    }

    @UiHandler("clearConditionTemplateFilter")
    public void clearConditionTemplateFilter(Button.ClickEvent event) {
        conditionTemplate.clear();
    }

    @UiHandler("clearStateFilter")
    public void clearStateFilter(Button.ClickEvent event) {
        states.clear();
    }

    @UiHandler("resultTemplateTagsClear")
    public void resultTemplateTagsClear(Button.ClickEvent event) {
        resultTemplateTags.clear();
    }

    /**
     * Each toggle handler flips its panel's visibility and the arrow in its own button caption
     * together, so the arrow tracks the panel state.
     */
    @UiHandler("toggleFulltext")
    public void toggleFulltext(Button.ClickEvent event) {
        toggleFulltextPanel.setVisible(!toggleFulltextPanel.isVisible());
        invertComponentsCaptionArrow(toggleFulltext);
    }

    @UiHandler("toggleState")
    public void toggleState(Button.ClickEvent event) {
        toggleStatePanel.setVisible(!toggleStatePanel.isVisible());
        invertComponentsCaptionArrow(toggleState);
    }

    @UiHandler("toggleDate")
    public void toggleDate(Button.ClickEvent event) {
        toggleDatePanel.setVisible(!toggleDatePanel.isVisible());
        invertComponentsCaptionArrow(toggleDate);
    }

    @UiHandler("toggleDays")
    public void toggleDays(Button.ClickEvent event) {
        toggleDaysPanel.setVisible(!toggleDaysPanel.isVisible());
        invertComponentsCaptionArrow(toggleDays);
    }

    @UiHandler("toggleTags")
    public void toggleTags(Button.ClickEvent event) {
        toggleTagsPanel.setVisible(!toggleTagsPanel.isVisible());
        invertComponentsCaptionArrow(toggleTags);
    }

    @UiHandler("toggleResultType")
    public void toggleResultType(Button.ClickEvent event) {
        toggleResultTypePanel.setVisible(!toggleResultTypePanel.isVisible());
        invertComponentsCaptionArrow(toggleResultType);
    }

    @UiHandler("toggleResultTemplateId")
    public void toggleResultTemplateId(Button.ClickEvent event) {
        toggleResultTemplateIdPanel.setVisible(!toggleResultTemplateIdPanel.isVisible());
        invertComponentsCaptionArrow(toggleResultTemplateId);
    }

    @UiHandler("toggleTemplateTags")
    public void toggleTemplateTags(Button.ClickEvent event) {
        toggleTemplateTagsPanel.setVisible(!toggleTemplateTagsPanel.isVisible());
        invertComponentsCaptionArrow(toggleTemplateTags);
    }

    @UiHandler("toggleConditionTemplateId")
    public void toggleConditionTemplateId(Button.ClickEvent event) {
        toggleConditionTemplateIdPanel.setVisible(!toggleConditionTemplateIdPanel.isVisible());
        invertComponentsCaptionArrow(toggleConditionTemplateId);
    }

    /**
     * Getters expose the shared form and the bound components to callers.
     */
    public VOFilterForm getVoFilterForm() {
        return voFilterForm;
    }

    public AbsoluteLayout getAdvancedFilterRoot() {
        return advancedFilterRoot;
    }

    public OptionGroup getStates() {
        return states;
    }

    public DateField getDateBegin() {
        return dateBegin;
    }

    public DateField getDateEnd() {
        return dateEnd;
    }

    public TextField getFullTextSearchFilter() {
        return fullTextSearchFilter;
    }

    public OptionGroup getDaysOfWeek() {
        return daysOfWeek;
    }

    public ComboBox getTagGroup() {
        return tagGroup;
    }

    public ComboBox getTag() {
        return tag;
    }

    public OptionGroup getCampaignObjectTypes() {
        return campaignObjectTypes;
    }

    public ComboBox getResultTemplate() {
        return resultTemplate;
    }

    public ComboBox getConditionTemplate() {
        return conditionTemplate;
    }

    public OptionGroup getResultTemplateTags() {
        return resultTemplateTags;
    }
}
