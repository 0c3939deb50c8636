/*
 * Modal dialog that lets the user pick the column delimiter for a block of text, with a live
 * preview of how the text splits. The combo box offers tab, comma and semicolon, and also accepts
 * a typed character. Each change of selection re-parses the data with opencsv and shows the first
 * rows and first two columns in the grid. OK passes the chosen character to the accept consumer
 * and Cancel runs the cancel runnable, and both close the window. The constructor shows the window
 * itself and selects tab last, so the first preview is drawn only after every component exists.
 */
package su.obvaza.viewstate.impl.catalog;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectDelimiterWindow extends Window {
    private final static Logger log = LoggerFactory.getLogger(SelectDelimiterWindow.class);
    /**
     * Fixed choices offered in the combo box; tab is the one selected when the window opens.
     */
    private static final Character[] possibleDelimiters = {'\t', ',', ';'};

    /**
     * Maximum number of records read for the preview; with eight lines of data only the first five
     * appear.
     */
    public static final int SAMPLE_LINES_AMOUNT = 5;
    /**
     * Only this many leading fields are shown per row. Extra fields are hidden and missing ones
     * show as empty text.
     */
    public static final int SAMPLE_COLUMNS_COUNT = 2;

    /**
     * Raw text that is re-parsed on every selection; when it is null the preview is just cleared.
     */
    private final String data;
    private final ComboBox<Character> delimitersComboBox = new ComboBox<>();
    private final Grid<String[]> parsedDisplay;
    private final Button okButton;
    private final Button cancelButton;

    /**
     * @param data         example data for delimiter
     * @param acceptAction when user choose delimiter
     * @param cancelAction when user cancel operation
     */
    public SelectDelimiterWindow(String data, Consumer<Character> acceptAction, Runnable cancelAction) {
        this.data = data;

        //init example grid
        parsedDisplay = new Grid<>();
        parsedDisplay.setHeaderVisible(false);
        parsedDisplay.setWidth("100%");
        parsedDisplay.setHeight("200px");
        parsedDisplay.setCaption("Пример считанных данных");

        //init delimiters comboBox
        delimitersComboBox.setItemCaptionGenerator((ItemCaptionGenerator<Character> & Serializable) item -> item == '\t' ? "{Табуляция}" : item.toString());
        delimitersComboBox.setItems(possibleDelimiters);
        delimitersComboBox.setSizeFull();
        delimitersComboBox.setEmptySelectionAllowed(false);
        // A typed entry becomes a delimiter from its first character only, so typing "|x" selects
        // '|'.
        delimitersComboBox.setNewItemProvider((ComboBox.NewItemProvider & Serializable) input -> Optional.of(((String) input).charAt(0)));
        // Clearing the box yields null, which is skipped, so the grid keeps its last preview.
        delimitersComboBox.addValueChangeListener((HasValue.ValueChangeListener<Character> & Serializable) listener -> {
            Optional.ofNullable(listener.getValue()).ifPresent(this::splitExample);
        });

        //init buttons
        okButton = new Button("Принять");
        okButton.addStyleName("btn-highlight-black");
        okButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // The accept consumer is optional and receives the combo box's current value.
            if (acceptAction != null) acceptAction.accept(delimitersComboBox.getValue());

            close();
        });
        cancelButton = new Button("Отменить");
        cancelButton.addStyleName("btn-highlight-white");
        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (cancelAction != null) cancelAction.run();

            close();
        });

        setModal(true);
        setResizable(false);
        setCaption("Выберите разделитель столбцов");
        setWidth("30%");
        setContent(getWindowContent());
        center();

        // Creating the window also displays it, which needs a current UI on the calling thread.
        UI.getCurrent().addWindow(this);

        //selecting the default delimiter triggers rendering of the example
        delimitersComboBox.setSelectedItem('\t');
    }

    private Component getWindowContent() {
        VerticalLayout layout = new VerticalLayout();

        layout.addComponent(delimitersComboBox);
        layout.addComponent(parsedDisplay);

        HorizontalLayout bottomPane = new HorizontalLayout();
        bottomPane.setWidth("100%");
        bottomPane.addComponent(cancelButton);
        bottomPane.setComponentAlignment(cancelButton, Alignment.MIDDLE_LEFT);
        bottomPane.addComponent(okButton);
        bottomPane.setComponentAlignment(okButton, Alignment.MIDDLE_RIGHT);
        layout.addComponent(bottomPane);

        return layout;
    }

    /**
     * Errors during parsing disable OK, so a delimiter whose preview failed cannot be accepted; a
     * later successful parse enables it again.
     */
    private void splitExample(char delimiter) {
        if (data != null) {
            CSVParser delimit;
            try {
                // The opencsv builder throws for separators it cannot use, for example the quote
                // character.
                delimit = new CSVParserBuilder().withSeparator(delimiter).withIgnoreLeadingWhiteSpace(true).build();
            } catch (RuntimeException e) {
                log.info("Ошибка создания парсера");
                Notification.show("Недопустимый разделитель", Notification.Type.ERROR_MESSAGE);
                parsedDisplay.removeAllColumns();
                okButton.setEnabled(false);
                return;
            }
            try (CSVReader reader = new CSVReaderBuilder(new StringReader(data)).withCSVParser(delimit).build()) {
                List<String[]> parsedData = new ArrayList<>();
                String[] value = reader.readNext();
                // Reads records until the data ends or five are collected. After the fifth record
                // one more is read before the size check stops the loop.
                while (value != null && parsedData.size() < SAMPLE_LINES_AMOUNT) {
                    parsedData.add(value);
                    value = reader.readNext();
                }
                okButton.setEnabled(true);
                displayExample(parsedData);
            } catch (IOException | CsvValidationException e) {
                log.info("Ошибка чтения файла", e);
                Notification.show("Ошибка чтения файла", Notification.Type.ERROR_MESSAGE);
                parsedDisplay.removeAllColumns();
                okButton.setEnabled(false);
            }
        } else {
            // With no data there is nothing to preview; the OK button keeps its current state.
            parsedDisplay.removeAllColumns();
        }
    }

    /**
     * Columns are dropped and rebuilt on every call, so they always match the latest parse.
     */
    private void displayExample(List<String[]> parsedData) {
        parsedDisplay.removeAllColumns();
        for (int i = 0; i < SAMPLE_COLUMNS_COUNT; i++) {
            // A per-iteration copy of the index is needed because the lambda cannot capture the
            // changing loop variable.
            int index = i;
            parsedDisplay.addColumn((ValueProvider & Serializable) row -> {
                String[] array = (String[]) row;
                // Short rows are padded; with ';' as delimiter, a line "a" shows "a" and an empty
                // second cell.
                return array.length > index ? array[index] : "";
            }).setStyleGenerator((StyleGenerator & Serializable) generator -> "loyalty-delimiter-grid-cell");
        }
        parsedDisplay.setItems(parsedData);
    }
}
