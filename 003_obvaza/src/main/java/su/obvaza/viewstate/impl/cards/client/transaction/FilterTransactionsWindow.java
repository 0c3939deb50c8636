/*
 * Popup for choosing an optional from/to date range, built by Clara from an XML layout that fills
 * the @UiField fields. Each date change re-validates both fields: the DateField default validator
 * runs first, then a cross check that the start is not after the end, and failures become
 * component errors. An error-event listener enables the accept button only while neither field has
 * a component error. Accepting, or clearing and then accepting, sends a new DateFilterEntity to
 * every listener and closes the window.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.server.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashSet;

import org.vaadin.teemu.clara.Clara;
import org.vaadin.teemu.clara.binder.annotation.UiField;

/**
 * Контролирует актуальность введенных данных дат.
 */
public class FilterTransactionsWindow {

  @UiField
  private Window filterWindow;

  /**
   * С какой даты показываются операции .
   * fromDate не позже toDate.
   */
  @UiField
  private DateField fromDate;

  /**
   * Какой датой заканчивается отбор операций.
   * toDate не ранее fromDate.
   */
  @UiField
  private DateField toDate;

  @UiField
  private Button clearBtn;

  @UiField
  private Button acceptBtn;

  private Collection<AcceptDateFilterListener> listeners = new HashSet<>();

  public FilterTransactionsWindow() {
    // Has to run before the listeners below are attached, because it fills the button and
    // date-field references they use.
    Clara.build()
        .withController(this)
        .createFrom(
            getClass().getResourceAsStream(
                "/su/obvaza/loyalty/vaadin/clara/cards--client-filter-transactions.xml"
            )
        );

    // Clear accepts at once, so listeners receive a range with both dates null.
    clearBtn.addClickListener((Button.ClickListener & Serializable)click -> {
      clear();
      accept();
    });

    acceptBtn.addClickListener((Button.ClickListener & Serializable)click -> {
      accept();
    });

    fromDate.addValueChangeListener(
        (HasValue.ValueChangeListener & Serializable)event -> {
          validateDateRange();
        }
    );
    toDate.addValueChangeListener(
        (HasValue.ValueChangeListener & Serializable)event -> {
          validateDateRange();
        }
    );
    // Compares classes exactly, so only plain ErrorEvent instances toggle the button; subclasses
    // and other component events are ignored.
    Component.Listener  errorDateEventListener = (Component.Listener & Serializable)componenEvent -> {
      if (Component.ErrorEvent.class == componenEvent.getClass()) {
        acceptBtn.setEnabled(fromDate.getComponentError() == null &&
                  toDate.getComponentError() == null);
      }
    };
    fromDate.addListener(errorDateEventListener);
    toDate.addListener(errorDateEventListener);

  }

  public void show(DateFilterEntity dateFilterEntity, int x, int y) {
    show(dateFilterEntity.getFromDate(), dateFilterEntity.getToDate(), x, y);
  }

  /**
   * Setting the values fires the value change listeners when a value changes, so the fields are
   * re-validated before the window opens.
   */
  public void show(LocalDate fromDate, LocalDate toDate, int x, int y) {
    this.fromDate.setValue(fromDate);
    this.toDate.setValue(toDate);
    // Places the window centred horizontally on x, with its top a quarter of its height above y;
    // the float sizes are cast to int.
    filterWindow.setPosition(x - (int)filterWindow.getWidth() / 2,
                             y - (int)filterWindow.getHeight() / 4);
    UI.getCurrent().addWindow(filterWindow);
  }

  public void addAcceptFilterListener(AcceptDateFilterListener listener) {
    listeners.add(listener);
  }

  private void clear() {
    fromDate.clear();
    toDate.clear();
  }

  private void accept() {
    fireAcceptFilterEvent(fromDate.getValue(), toDate.getValue());
    filterWindow.close();
  }

  /**
   * Builds a separate DateFilterEntity for each listener, so no two listeners share one instance.
   */
  private void fireAcceptFilterEvent(LocalDate fromDate, LocalDate toDate) {
    for(AcceptDateFilterListener listener: listeners) {
      listener.accept(new DateFilterEntity(fromDate, toDate));
    }
  }


  /**
   * Both fields are checked on every change because the cross check depends on the other field.
   * When the start is after the end, the same range error is set on both fields.
   */
  private void validateDateRange() {
    LocalDate fromDateValue = fromDate.getValue();
    LocalDate toDateValue = toDate.getValue();
    ValidationResult fromRes =
        fromDate.getDefaultValidator()
            .andThen(this::validateDate)
            .apply(fromDateValue, null);
    ValidationResult toRes =
        toDate.getDefaultValidator()
            .andThen(this::validateDate)
            .apply(toDateValue, null);
    if (fromRes.isError()) {
      fromDate.setComponentError(new UserError(fromRes.getErrorMessage()));
    } else {
      fromDate.setComponentError(null);
    }
    if (toRes.isError()) {
      toDate.setComponentError(new UserError(toRes.getErrorMessage()));
    } else {
      toDate.setComponentError(null);
    }
  }

  /**
   * Reads both current field values rather than the validated one, and passes an earlier
   * default-validator error through unchanged.
   */
  private ValidationResult validateDate(ValidationResult validationResult) {
    if (validationResult.isError()) {
      return validationResult;
    }
    LocalDate fromDateValue = fromDate.getValue();
    LocalDate toDateValue   = toDate.getValue();
    ValidationResult result;
    if (    fromDateValue != null
         && toDateValue != null
         && fromDateValue.isAfter(toDateValue)) {
      result = ValidationResult.error(
          "Указан некорректный диапазон дат. Дата начала не может следовать за датой окончания."
      );
    } else {
      result = ValidationResult.ok();
    }
    return result;
  }


  public interface AcceptDateFilterListener {

    void accept(DateFilterEntity filter);

  }

}
