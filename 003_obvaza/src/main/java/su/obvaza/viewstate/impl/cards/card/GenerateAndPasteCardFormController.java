/*
 * Session-scoped Vaadin form controller that collects a list of card numbers in a table backed by
 * a container of plain strings. Codes enter by three paths: typing one and pressing the add button
 * or Enter, pasting into the number field through a paste handler that calls back into the
 * single-row add, or generating a zero-padded range wrapped in a prefix and suffix. The add
 * methods trim codes, reject blank and duplicate ones, stop at the configured maximum, and then
 * refresh the table row cache and the footer count. claraReadyPhase must run after the template
 * fills the UI fields and before restoreFields, which resets the form and registers the Enter
 * shortcut that exit removes.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.event.ShortcutListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.vaadin.viritinv7.fields.MTable;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.VaadinComponentTraverser;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(
        templates = "cards--generate-and-paste-card-form.xml",
        attributeParsers = AwesomeIconAttributeParser.class
)
public class GenerateAndPasteCardFormController implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(GenerateAndPasteCardFormController.class);

    /**
     * Limit message handed to the paste handler; the two add methods below use their own wording.
     */
    private static final String MAX_COUNT_MESSAGE = "В списке уже достигнуто максимальное кол-во карт для изменения: ";

    /**
     * Defaults to 10000 when the property is absent; it caps the container size in both add paths
     * and bounds the generation loop.
     */
    @Value("${su.obvaza.loyalty.group.generate.max-count:10000}")
    private Integer maxCount;

    @UiField
    private TextField prefix;

    @UiField
    private TextField suffix;
    @UiField
    private TextField startRange;

    @UiField
    private TextField endRange;

    @UiField
    private TextField countNumber;

    @UiField
    private TextField step;

    @UiField
    private Button generateNumbers;

    @UiField
    private TextField numberField;

    @UiField
    private Button addNumber;

    @UiField
    private MTable cardsTable;

    @UiField
    private Button tableClearButton;

    @UiField
    private VerticalLayout groupTableRoot;

    @UiField
    private Panel cardsPanel;
    @UiField
    private Panel groupCodesPanel;

    @UiField
    private Label tableFooterLabel;

    @Autowired
    private StyleHandler styleHandler;

    /**
     * Each card code is its own item id; created in claraReadyPhase, so it is null before that
     * call.
     */
    private BeanItemContainer<String> container;

    /**
     * Created in claraReadyPhase, attached to numberField by restoreFields and detached by exit.
     */
    private AddRowHandler addRowHandler;

    @Override
    public void claraReadyPhase() {

        container = new BeanItemContainer<>(String.class);
        cardsTable.setContainerDataSource(container);

        // The number column just renders the item id, which is the card code itself.
        cardsTable.addGeneratedColumn("number", (Table.ColumnGenerator & Serializable) (source, itemId, columnId)
                -> itemId);
        cardsTable.addGeneratedColumn("delete", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            // The click removes the row whose code was stored as the button's data, then refreshes
            // the row cache and footer so the count stays correct.
            final Button btn = new Button("Х", ((Button.ClickListener & Serializable) event -> {
                String item = (String) event.getButton().getData();
                container.removeItem(item);
                cardsTable.refreshRowCache();
                updateFooterTable();
                log.debug("Card item deleted: {}", item);
            }));
            String item = (String) itemId;
            btn.setData(item);
            // The code in the style name gives each row's delete button a distinct style name.
            btn.addStyleName("cardListTableDelBtn_" + item);
            btn.addStyleName("btn-highlight-white");
            return btn;

        });

        cardsTable.setColumnHeader("number", "Номер карты");

        cardsTable.setColumnAlignment("delete", Table.Align.CENTER);
        cardsTable.setColumnWidth("delete", 100);
        cardsTable.setColumnHeader("delete", "Удалить");
        cardsTable.setVisibleColumns("number", "delete");

        // Pasted codes go through the callback into addItemTableRow, so they get the same trim,
        // duplicate and limit checks as typed ones.
        TablePasteHandler tablePasteHandler = new TablePasteHandler(container, maxCount, cardsTable
                , MAX_COUNT_MESSAGE, new TablePasteHandler.AddTableRowCallback() {
            @Override
            public Boolean addTableRow(String code, boolean notificationsShow, boolean autoUpdate) {
                return GenerateAndPasteCardFormController.this.addItemTableRow(code, notificationsShow, autoUpdate);
            }

            @Override
            public void updateFooter() {
                GenerateAndPasteCardFormController.this.updateFooterTable();
            }
        });
        styleHandler.handleComponentStyleProperties(groupTableRoot);
        // The extension is what lets numberField report paste events to the handler.
        TextFieldExtension codeTextExt = new TextFieldExtension();
        codeTextExt.extend(numberField);
        codeTextExt.addPasteHandler(tablePasteHandler);

        addNumber.addClickListener((Button.ClickListener & Serializable) event
                -> addItemTableRow(numberField.getValue(), true, true));
        addRowHandler = new AddRowHandler(numberField);

        // Start and end accept any int, step at least 1 and digit count 1 to 150; the generate
        // button checks these before parsing the values.
        startRange.addValidator(new IntValidator());
        endRange.addValidator(new IntValidator());
        step.addValidator(new IntValidator(1, Integer.MAX_VALUE));
        countNumber.addValidator(new IntValidator(1, 150));

        prefix.addValidator(new WhiteSpaceValidator("Поле префикс карты заполнено некорректно."));
        suffix.addValidator(new WhiteSpaceValidator("Поле суффикс карты заполнено некорректно."));

        // Clearing an already empty list only shows a notice and leaves the table untouched.
        tableClearButton.addClickListener((Button.ClickListener & Serializable) (Button.ClickEvent clickEvent) -> {
            if (container.size() == 0) {
                Notification.show("Список карт для выполнения операции пуст");
                return;
            }
            container.removeAllItems();
            cardsTable.refreshRowCache();
            updateFooterTable();
        });

        generateNumbers.addClickListener(new Button.ClickListener() {

            // The flag belongs to this listener; the traversal sets it false, and it is reset to
            // true after the warning so the next click starts fresh.
            private boolean valid = true;

            @Override
            public void buttonClick(Button.ClickEvent event) {

                // Every AbstractField under the root layout is checked, not just the generation
                // fields.
                VaadinComponentTraverser.traverseComponentTree(groupTableRoot, component -> {
                    if (AbstractField.class.isInstance(component) && !((AbstractField) component).isValid()) {
                        log.warn("Field {} is not valid", component.getId());
                        valid = false;
                    }
                });

                if (!valid) {
                    Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                    valid = true;
                    return;
                }

                // Example: start 8, end 12, step 1, digits 2, prefix A, empty suffix gives A08,
                // A09, A10, A11, A12.
                Set<String> rows = generateNumberList(new BigDecimal(startRange.getValue())
                        , new BigDecimal(endRange.getValue()), new BigDecimal(step.getValue())
                        , Integer.parseInt(countNumber.getValue()), prefix.getValue(), suffix.getValue(), GenerateAndPasteCardFormController.this.maxCount);

                int count = addItemsToTable(rows);

                // A non-empty generation that added nothing is reported as all-duplicates; an
                // empty generation reports zero inserted.
                if (!rows.isEmpty() && count == 0) {
                    Notification.show("Все записи уже есть в списке");
                } else {
                    Notification.show("Вставлено записей: " + count);
                }
                cardsTable.refreshRowCache();
                updateFooterTable();
            }

        });
    }

    public VerticalLayout getGroupTableRoot() {
        return groupTableRoot;
    }

    /**
     * Returns true only when the code was added; notificationsShow controls the warnings and
     * autoUpdate controls refreshing the table, clearing the input and updating the footer.
     */
    private boolean addItemTableRow(String code, boolean notificationsShow, boolean autoUpdate) {

        code = code.trim();
        if (code.isEmpty()) {
            if (notificationsShow) {
                Notification.show("Заполните номер", Notification.Type.WARNING_MESSAGE);
            }
            return false;
        }
        //проверяем на дубликаты
        for (String tableRow : container.getItemIds()) {
            // Exact, case-sensitive comparison against the trimmed code, scanning every existing
            // item.
            if (code.equals(tableRow)) {
                if (notificationsShow) {
                    Notification.show("Такой номер уже добавлен: " + code, Notification.Type.WARNING_MESSAGE);
                }
                return false;
            }
        }

        // Checked after the duplicate scan, so a duplicate offered to a full list reports the
        // duplicate warning.
        if (container.size() >= maxCount) {
            if (notificationsShow) {
                Notification.show("В списке уже достигнуто максимальное кол-во карт для начисления: " + maxCount, Notification.Type.WARNING_MESSAGE);
            }
            return false;
        }
        container.addItem(code);
        if (autoUpdate) {
            cardsTable.refreshRowCache();
            numberField.setValue("");
            updateFooterTable();
        }
        return true;
    }

    private int addItemsToTable(Collection<String> codes) {
        // Remaining capacity; with maxCount 10000 and 9998 rows, at most 2 codes are taken.
        int maxSize = maxCount - container.size();

        // Trims, drops empty and already present codes, then keeps the first maxSize in the
        // collection's iteration order.
        Collection<String> addedRecords = codes.stream()
                .map(String::trim)
                .filter(StringUtils::isNotEmpty)
                .filter(s -> !container.getItemIds().contains(s))
                .limit(maxSize)
                .collect(Collectors.toList());

        container.addAll(addedRecords);
        // Warns whenever the list is full after adding, even if this call added nothing.
        if (container.size() >= maxCount) {
            Notification.show("В списке уже достигнуто максимальное кол-во карт для обработки: " + maxCount, Notification.Type.WARNING_MESSAGE);
        }


        return addedRecords.size();
    }

    /**
     * Requires claraReadyPhase to have created the container; resets generation defaults to range
     * 0..1, step 1, one digit, and applies panel captions only when a callback is given.
     */
    public void restoreFields(GenerateAndPasteCardCallback generateAndPasteCardCallback) {
        container.removeAllItems();
        if (cardsTable != null) {
            cardsTable.refreshRowCache();
        }

        prefix.clear();
        suffix.clear();
        prefix.focus();
        startRange.setValue("0");
        endRange.setValue("1");
        step.setValue("1");
        countNumber.setValue("1");
        numberField.setValue("");

        updateFooterTable();

        if (generateAndPasteCardCallback != null) {
            cardsPanel.setCaption(generateAndPasteCardCallback.getCardsPanel());
            groupCodesPanel.setCaption(generateAndPasteCardCallback.getCaptionGroupCodesPanel());
        }
        numberField.addShortcutListener(addRowHandler);
    }

    /**
     * Enter in the bound field adds its value; focus is restored only when the add succeeds.
     */
    private class AddRowHandler extends ShortcutListener {

        private TextField textField;

        public AddRowHandler(TextField textField) {
            // No modifier keys, so plain Enter triggers it.
            super("Add row", KeyCode.ENTER, null);
            this.textField = textField;
        }

        @Override
        public void handleAction(Object sender, Object target) {
            if (addItemTableRow(textField.getValue(), true, true)) {
                textField.focus();
            }
        }

    }

    public interface GenerateAndPasteCardCallback {

        String getCaptionGroupCodesPanel();

        String getCardsPanel();

    }

    public void updateFooterTable() {
        if (container.size() > 0) {
            tableFooterLabel.setValue("В таблице " + container.size() + " записей");
        } else {
            tableFooterLabel.setValue("В таблице нет записей");
        }
    }

    /**
     * Worked example of the cycle rule: start 0, end 25, step 1, digits 1 yields 0 through 9, then
     * 10 becomes "0", which equals the first value and stops the loop.
     */
    private static Set<String> generateNumberList(BigDecimal rangeStart, BigDecimal rangeEnd, BigDecimal generateStep,
                                                  int length, String prefix, String suffix, Integer maxCount) {

        Set<String> resultSet = new LinkedHashSet<>();

        // A digit count below 1 produces an empty set.
        if (length < 1) {
            return resultSet;
        }
        // A string of length zeros used for left padding.
        StringBuilder base = new StringBuilder();
        for (int i = 0; i < length; i++) {
            base.append("0");
        }

        String bodyNumber = base.toString();
        String cycleStart = null;

        // Ends past rangeEnd or once the set has grown past maxCount; the step validator's minimum
        // of 1 makes current rise toward rangeEnd.
        for (BigDecimal current = rangeStart; current.compareTo(rangeEnd) <= 0 && resultSet.size() <= maxCount; current = current.add(generateStep)) {
            String str = current.toString();

            StringBuilder result = new StringBuilder();
            result.append(prefix.trim());
            if (str.length() < length) {
                // Short numbers are left-padded: 7 with 3 digits becomes 007.
                result.append(bodyNumber.substring(0, length - str.length())).append(str);
            } else {
                // Long numbers keep only their last digits: 1234 with 2 digits becomes 34.
                result.append(str.substring(str.length() - length));
            }
            result.append(suffix.trim());
            String value = result.toString();
            // Only non-negative values take part in the repeat detection.
            if (current.signum() >= 0) {
                // дальше номера по последним цифрам повторяются по кругу
                if (value.equals(cycleStart)) {
                    break;
                }
                if (cycleStart == null) {
                    cycleStart = value;
                }
            }
            // The LinkedHashSet keeps generation order and silently drops repeats.
            resultSet.add(value);
        }
        return resultSet;
    }

    /**
     * Returns the container itself, so callers see the current card list.
     */
    public BeanItemContainer<String> getContainer() {
        return container;
    }


    /**
     * Undoes the Enter shortcut that restoreFields registered on numberField.
     */
    public void exit() {
        numberField.removeShortcutListener(addRowHandler);
    }

}
