/*
 * Session-scoped Vaadin form that builds a table of coupon numbers from typed entries, pasted text
 * and random generation. claraReadyPhase must run first: it creates the shared container, sets up
 * the table columns and all button listeners, and builds the Enter shortcut handler. Codes from
 * the add button, the Enter key, the paste handler and the generate button all end up in that one
 * container. Each string is its own item id there, so duplicates are dropped, and each change
 * refreshes the row cache and the footer count. restoreFields resets the form and registers the
 * Enter shortcut, and exit removes it again.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.vaadin.viritinv7.fields.MTable;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.validator.IntValidator;

@ClaraWired(
        templates = "generate-and-paste-coupon-form.xml",
        attributeParsers = AwesomeIconAttributeParser.class
)
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class GenerateAndPasteCouponFormController implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(GenerateAndPasteCouponFormController.class);
    /**
     * Upper bound for the length of the random part of a coupon, checked by the countNumber
     * validator.
     */
    private static final Integer MAX_COUNT_NUMBER = 150;
    /**
     * Number of characters randomAlphanumeric can pick from: the 52 ASCII letters plus 10 digits.
     * generateNumberList uses it to size the code space.
     */
    private static final int UNIQ_SIZE = 62;
    /**
     * One shared generator for all sessions, passed to RandomStringUtils for every random code
     * part.
     */
    private static final SecureRandom COUPON_RANDOM = new SecureRandom();

    /**
     * Largest number of rows the table may hold. It defaults to 10000 when the property is absent.
     */
    @Value("${su.obvaza.loyalty.group.generate.max-count:10000}")
    private Integer maxCount;
    /**
     * Upper bound for how many coupons one click of generateNumbers may request. It feeds the
     * countCoupon validator.
     */
    @Value("${max.coupon.generate.number:5000}")
    private Integer maxCouponGenerateNumber;
    @UiField
    private TextField countNumber;
    @UiField
    private Button generateNumbers;
    @UiField
    private TextField numberField;
    @UiField
    private Button addNumber;
    @UiField
    private MTable<String> couponsTable;
    @UiField
    private Button tableClearButton;
    @UiField
    private VerticalLayout groupTableRoot;
    @UiField
    private Panel couponsPanel;
    @UiField
    private Panel groupCodesPanel;
    @UiField
    private Label tableFooterLabel;
    @UiField
    private Button exampleBtn;
    @UiField
    private TextField prefixCash;
    @UiField
    private TextField example;
    @UiField
    private TextField countCoupon;

    private final IPropertiesApi propertiesApi;

    private final StyleHandler styleHandler;

    /**
     * Each item id is the coupon string itself, so addItem returns null for a code that is already
     * present.
     */
    private BeanItemContainer<String> container;
    private AddRowHandler addRowHandler;
    /**
     * Mirrors the typed text of numberField, since its value lags behind typing. The paste handler
     * appends pasted codes to it.
     */
    private String textValue;
    private static final String DELETE_PROPERTY = "delete";
    private static final String NUMBER_PROPERTY = "number";

    @Autowired
    public GenerateAndPasteCouponFormController(IPropertiesApi propertiesApi, StyleHandler styleHandler) {
        this.propertiesApi = propertiesApi;
        this.styleHandler = styleHandler;
    }

    @Override
    public void claraReadyPhase() {
        this.container = new BeanItemContainer<>(String.class);
        couponsTable.setContainerDataSource(container);
        // Shows the item id, which is the coupon string, as the number column. The cast to
        // Serializable lets the lambda be stored with the session; the other listeners use the
        // same cast.
        couponsTable.addGeneratedColumn(NUMBER_PROPERTY, (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> itemId);
        // Each row gets its own delete button that carries its coupon as data. The click removes
        // exactly that item and then updates the row cache and footer.
        couponsTable.addGeneratedColumn(DELETE_PROPERTY, (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            Button btn = new Button("Х", (Button.ClickListener & Serializable) event -> {
                String item = (String) event.getButton().getData();
                container.removeItem(item);
                couponsTable.refreshRowCache();
                updateFooterTable();
                log.debug("Coupon item deleted: {}", item);
            });
            String item = (String) itemId;
            btn.setData(item);
            btn.addStyleName("cardListTableDelBtn_" + item);
            btn.addStyleName("btn-highlight-white");
            return btn;
        });
        couponsTable.setColumnHeader(NUMBER_PROPERTY, "Номер купона");
        couponsTable.setColumnAlignment(DELETE_PROPERTY, com.vaadin.v7.ui.Table.Align.CENTER);
        couponsTable.setColumnWidth(DELETE_PROPERTY, 100);
        couponsTable.setColumnHeader(DELETE_PROPERTY, "Удалить");
        couponsTable.setVisibleColumns(NUMBER_PROPERTY, DELETE_PROPERTY);
        // The paste handler reads the prefix lazily, so it always sees the current prefix field.
        // It sends a single code into the text field and a set of codes into the table.
        final TableCouponPasteHandler couponPasteHandler = new TableCouponPasteHandler(
                () -> StringUtils.defaultString((String) prefixCash.getValue()),
                code -> {
                    textValue = textValue + code;
                    numberField.setValue(textValue);
                },
                this::addTableCoupons
        );
        styleHandler.handleComponentStyleProperties(groupTableRoot);
        final TextFieldExtension codeTextExt = new TextFieldExtension();
        codeTextExt.extend(numberField);
        codeTextExt.addPasteHandler(couponPasteHandler);
        // A short timeout makes text-change events, and with them textValue, follow typing
        // closely.
        numberField.setTextChangeTimeout(120);
        numberField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            textValue = event.getText();
        });
        addNumber.addClickListener((Button.ClickListener & Serializable) event -> addItemTableRow((String) numberField.getValue()));
        addRowHandler = new AddRowHandler(numberField);
        countNumber.addValidator(new IntValidator(1, MAX_COUNT_NUMBER));
        countCoupon.addValidator(new IntValidator(1, maxCouponGenerateNumber));
        prefixCash.addValidator(new IntValidator(1, Integer.MAX_VALUE));
        tableClearButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (container.size() == 0) {
                Notification.show("Список купонов для выполнения операции пуст");
                return;
            }
            container.removeAllItems();
            couponsTable.refreshRowCache();
            updateFooterTable();
        });
        generateNumbers.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!countCoupon.isValid()) {
                Notification.show("Количество купонов заполнено некорректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!countNumber.isValid()) {
                Notification.show("Длина генерируемой части номера купона заполнена некорректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!prefixCash.isValid()) {
                Notification.show("Префикс купона заполнен некорректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
            // Passes the remaining room, maxCount minus the current size, as the limit, so one
            // batch never pushes the table past maxCount. With 9950 rows and a maxCount of 10000,
            // at most 50 codes are generated.
            addTableCoupons(generateNumberList(new BigDecimal((String) countCoupon.getValue()), Integer.parseInt((String) countNumber.getValue()), StringUtils.defaultString((String) prefixCash.getValue()), maxCount - container.size()));
        });
        exampleBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (StringUtils.isEmpty((CharSequence) prefixCash.getValue())) {
                Notification.show("Префикс уникальных купонов кассы пуст. Заполните поле префикс купона", Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!countNumber.isValid()) {
                Notification.show("Длина генерируемой части номера купона заполнена некорректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
            long count = Long.parseLong((String) countNumber.getValue());
            String value = (String) prefixCash.getValue();
            // The sample has the same shape as a generated code: the prefix followed by count
            // random letters and digits.
            value = value + randomAlphanumeric((int) count);
            // The example field is read-only for users, so it is unlocked only for the moment of
            // writing.
            example.setReadOnly(false);
            example.setValue(value);
            example.setReadOnly(true);
        });
    }

    /**
     * Refuses only when the table is already full. Otherwise it adds every new code from rows,
     * drops the ones already in the table, and reports how many were added. Callers that need a
     * cap must pass a limited set, as the generate button does.
     */
    private void addTableCoupons(Set<String> rows) {
        if (container.size() >= maxCount) {
            Notification.show("Вставлено максимальное количество номеров купонов", Notification.Type.WARNING_MESSAGE);
            return;
        }
        Set<String> currentCoupons = new HashSet<>(container.getItemIds());
        Set<String> resultSet = rows.stream().filter(s -> !currentCoupons.contains(s)).collect(Collectors.toSet());
        container.addAll(resultSet);
        Notification.show("Вставлено записей: " + resultSet.size());
        couponsTable.refreshRowCache();
        updateFooterTable();
    }

    /**
     * Trims the code and rejects it if it is empty, if the table is full, or if it is a duplicate,
     * showing a warning for each case. It returns true only after the row is added and the field
     * and textValue are cleared. AddRowHandler uses that result to decide whether to refocus.
     */
    private boolean addItemTableRow(String code) {
        code = code.trim();
        if (code.isEmpty()) {
            Notification.show("Заполните номер", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        if (container.size() >= maxCount) {
            Notification.show("В списке уже достигнуто максимальное кол-во купонов для добавления: " + maxCount, Notification.Type.WARNING_MESSAGE);
            return false;
        }
        if (container.addItem(code) == null) {
            Notification.show("Такой номер уже добавлен: " + code, Notification.Type.WARNING_MESSAGE);
            return false;
        }
        couponsTable.refreshRowCache();
        numberField.clear();
        updateFooterTable();
        textValue = "";
        return true;
    }

    /**
     * Resets the table, counts, prefix and example field to defaults and sets the panel captions
     * when a callback is given. Each call adds the Enter shortcut again, so every call needs a
     * matching exit.
     */
    public void restoreFields(GenerateAndPasteCouponCallback generateAndPasteCardCallback) {
        container.removeAllItems();
        if (couponsTable != null) {
            couponsTable.refreshRowCache();
        }
        countNumber.setValue("10");
        countCoupon.setValue("100");
        numberField.clear();
        updateFooterTable();
        if (generateAndPasteCardCallback != null) {
            couponsPanel.setCaption(generateAndPasteCardCallback.getCouponPanel());
            groupCodesPanel.setCaption(generateAndPasteCardCallback.getCaptionGroupCodesPanel());
        }
        numberField.addShortcutListener(addRowHandler);
        // The prefix comes from the cash.code property. When it is null or empty, "1" is used
        // instead.
        final String prefix = (String) propertiesApi.getProperties("cash.code").get("cash.code");
        prefixCash.setValue(StringUtils.isNotEmpty(prefix) ? prefix : "1");
        prefixCash.setComponentError(null);
        example.setReadOnly(false);
        example.clear();
        example.setReadOnly(true);
        textValue = "";
    }

    public void updateFooterTable() {
        if (container.size() > 0) {
            tableFooterLabel.setValue("В таблице " + container.size() + " записей");
        } else {
            tableFooterLabel.setValue("В таблице нет записей");
        }
    }

    /**
     * Keeps drawing prefix plus random part until count distinct codes are collected, retrying
     * whenever a duplicate is drawn. It stops early at maxCount, or once every possible code of
     * this length is used. For example, count 100 with length 1 yields only 62 codes. A maxCount
     * of zero or less returns an empty set.
     */
    private Set<String> generateNumberList(BigDecimal count, int length, String prefixCash, Integer maxCount) {
        BigDecimal current = BigDecimal.ZERO;
        Set<String> resultSet = new LinkedHashSet<>();
        if (length < 1) {
            return resultSet;
        }
        // For length 6 and above, 62^length is larger than the int range, so the cast clamps to
        // Integer.MAX_VALUE and this limit no longer applies.
        int maxElement = (int) Math.pow(UNIQ_SIZE, length);
        while (current.compareTo(count) < 0) {
            if (resultSet.size() >= maxCount) {
                break;
            }
            if (resultSet.size() >= maxElement) {
                break;
            }
            String value = prefixCash + randomAlphanumeric(length);
            if (resultSet.add(value)) {
                current = current.add(BigDecimal.ONE);
            }
        }
        return resultSet;
    }

    private static String randomAlphanumeric(int length) {
        return RandomStringUtils.random(length, 0, 0, true, true, null, COUPON_RANDOM);
    }

    /**
     * Removes the Enter shortcut that restoreFields registered on numberField.
     */
    public void exit() {
        numberField.removeShortcutListener(addRowHandler);
    }

    public VerticalLayout getGroupTableRoot() {
        return groupTableRoot;
    }

    public BeanItemContainer<String> getContainer() {
        return container;
    }

    /**
     * Enter-key shortcut that adds the current numberField value as a row, using the same checks
     * as the add button.
     */
    private class AddRowHandler extends ShortcutListener {
        /**
         * The field whose value is added to the table as a new row.
         */
        private final TextField textField;

        /**
         * Creates an Enter shortcut that adds the value of the given field to the table.
         *
         * @param textField field whose value is added as a row
         */
        public AddRowHandler(TextField textField) {
            super("Add row", ShortcutAction.KeyCode.ENTER, null);
            this.textField = textField;
        }

        public void handleAction(Object sender, Object target) {
            // Focus returns to the field only after a successful add.
            if (addItemTableRow((String) textField.getValue())) {
                textField.focus();
            }
        }
    }

    /**
     * Supplies the captions that restoreFields sets on the coupon panel and the group-codes panel.
     */
    public interface GenerateAndPasteCouponCallback {

        String getCaptionGroupCodesPanel();

        String getCouponPanel();
    }
}
