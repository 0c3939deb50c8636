/*
 * Shows one multiselect combo box of shop labels per shop group and exposes the chosen labels as a
 * list of ShopGroupLabel through the HasValue contract. On attach, loadTags fetches the groups
 * with their labels from the campaign data API. It compares them with the stored value through
 * LoyaltyTableService, fills the shop code/title map and builds the boxes into the grid. Because
 * loadTags reads value to preselect items, setValue has to run before the panel is attached.
 * getValue ignores the stored value and rebuilds groups from whatever is currently selected in the
 * boxes. Pasting text into a focused box selects the matching labels and reports each outcome in a
 * results window.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.Query;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.selection.MultiSelectionListener;
import com.vaadin.server.ErrorMessage;
import com.vaadin.shared.Registration;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.addons.ComboBoxMultiselect;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.group.result.ShopLabelOperationResultsView;

/**
 * Prototype scope gives every injection point its own panel instance, so each form keeps separate
 * boxes, selection and stored value.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@ClaraWired(templates = "shop-label-panel.xml")
public class ShopLabelsPanel extends Panel implements HasValue<List<ShopGroupLabel>>, ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(ShopLabelsPanel.class);

    @UiField
    private VerticalLayout tagsLayout;

    @UiField
    private GridLayout tagsGridLayout;

    @Autowired
    private ICampaignDataApi restCampaignDataApi;

    @Autowired
    private ShopLabelOperationResultsView shopLabelOperationResultsView;

    @Autowired
    private LoyaltyTableService loyaltyTableService;

    @Autowired
    private IShopsControllerApi shopsControllerApi;

    /**
     * Last box that received focus; the focus listener in loadTags sets it, and the paste handler
     * reads it to know which box to select into.
     */
    private ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>> selectedComboBox;

    /**
     * Компоненты с выпадающими списками шопгруппы.
     */
    private Map<ShopGroupLabel, ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>>> tagComponents = new HashMap<>();

    /**
     * Пары код магазина/имя магазина.
     * Заполняется списком {@link ShopInfo} для создания данных для отображения.
     */
    private final Map<String, String> csShopsWithCodes = new HashMap<>();

    /**
     * Preselection supplied through setValue; loadTags passes it to mergeTagsGroup and uses it to
     * preselect items, but user edits never write back into it.
     */
    private List<ShopGroupLabel> value;

    @Override
    public void claraReadyPhase() {
        setContent(tagsLayout);
        setCaption("Зоны действия");
        setSizeFull();
    }

    @Override
    public void attach() {
        super.attach();
        loadTags();
    }

    /**
     * The input is copied into a fresh list, so later changes to the caller's list do not alter
     * the preselection; null becomes an empty list.
     */
    @Override
    public void setValue(List<ShopGroupLabel> value) {
        this.value = new ArrayList<>();
        if (value != null) {
            this.value.addAll(value);
        }
    }

    @Override
    public List<ShopGroupLabel> getValue() {
        return getTags();
    }

    @Override
    public Registration addValueChangeListener(ValueChangeListener<List<ShopGroupLabel>> listener) {
        return null;
    }

    @Override
    public List<ShopGroupLabel> getEmptyValue() {
        return Collections.emptyList();
    }

    /**
     * Reports whether any boxes were built, not whether anything is selected, so a panel with
     * boxes and no selection is not empty although getValue returns an empty list.
     */
    @Override
    public boolean isEmpty() {
        return tagComponents.isEmpty();
    }

    @Override
    public void setRequiredIndicatorVisible(boolean requiredIndicatorVisible) {
        super.setRequiredIndicatorVisible(requiredIndicatorVisible);
    }

    @Override
    public boolean isRequiredIndicatorVisible() {
        return super.isRequiredIndicatorVisible();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() {
        return super.isReadOnly();
    }

    /**
     * Resets boxes, grid, preselection and shop names together; a later attach rebuilds everything
     * through loadTags.
     */
    public void clear() {
        tagComponents.clear();
        tagsGridLayout.removeAllComponents();
        value.clear();
        csShopsWithCodes.clear();
    }

    private void loadTags() {
        // Clearing first keeps a repeated attach from adding a second set of boxes to the grid and
        // the map.
        tagComponents.clear();
        tagsGridLayout.removeAllComponents();
        List<ShopGroupLabel> mergedGroupLabels;
        try {
            // On a ClientException only an error label is shown and no boxes are built, so isEmpty
            // stays true and getValue returns an empty list.
            mergedGroupLabels = restCampaignDataApi.getDiscountGroupsWithTags(SessionService.getUser());
        } catch (ClientException ex) {
            log.error("Error getting all tags", ex);
            Label label = new Label("Ошибка при загрузке данных");
            label.setDescription("Произошла ошибка при получении зон действия с сервера.");
            label.addStyleName("colorNotification");
            tagsGridLayout.addComponent(label);
            return;
        }
        // In the returned map, a true flag makes loadTags skip that group entirely. Otherwise the
        // labels held by the entry's key group are flagged in the box and styled as errors.
        Map<ShopGroupLabel, Boolean> difGroups = loyaltyTableService.mergeTagsGroup(mergedGroupLabels, true, value);
        Collection<ShopInfo> shops = shopsControllerApi.getShops(SessionService.getUser());
        // Filled before any box is created, because createComboBox checks whether this map is
        // empty when it picks the caption generator.
        shops.forEach(shop -> csShopsWithCodes.put(shop.getShopCode(), shop.getTitle()));

        mergedGroupLabels.forEach(mergedGroupLabel -> {
            // Groups without labels get no box and so never appear in getValue.
            if (mergedGroupLabel == null || mergedGroupLabel.getLabels() == null || CollectionUtils.isEmpty(mergedGroupLabel.getLabels())) {
                return;
            }
            // The match is by group id, not by equals, so a diff entry applies even if other
            // fields of the group differ.
            Map.Entry<ShopGroupLabel, Boolean> groupEntry = getGroupIfEquals(difGroups, mergedGroupLabel);
            if (groupEntry != null && groupEntry.getValue()) {
                return;
            }
            ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>> comboBox = createComboBox(mergedGroupLabel, difGroups);
            // LinkedHashSet keeps the server's label order as the display order.
            Set<Map.Entry<ShopLabel, Boolean>> labelSet = new LinkedHashSet<>();
            mergedGroupLabel.getLabels().forEach(shopLabel -> {
                Boolean notExist = Boolean.FALSE;
                if (groupEntry != null) {
                    // Example: if the diff group for this id holds label B and the group has A, B,
                    // C, the items become A=false, B=true, C=false, and B is shown with the error
                    // style.
                    notExist = groupEntry.getKey().getLabels().stream()
                            .anyMatch(removed -> Objects.equals(shopLabel, removed));
                }
                labelSet.add(new AbstractMap.SimpleEntry<>(shopLabel, notExist));
            });
            comboBox.setItems(labelSet);
            // contains and indexOf rely on ShopGroupLabel equality; items are then chosen by their
            // label keys. Example: stored labels A and C with items A, B, C selects A and C.
            if (value.contains(mergedGroupLabel)) {
                ShopGroupLabel shopGroupLabel = value.get(value.indexOf(mergedGroupLabel));
                if (shopGroupLabel != null && shopGroupLabel.getLabels() != null) {
                    Map.Entry<ShopLabel, Boolean>[] selectedLabels =
                            labelSet.parallelStream()
                                    .filter(l -> shopGroupLabel.getLabels().contains(l.getKey()))
                                    .toArray(Map.Entry[]::new);
                    comboBox.select(selectedLabels);
                }
            }

            tagsGridLayout.addComponent(comboBox);
            tagComponents.put(mergedGroupLabel, comboBox);

            log.debug("load tags for group {}: {}",
                    mergedGroupLabel.getName(),
                    mergedGroupLabel.getLabels());
            TextFieldExtension extension = new TextFieldExtension();
            extension.extend(comboBox);
            // Pasted clipboard text goes to getShopLabelsFromClipboard, which writes into
            // selectedComboBox, so the focus listener below must have run first.
            extension.addPasteHandler(this::getShopLabelsFromClipboard);
            comboBox.addFocusListener((FieldEvents.FocusListener & Serializable) event -> {
                selectedComboBox = (ComboBoxMultiselect) event.getComponent();
                selectedComboBox.setPlaceholder("Выберите или вставьте из буфера (ctrl+v)");
            });
            // Blur puts back the placeholder that means no restriction, replacing the paste hint
            // set on focus.
            comboBox.addBlurListener(
                    (FieldEvents.BlurListener & Serializable) event -> ((ComboBoxMultiselect) event.getComponent()).setPlaceholder("Без ограничений")
            );
        });
    }

    /**
     * Linear scan of the diff map by id, returning the first match or null. Objects.equals treats
     * two null ids as equal.
     */
    private static Map.Entry<ShopGroupLabel, Boolean> getGroupIfEquals(Map<ShopGroupLabel, Boolean> difGroups, ShopGroupLabel currentGroup) {
        Map.Entry<ShopGroupLabel, Boolean> shopGroupLabel = null;
        for (Map.Entry<ShopGroupLabel, Boolean> entry : difGroups.entrySet()) {
            if (Objects.equals(entry.getKey().getId(), currentGroup.getId())) {
                shopGroupLabel = entry;
                break;
            }
        }
        return shopGroupLabel;
    }

    /**
     * The difGroups map is captured by the selection listener, so error checks use the comparison
     * made when the box was built.
     */
    private ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>> createComboBox(ShopGroupLabel group, Map<ShopGroupLabel, Boolean> difGroups) {
        ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>> comboBox = new ComboBoxMultiselect<>();
        // For the group named "Магазин", each caption appends the shop title looked up by label
        // name as a code, e.g. label 12 with title Central shows 12 "Central".
        if (!csShopsWithCodes.isEmpty() && StringUtils.equals("Магазин", group.getName())) {
            comboBox.setItemCaptionGenerator(
                    (ItemCaptionGenerator<Map.Entry<ShopLabel, Boolean>> & Serializable) item -> item.getKey().getName() + " \"" + csShopsWithCodes.get(item.getKey().getName()) + "\""
            );
        } else {
            comboBox.setItemCaptionGenerator((ItemCaptionGenerator<Map.Entry<ShopLabel, Boolean>> & Serializable) item -> item.getKey().getName());
        }
        // Items flagged true by loadTags get the error style so labels listed in the diff group
        // stand out in the dropdown.
        comboBox.setStyleGenerator(
            (StyleGenerator<Map.Entry<ShopLabel, Boolean>> & Serializable) item -> Boolean.TRUE.equals(item.getValue()) ? "error" : null
        );
        comboBox.addStyleNames("tiny", "tagChosen");
        // The box id is the group id, which the selection listener uses to find this group's diff
        // entry.
        comboBox.setId(group.getId());
        comboBox.setCaption(group.getName());
        comboBox.setSizeFull();
        comboBox.setPlaceholder("Без ограничений");
        comboBox.showClearButton(true);
        comboBox.setClearButtonCaption("Снять выделение");
        comboBox.showSelectAllButton(true);
        comboBox.setSelectAllButtonCaption("Выделить все");
        // After every selection change, the component error is set if any selected label appears
        // in the diff group with this box's id; otherwise it is cleared.
        comboBox.addSelectionListener((MultiSelectionListener<Map.Entry<ShopLabel, Boolean>> & Serializable) event -> {
            boolean disableError = difGroups.entrySet().stream()
                    .anyMatch(difEntry -> StringUtils.equals(difEntry.getKey().getId(), comboBox.getId()) &&
                            difEntry.getKey().getLabels() != null &&
                            event.getAllSelectedItems().stream()
                                    .anyMatch(entry -> difEntry.getKey().getLabels().contains(entry.getKey())));
            if (disableError) {
                comboBox.setComponentError(
                        new ErrorMessage() {
                            @Override
                            public ErrorLevel getErrorLevel() {
                                return ErrorLevel.ERROR;
                            }

                            @Override
                            public String getFormattedHtmlMessage() {
                                return "Некоторые выбранные метки были удалены с кассового сервера";
                            }
                        }
                );
            } else {
                comboBox.setComponentError(null);
            }
        });
        return comboBox;
    }

    /**
     * Ignores empty text. Each pasted name is matched against the current box's items by name, and
     * the first hit is selected.
     */
    private void getShopLabelsFromClipboard(String value) {
        if (StringUtils.isNotEmpty(value)) {
            List<ShopLabel> shopLabelsFromClipboard = ExcelUtils.handlePasteShopLabels(value);
            // An empty Query fetches every item from the box's data provider, so matching covers
            // the whole list, not just the visible items.
            List<Map.Entry<ShopLabel, Boolean>> shopLabelsFromCombobox = selectedComboBox.getDataCommunicator()
                    .getDataProvider()
                    .fetch(new Query<>())
                    .collect(Collectors.toList());

            // Results are keyed by label name, so a name pasted twice leaves one entry. Example:
            // pasting A and X where only A exists gives A success and X not found.
            Map<String, String> result = new HashMap<>(); //результат выполнения операции
            if (CollectionUtils.isNotEmpty(shopLabelsFromClipboard)) {
                shopLabelsFromClipboard.forEach(paste -> {
                    Optional<Map.Entry<ShopLabel, Boolean>> comboBoxLabel = shopLabelsFromCombobox.stream()
                            .filter(label -> paste.getName().equals(label.getKey().getName()))
                            .findFirst();
                    if (comboBoxLabel.isPresent()) {
                        selectedComboBox.select(comboBoxLabel.get());
                        result.put(paste.getName(), "Успешно");
                    } else {
                        result.put(paste.getName(), "Не выполнено - метка не найдена");
                    }
                });
                shopLabelOperationResultsView.showWindow(result, UI.getCurrent(), null);
            } else {
                // Shown when the parser yields no labels at all; in that case no results window is
                // opened.
                Notification.show("Не удалось получить метки из буфера обмена", Notification.Type.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Builds fresh groups holding only code and name of each selected label, dropping the Boolean
     * flag. Groups with nothing selected are left out, and the order follows HashMap iteration.
     */
    private List<ShopGroupLabel> getTags() {
        List<ShopGroupLabel> shopGroupLabels = new ArrayList<>();
        if (tagComponents == null || tagComponents.isEmpty()) {
            return shopGroupLabels;
        }
        for (Map.Entry<ShopGroupLabel, ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>>> entry : tagComponents.entrySet()) {
            if (!entry.getValue().getSelectedItems().isEmpty()) {
                ShopGroupLabel group = new ShopGroupLabel(entry.getKey().getId(), entry.getKey().getName());
                for (Map.Entry<ShopLabel, Boolean> selected : entry.getValue().getSelectedItems()) {
                    group.addLabel(new ShopLabel(selected.getKey().getCode(), selected.getKey().getName()));
                }
                shopGroupLabels.add(group);
            }
        }
        return shopGroupLabels;
    }

}
