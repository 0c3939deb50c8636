/*
 * Shows an ordered, editable list of message delivery gateways drawn from a fixed set and keeps a
 * bound VOActualVariable's value equal to that list joined by commas. Add, remove, up and down
 * buttons change the shared currentGateways list and then call refreshAll on its data provider.
 * The data provider listener responds by writing the joined string to the bean and updating the
 * add button. The binder reads the bean's value through the converter, which refills the list,
 * while the binding's own setter does nothing.
 */
package su.obvaza.viewstate.impl.administration.delivery;

import com.google.common.collect.ImmutableList;
import com.vaadin.data.Binder;
import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.DataProviderListener;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.event.selection.MultiSelectionListener;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Setter;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.delivery.vo.variable.VOActualVariable;

public class MessageGatewaysComponent extends VerticalLayout {

    private static final String COMMON_COMPONENT_STYLE = "tiny";

    /**
     * The fixed set of gateways. The add button takes missing entries in this order, and an empty
     * bound value falls back to the whole set in this order.
     */
    private static final List<String> GATEWAYS = ImmutableList.<String>builder().add("TELEGRAM").add("SMS").build();

    /**
     * This is the list the data provider reads from, so changes show up only after refreshAll. Its
     * order is the order written into the bean.
     */
    private final List<String> currentGateways;
    private final ListSelect<String> listSelect;

    public MessageGatewaysComponent(Binder<? extends VOActualVariable> binder) {
        setWidth(185f, Unit.PIXELS);
        addStyleName("padding0");

        VerticalLayout rootLay = new VerticalLayout();
        // This call acts on the outer component, not on rootLay, whose spacing is set further
        // down.
        setSpacing(false);

        currentGateways = new ArrayList<>();
        final ListDataProvider<String> gatewaysDataProvider = DataProvider.ofCollection(currentGateways);

        final HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setSpacing(false);

        listSelect = new ListSelect<>();
        listSelect.setWidth(100.0f, Unit.PERCENTAGE);
        listSelect.setHeight(50.0f, Unit.PIXELS);

        final Button addBtn = new Button();
        addBtn.setIcon(VaadinIcons.PLUS);
        addBtn.addStyleName(COMMON_COMPONENT_STYLE);
        addBtn.setDescription("Добавить шлюз для рассылки");
        // Adds the first gateway from GATEWAYS that is not listed yet. For example, with [SMS]
        // already present it adds TELEGRAM. When both are present it does nothing.
        addBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> GATEWAYS.stream()
                .filter(item -> !currentGateways.contains(item))
                .findFirst()
                .ifPresent(item -> {
                    currentGateways.add(item);
                    // The refresh fires the data provider listener, which writes the bean.
                    // Selecting the new item then enables the remove and move buttons.
                    gatewaysDataProvider.refreshAll();
                    listSelect.select(item);
                }));

        final Button removeBtn = new Button();
        removeBtn.setIcon(VaadinIcons.CLOSE);
        removeBtn.addStyleName(COMMON_COMPONENT_STYLE);
        removeBtn.setEnabled(false);
        removeBtn.setDescription("Удалить шлюз для рассылки");
        removeBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            final Set<String> selectedItems = listSelect.getSelectedItems();
            // The button is enabled only when exactly one item is selected, so the iterator always
            // has an element here.
            final String item = selectedItems.iterator().next();
            currentGateways.remove(item);
            gatewaysDataProvider.refreshAll();
            // Clearing the selection fires the selection listener, which disables the remove, up
            // and down buttons again.
            listSelect.deselectAll();
        });

        final Button downBtn = new Button();
        downBtn.setIcon(VaadinIcons.ANGLE_DOWN);
        downBtn.addStyleName(COMMON_COMPONENT_STYLE);
        downBtn.setEnabled(false);
        downBtn.setDescription("Уменьшить приоритет");
        downBtn.setWidth(20f, Unit.PIXELS);
        downBtn.setHeight(20f, Unit.PIXELS);
        downBtn.addStyleName("padding0");
        downBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            final Set<String> selectedItems = listSelect.getSelectedItems();
            final String item = selectedItems.iterator().next();
            // indexOf returns -1 or a valid index, so the check below always passes.
            final int itemIndex = currentGateways.indexOf(item);
            if (itemIndex < currentGateways.size()) {
                // Rotating by index + 1 moves every element. With [TELEGRAM, SMS] and TELEGRAM
                // selected, rotating by 1 gives [SMS, TELEGRAM]. With SMS selected, rotating by 2
                // leaves the order as it was.
                Collections.rotate(currentGateways, itemIndex + 1);
                gatewaysDataProvider.refreshAll();
            }
        });

        final Button upBtn = new Button();
        upBtn.setIcon(VaadinIcons.ANGLE_UP);
        upBtn.addStyleName(COMMON_COMPONENT_STYLE);
        upBtn.setEnabled(false);
        upBtn.setDescription("Увеличить приоритет");
        upBtn.setWidth(20f, Unit.PIXELS);
        upBtn.setHeight(20f, Unit.PIXELS);
        upBtn.addStyleName("padding0");

        final VerticalLayout upDownLay = new VerticalLayout();
        upDownLay.setSpacing(false);
        upDownLay.addStyleName("padding0");
        upDownLay.addStyleName("margin-left2");
        upDownLay.addComponents(upBtn, downBtn);

        buttonLayout.addComponents(addBtn, removeBtn);
        upBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            final Set<String> selectedItems = listSelect.getSelectedItems();
            final String item = selectedItems.iterator().next();
            final int itemIndex = currentGateways.indexOf(item);
            if (itemIndex > 0) {
                // Rotating by -index brings the selected item to the head of the list. For
                // example, [A, B, C] with C selected (index 2) becomes [C, A, B].
                Collections.rotate(currentGateways, -itemIndex);
                gatewaysDataProvider.refreshAll();
            }
        });

        listSelect.setDataProvider(gatewaysDataProvider);
        listSelect.addSelectionListener((MultiSelectionListener<String> & Serializable) multiSelectionEvent -> {
            // The remove and move buttons work on a single item, so they are enabled only when
            // exactly one item is selected.
            final boolean isSelectedOne = multiSelectionEvent.getAllSelectedItems().size() == 1;
            removeBtn.setEnabled(isSelectedOne);
            upBtn.setEnabled(isSelectedOne);
            downBtn.setEnabled(isSelectedOne);
        });

        final HorizontalLayout contentLayout = new HorizontalLayout();
        contentLayout.setSpacing(false);
        contentLayout.setWidth(180f, Unit.PIXELS);
        contentLayout.addComponents(listSelect, upDownLay);
        contentLayout.setExpandRatio(listSelect, 8.5f);
        contentLayout.setExpandRatio(upDownLay, 1.5f);

        rootLay.addComponents(
                buttonLayout,
                contentLayout);
        rootLay.setSpacing(false);
        rootLay.setId("messageGatewaysLayout");

        addComponent(rootLay);

        // Runs after every refreshAll and does nothing when the binder has no bean set. It puts
        // the same joined string into both value and presentValue, and turns add off once all
        // gateways are listed.
        gatewaysDataProvider.addDataProviderListener((DataProviderListener & Serializable) dataChangeEvent -> {
            final VOActualVariable bean = binder.getBean();
            if (bean != null) {
                final int size = currentGateways.size();
                addBtn.setEnabled(size < GATEWAYS.size());
                final String value = String.join(",", currentGateways);
                bean.setValue(value);
                bean.setPresentValue(value);
            }
        });

        // The validator checks the gateway list, not the selection, so an empty selection still
        // passes as long as at least one gateway is listed.
        binder.forField(listSelect)
                .withValidator(((Validator<Set<String>> & Serializable)
                        (items, valueContext) -> currentGateways.size() > 0 ? ValidationResult.ok() : ValidationResult.error("Необходимо выбрать хотя бы один адаптер рассылки")))
                .withConverter(new Converter<Set<String>, String>() {
                    @Override
                    public Result<String> convertToModel(Set<String> gateways, ValueContext valueContext) {
                        // Ignores the selected set and returns the list in its current order, for
                        // example "SMS,TELEGRAM".
                        return Result.ok(String.join(",", currentGateways));
                    }

                    @Override
                    public Set<String> convertToPresentation(String value, ValueContext valueContext) {
                        // Rebuilds the list from the bean's value. For example, "SMS,TELEGRAM"
                        // becomes [SMS, TELEGRAM], and a null or empty value becomes [TELEGRAM,
                        // SMS]. The refresh then writes the result back to the bean if one is set.
                        currentGateways.clear();
                        if (StringUtils.isNotEmpty(value)) {
                            final String[] split = value.split(",");
                            currentGateways.addAll(Arrays.asList(split));
                        } else {
                            currentGateways.addAll(GATEWAYS);
                        }
                        gatewaysDataProvider.refreshAll();
                        // Returns an empty set, so loading a bean leaves nothing selected and the
                        // remove and move buttons stay disabled.
                        return new HashSet<>();
                    }
                })
                .bind((ValueProvider & Serializable) bean -> ((VOActualVariable) bean).getValue(),
                        (Setter & Serializable) ((bean, value) -> {}));
    }
}
