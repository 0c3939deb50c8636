/*
 * A session-scoped modal window lets the user pick campaign states, optional start and end dates,
 * and a shop tag group with one of its tags, and keeps these choices in the current user's
 * settings. After Clara injects the template fields, claraReadyPhase fills the items, installs the
 * date converters and listeners, and resets the form to defaults. showWindow reloads the states,
 * dates and tag choices from the settings before opening; the OK listener checks the dates, saves
 * everything back, calls the callback's reload and closes. showWindow hands tagGroups to the combo
 * box and calls contains on it when a saved group exists, so setTagGroups is expected first.
 */
package su.obvaza.viewstate.impl;

import com.google.common.collect.ImmutableSet;
import com.vaadin.data.HasValue;
import com.vaadin.data.provider.Query;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.DateField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.UserSettings;
import su.obvaza.loyalty.api.models.utils.CampaignUtils;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.user.setting.UserSettingService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "campaign-filter.xml")
public class CampaignFilterWindow extends BaseModalWindow implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(CampaignFilterWindow.class);

    @UiField("FilterDialog")
    private VerticalLayout subContent;

    @UiField("StatusDynamicArea")
    private CheckBoxGroup<String> optionGroup;

    @UiField
    private DateField startDate;
    @UiField
    private DateField endDate;
    @UiField
    private CheckBox checkStartDate;
    @UiField
    private CheckBox checkEndDate;

    @UiField
    private ComboBox<ShopGroupLabel> tagGroup;
    @UiField
    private ComboBox<ShopLabel> tag;

    @UiField
    private Button okBtnFilter;
    @UiField
    private Button cancelBtnFilter;
    @UiField
    private Button resetBtnFilter;

    @Autowired
    private UserSettingService userSettingService;

    /**
     * The offered status checkboxes are all states except these two; getCurrentUserStates drops
     * the same two, so a stored value never selects an item that isn't offered.
     */
    private final List<CampaignState> castOutStates =
            Arrays.stream(CampaignState.values())
                    .filter(
                            state ->
                                    !state.equals(CampaignState.DRAFT_ACTIVE)
                                            && !state.equals(CampaignState.TO_CONFIRM_DRAFT_ACTIVE))
                    .collect(Collectors.toList());

    /**
     * May be null; activate and the OK listener then skip reload.
     */
    private CampaignFilterCallback campaignFilterCallback;

    private List<ShopGroupLabel> tagGroups;

    /**
     * Filled from user settings by restoreTagsAndTimeRangeFiltersFromSettings and read by
     * showWindow to preselect the combo boxes, so they are only current after a restore.
     */
    private ShopGroupLabel selectTagGroup;
    private ShopLabel selectTag;

    /**
     * Listeners are added before reset(), so its setValue calls pass through them: ticking both
     * checkboxes disables both date fields. The start field's converter maps to the start of the
     * day and the end field's to the end of the day.
     */
    @Override
    public void claraReadyPhase() {

        optionGroup.setItems(statesToStrings(castOutStates));
        startDate.setConverter(new DateConverter(DateConverter.ConverterType.LOW));
        endDate.setConverter(new DateConverter(DateConverter.ConverterType.HIGH));

        checkStartDate.addValueChangeListener(new CheckStartDateValueChangeListener());
        checkEndDate.addValueChangeListener(new CheckEndDateValueChangeListener());

        startDate.addValueChangeListener(new StartDateValueChangeListener());
        endDate.addValueChangeListener(new EndDateValueChangeListener());

        okBtnFilter.addClickListener(new OkBtnFilterClickListener());

        tagGroup.addValueChangeListener(new TagGroupChangeListener());
        // Falls back to the id when the name is null or empty; the tag caption below falls back to
        // the code the same way.
        tagGroup.setItemCaptionGenerator(
                (ItemCaptionGenerator<ShopGroupLabel> & Serializable)
                        item ->
                                StringUtils.isEmpty(item.getName())
                                        ? item.getId()
                                        : item.getName());
        tagGroup.setPlaceholder("Группа - не выбрана");

        tag.setItemCaptionGenerator(
                (ItemCaptionGenerator<ShopLabel> & Serializable)
                        item ->
                                StringUtils.isEmpty(item.getName())
                                        ? item.getCode()
                                        : item.getName());
        // With empty selection off, the user can't blank the tag; it is emptied only by
        // TagGroupChangeListener or tag.clear().
        tag.setEmptySelectionAllowed(false);
        tag.setPlaceholder("Метка - не выбрана");

        cancelBtnFilter.addClickListener((Button.ClickListener & Serializable) event -> close());
        resetBtnFilter.addClickListener((Button.ClickListener & Serializable) event -> reset());
        reset();
        setHeight("530px");
    }

    /**
     * The restore call must come before the selection logic, because it refreshes selectTagGroup
     * and selectTag, which are read below.
     */
    @Override
    public void showWindow() {

        updateOptionGroup();
        restoreTagsAndTimeRangeFiltersFromSettings();
        tagGroup.setItems(Collections.emptyList());
        tagGroup.setItems(tagGroups);
        if (selectTagGroup == null) {
            tagGroup.setSelectedItem(null);
        } else if (tagGroups.contains(selectTagGroup)) {
            tagGroup.setSelectedItem(selectTagGroup);
            Optional<ShopGroupLabel> shopGroupLabelOpt =
                    tagGroup.getDataProvider().fetch(new Query()).filter(Objects::nonNull)
                            .filter(item -> item.equals(selectTagGroup)).findFirst();
            if (shopGroupLabelOpt.isPresent()
                    && CollectionUtils.isNotEmpty(shopGroupLabelOpt.get().getLabels())) {
                tag.clear();
                tag.setItems(shopGroupLabelOpt.get().getLabels());
            }
        } else {
            log.debug("tagGroup not found - {}", selectTagGroup);
        }
        // The saved tag is selected only if it is among the tag items just loaded; otherwise the
        // tag field keeps its state and the miss is logged.
        if (selectTag != null
                && tag.getDataProvider().fetch(new Query()).anyMatch(
                        item -> item.equals(selectTag))) {
            tag.setSelectedItem(selectTag);
        } else {
            log.debug("tag not found - {}", selectTag);
        }

        super.showWindow();
    }

    /**
     * Refreshes dates and tag choices from settings and reloads through the callback without
     * opening the window; the status checkboxes are not refreshed here, and nothing happens until
     * a callback is set.
     */
    public void activate() {
        if (campaignFilterCallback != null) {
            restoreTagsAndTimeRangeFiltersFromSettings();
            campaignFilterCallback.reload();
        }
    }

    public void setCampaignFilterCallback(CampaignFilterCallback campaignFilterCallback) {
        this.campaignFilterCallback = campaignFilterCallback;
    }

    @Override
    protected com.vaadin.ui.Component getWindowContent() {
        return subContent;
    }

    @Override
    protected String getWindowTitle() {
        return "Фильтр акций";
    }

    /**
     * Defaults: ACTIVE, DRAFT and TO_CONFIRM checked, both checkboxes ticked, both dates today, no
     * tag group, which also empties the tag through TagGroupChangeListener. Nothing is saved to
     * settings here.
     */
    private void reset() {
        optionGroup.setValue(
                statesToStrings(
                        ImmutableSet.of(
                                CampaignState.ACTIVE,
                                CampaignState.DRAFT,
                                CampaignState.TO_CONFIRM)));
        checkStartDate.setValue(true);
        checkEndDate.setValue(true);
        startDate.setValue(new Date());
        endDate.setValue(new Date());
        tagGroup.clear();
    }

    /**
     * Null or empty input gives an empty set; collecting to a Set collapses states that share a
     * short value.
     */
    private static Set<String> statesToStrings(Collection<CampaignState> states) {
        if (CollectionUtils.isNotEmpty(states)) {
            return states.stream().map(CampaignState::getShortValue).collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Inverse of statesToStrings, mapping each short value back through CampaignState.fromString.
     */
    private static Set<CampaignState> stringsToStates(Collection<String> strings) {
        if (CollectionUtils.isNotEmpty(strings)) {
            return strings.stream().map(CampaignState::fromString).collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * A null stored status list yields an empty list, which leaves every status checkbox
     * unchecked.
     */
    private List<CampaignState> getCurrentUserStates() {
        if (userSettingService.getCurrentUserSettings().getFilterTableStatus() != null) {
            return userSettingService.getCurrentUserSettings().getFilterTableStatus().stream()
                    .filter(
                            status ->
                                    !status.equals(CampaignState.TO_CONFIRM_DRAFT_ACTIVE)
                                            && !status.equals(CampaignState.DRAFT_ACTIVE))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * A true flag ticks its checkbox, whose listener disables the date field, and the field then
     * shows the current date rather than the stored one; only with the flag off is the stored date
     * shown. Checkboxes are set before dates, so their listeners compare the previous dates.
     */
    private void restoreTagsAndTimeRangeFiltersFromSettings() {
        Boolean filterTableTimeRangeBeginDateEnabled =
                userSettingService.getCurrentUserSettings()
                .getFilterTableTimeRangeBeginDateEnabled();
        Boolean filterTableTimeRangeEndDateEnabled =
                userSettingService.getCurrentUserSettings().getFilterTableTimeRangeEndDateEnabled();
        Date filterTableTimeRangeBeginDate =
                userSettingService.getCurrentUserSettings().getFilterTableTimeRangeBeginDate();
        Date filterTableTimeRangeEndDate =
                userSettingService.getCurrentUserSettings().getFilterTableTimeRangeEndDate();
        selectTagGroup = userSettingService.getCurrentUserSettings().getFilterTagGroup();
        selectTag = userSettingService.getCurrentUserSettings().getFilerTag();

        checkStartDate.setValue(filterTableTimeRangeBeginDateEnabled);
        checkEndDate.setValue(filterTableTimeRangeEndDateEnabled);
        startDate.setValue(
                BooleanUtils.isTrue(filterTableTimeRangeBeginDateEnabled)
                        ? new Date()
                        : filterTableTimeRangeBeginDate);
        endDate.setValue(
                BooleanUtils.isTrue(filterTableTimeRangeEndDateEnabled)
                        ? new Date()
                        : filterTableTimeRangeEndDate);
    }

    /**
     * Returns the group's value after setting it, which holds only short values matching the
     * stored states.
     */
    public Collection<String> updateOptionGroup() {
        Collection<CampaignState> currentSettings = getCurrentUserStates();
        Set<String> campaignStates = statesToStrings(currentSettings);
        optionGroup.setValue(campaignStates);

        return optionGroup.getValue();
    }

    public CheckBoxGroup<String> getOptionGroup() {
        return optionGroup;
    }

    public DateField getStartDate() {
        return startDate;
    }

    public DateField getEndDate() {
        return endDate;
    }

    public CheckBox getCheckStartDate() {
        return checkStartDate;
    }

    public CheckBox getCheckEndDate() {
        return checkEndDate;
    }

    public ComboBox<ShopLabel> getTag() {
        return tag;
    }

    public void setTagGroups(List<ShopGroupLabel> tagGroups) {
        this.tagGroups = tagGroups;
    }

    public List<ShopGroupLabel> getTagGroups() {
        return tagGroups;
    }

    /**
     * Extends Serializable so the callback kept in this session-scoped window can be serialized
     * with it.
     */
    public interface CampaignFilterCallback extends Serializable {

        void reload();
    }

    /**
     * Order: validate both dates, save the states, drop a group that has no tag, save dates and
     * tags, then reload and close.
     */
    private class OkBtnFilterClickListener implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // A failed check shows a notification, saves nothing and leaves the window open.
            if (!startDate.isValid()) {
                Notification.show("Поле даты начала фильтрации некорректно заполнено");
                return;
            }
            if (!endDate.isValid()) {
                Notification.show("Поле даты окончания фильтрации некорректно заполнено");
                return;
            }

            Collection<CampaignState> css = stringsToStates(optionGroup.getValue());
            UserSettings userSettings = userSettingService.getCurrentUserSettings();
            userSettings.setFilterTableStatus(new ArrayList<>(css));
            userSettingService.save(userSettings);

            // Clearing the group here means a group chosen without a tag is stored as no group at
            // all.
            if (tag.getValue() == null) {
                tagGroup.clear();
            }
            saveTagsAndTimeRangeFiltersToSettings();

            if (campaignFilterCallback != null) {
                campaignFilterCallback.reload();
            }

            close();
        }

        /**
         * Stores each checkbox value as the matching enabled flag, next to the date and the tag
         * choices, and saves the settings object once more.
         */
        private void saveTagsAndTimeRangeFiltersToSettings() {
            UserSettings userSettings = userSettingService.getCurrentUserSettings();
            userSettings.setFilterTableTimeRangeBeginDateEnabled(
                    checkStartDate.getValue());
            userSettings.setFilterTableTimeRangeEndDateEnabled(
                    checkEndDate.getValue());
            userSettings.setFilterTableTimeRangeBeginDate(
                    startDate.getValue());
            userSettings.setFilterTableTimeRangeEndDate(
                    endDate.getValue());
            userSettings.setFilterTagGroup(
                    tagGroup.getValue());
            userSettings.setFilerTag(
                    tag.getValue());
            userSettingService.save(userSettings);
        }
    }

    /**
     * Each group change empties the tag value and its items first, so a tag from the old group
     * can't stay selected; a cleared group, or one without labels, leaves the tag list empty.
     */
    private class TagGroupChangeListener implements HasValue.ValueChangeListener<ShopGroupLabel> {

        @Override
        public void valueChange(HasValue.ValueChangeEvent<ShopGroupLabel> event) {
            tag.clear();
            tag.setItems(Collections.emptyList());
            if (event.getValue() == null) {
                return;
            }
            if (CollectionUtils.isNotEmpty(event.getValue().getLabels())) {
                tag.setItems(event.getValue().getLabels());
            }
        }
    }

    /**
     * Only when both checkboxes are unticked and both dates are set does this pull start back to
     * end: start 10th, end changed to 5th, start becomes 5th. The start listener then finds end
     * not before start, so the two don't loop.
     */
    private class EndDateValueChangeListener implements Property.ValueChangeListener {

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            if (endDate.getValue() != null && startDate.getValue() != null
                    && !checkEndDate.getValue() && !checkStartDate.getValue()) {
                if (startDate.getValue().after(endDate.getValue())) {
                    startDate.setValue(endDate.getValue());
                }
            }
        }
    }

    /**
     * Mirror of the end listener: end 10th, start moved to 12th, end becomes 12th.
     */
    private class StartDateValueChangeListener implements Property.ValueChangeListener {

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            if (endDate.getValue() != null && startDate.getValue() != null
                    && !checkStartDate.getValue() && !checkEndDate.getValue()) {
                if (endDate.getValue().before(startDate.getValue())) {
                    endDate.setValue(startDate.getValue());
                }
            }
        }
    }

    /**
     * A ticked checkbox disables the end field; unticking it while start is also unticked and end
     * falls before start sets end to start.
     */
    private class CheckEndDateValueChangeListener implements HasValue.ValueChangeListener {

        @Override
        public void valueChange(HasValue.ValueChangeEvent event) {
            boolean checked = (Boolean) event.getValue();
            endDate.setEnabled(!checked);
            if (!checked && endDate.getValue() != null && startDate.getValue() != null
                    && endDate.getValue().before(startDate.getValue())) {
                if (!checkStartDate.getValue()) {
                    endDate.setValue(startDate.getValue());
                }
            }
        }
    }

    /**
     * Same rule for the start field: when unticked with end unticked and start after end, start is
     * set to end.
     */
    private class CheckStartDateValueChangeListener implements HasValue.ValueChangeListener {

        @Override
        public void valueChange(HasValue.ValueChangeEvent event) {
            boolean checked = (Boolean) event.getValue();
            startDate.setEnabled(!checked);
            if (!checked && startDate.getValue() != null && endDate.getValue() != null
                    && startDate.getValue().after(endDate.getValue())) {
                if (!checkEndDate.getValue()) {
                    startDate.setValue(endDate.getValue());
                }
            }
        }
    }

    /**
     * Only convertToModel shifts the time of day; convertToPresentation returns the model value
     * cast to Date unchanged.
     */
    private static class DateConverter implements Converter<Date, Object> {

        // LOW moves the date to the start of the day, HIGH to its last second
        public enum ConverterType {
            LOW, HIGH
        }

        private final ConverterType converterType;

        public DateConverter(ConverterType converterType) {
            this.converterType = converterType;
        }

        @Override
        public Object convertToModel(Date value, Class<?> targetType,
                Locale locale)
                throws Converter.ConversionException {
            // Passes 23, 59, 59 for HIGH and 0, 0, 0 otherwise to the CampaignUtils helper, so an
            // end date 5th 14:30 is handed on with time 23:59:59.
            if (converterType == ConverterType.HIGH) {
                return CampaignUtils.convertFromDateTimeFormatWithTime(value, 23, 59, 59);
            }
            return CampaignUtils.convertFromDateTimeFormatWithTime(value, 0, 0, 0);
        }

        @Override
        public Date convertToPresentation(Object value, Class<? extends Date> targetType,
                Locale locale)
                throws Converter.ConversionException {
            return (Date) value;
        }

        @Override
        public Class<Object> getModelType() {
            return Object.class;
        }

        @Override
        public Class<Date> getPresentationType() {
            return Date.class;
        }
    }
}
