/*
 * Shows a filter button with an icon and a compact summary of the current date range, and owns the
 * popup window that edits that range. A click opens the window at the click position, filled with
 * the current filter. When the window accepts, the component stores the new DateFilterEntity,
 * redraws the summary and then calls every registered Action. Callers read the chosen range
 * through the getters once they are notified.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.vaadin.event.MouseEvents;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashSet;

import su.obvaza.loyalty.functionalinterfaces.Action;
import su.obvaza.loyalty.vaadin.utils.html.FontAwesomeUtil;
import su.obvaza.loyalty.vaadin.utils.html.HtmlTable;
import su.obvaza.loyalty.vaadin.utils.html.HtmlText;
import su.obvaza.loyalty.vaadin.utils.html.RgbColor;

/**
 * Отображает кнопку для вызова окна и выбора параметров.
 * Не содержит логики отбора транзакций - см. {@link #addChangeValue(Action)}.
 */
public class FilterTransactionsComponent extends CustomComponent {

  /**
   * Starts with both dates null, so the summary first reads as unlimited and the window opens with
   * empty fields.
   */
  private DateFilterEntity currentFilterEntity = new DateFilterEntity();
  private FilterTransactionsWindow window = new FilterTransactionsWindow();
  private final Label content;
  private final HtmlTable table;
  private Collection<Action> listeners = new HashSet<>();

  public FilterTransactionsComponent() {
    Panel panel = new Panel();
    content = new Label();
    panel.addStyleName("filter-transactions-button");

    content.setContentMode(ContentMode.HTML);
    panel.setContent(content);

    // Column 0 holds the icon, and column 1 holds the summary that minimizeHtmlFilterState()
    // rewrites.
    table = new HtmlTable(1, 2).height("50px");
    table.border().setWidth(0f);
    table.background()
        .mouseOverColor(RgbColor.lightGray())
        .color(RgbColor.white());

    HtmlText filterIcon = new HtmlText(FontAwesomeUtil.getHtmlIcon(
        FontAwesome.FILTER,
        RgbColor.black(),
        28)
    );
    filterIcon.lineHeight(15);
    table.cell(0, 0).setContent(
      filterIcon.toString()
    );

    minimizeHtmlFilterState();

    window.addAcceptFilterListener(
        dateFilterEntity -> {
          // Stored before the listeners run, so getFromDate() and getToDate() already return the
          // new range inside them.
          currentFilterEntity = dateFilterEntity;
          minimizeHtmlFilterState();
          fireChangeValueEvent();
        }
    );
    panel.addClickListener(
        (MouseEvents.ClickListener & Serializable)click -> {
          window.show(
              currentFilterEntity,
              click.getMouseEventDetails().getClientX(),
              click.getMouseEventDetails().getClientY()
          );
        }
    );

    setCompositionRoot(panel);
  }

  public void addChangeValue(Action listener) {
    listeners.add(listener);
  }

  private void fireChangeValueEvent() {
    for(Action listener: listeners) {
      listener.execution();
    }
  }

  /**
   * Replaces only cell (0,1), then re-serializes the whole table into the Label, because the Label
   * keeps a string rather than the table itself.
   */
  private void minimizeHtmlFilterState() {
    table.cell(0, 1)
        .setContent(
            new HtmlText(currentFilterEntity.getMinimizeHtmlDescription())
                .userSelect(false)
                .size(2).toString()
        );
    content.setValue(table.toString());
  }

  public LocalDate getFromDate() {
    return currentFilterEntity.getFromDate();
  }

  public LocalDate getToDate() {
    return currentFilterEntity.getToDate();
  }

  public DateFilterEntity getCurrentFilterEntity() {
    return currentFilterEntity;
  }

}
