package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;

/**
 * процедура копирвания купонов в таблицу.
 */
public class TableCouponPasteHandler implements TextFieldExtension.PasteHandler {

    /**
     * Текущий настроенный поле с префиксом для купона.
     */
    private final Supplier<String> prefixSupplier;

    /**
     * производитель сетера для установки первоного купона в поле.
     */
    private final Consumer<String> setCodeConsumer;

    /**
     * Функция добавления текущей строки в таблицу.
     */
    private final Consumer<Set<String>> addCouponsTable;

    /**
     * Konstruktor.
     *
     * @param prefixSupplier   Поле с префиксом купона
     * @param setCodeConsumer  функция установки первого значения
     * @param addCouponsTable  функцию добавлению таблицы нового купона
     */
    public TableCouponPasteHandler(Supplier<String> prefixSupplier, Consumer<String> setCodeConsumer, Consumer<Set<String>> addCouponsTable) {
        this.prefixSupplier = prefixSupplier;
        this.setCodeConsumer = setCodeConsumer;
        this.addCouponsTable = addCouponsTable;
    }

    @Override
    public void handle(String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }

        List<String> rows = ExcelUtils.handlePasteStrings(value);
        if (rows.size() == 1) {
            setCodeConsumer.accept(rows.get(0));
        } else {
            ConfirmDialog confirmForm = new ConfirmDialog((Button.ClickListener & Serializable) event -> {
                addTableRow(rows, StringUtils.defaultString(prefixSupplier.get()));
            }, (Button.ClickListener & Serializable) event -> {
                addTableRow(rows, StringUtils.EMPTY);
            }, "Добавление префикса уникальных купонов кассы", "Добавить префикс уникальных купонов кассы к номеру купона?");
            confirmForm.showWidow();
        }
    }

    private void addTableRow(List<String> rows, String prefix) {
        if (CollectionUtils.isNotEmpty(rows)) {
            addCouponsTable.accept(new HashSet<>(rows.stream().map(s -> prefix + s).collect(Collectors.toSet())));
        }
    }

}
