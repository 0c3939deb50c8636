/*
 * Shows one bonus transaction as a clickable HTML card and reports when the user selects it. The
 * constructor builds an HtmlTable once, and render() turns its current markup into a fresh Label
 * inside a fresh Panel. applySelectStyle() recolors that same table, so a style change only
 * appears after render(). A click selects the card and notifies every registered listener, while
 * deselect() returns it to the unselected look; the card never clears its own selection.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.vaadin.event.MouseEvents;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

import su.obvaza.loyalty.functionalinterfaces.SelectedListener;
import su.obvaza.loyalty.vaadin.utils.html.HtmlTable;
import su.obvaza.loyalty.vaadin.utils.html.HtmlText;
import su.obvaza.loyalty.vaadin.utils.html.HtmlTruncatedText;
import su.obvaza.loyalty.vaadin.utils.html.RgbColor;

public class CardTransactionInfo extends CustomComponent {

  private final HtmlTable table;

  private final BonusTransaction bonusTransaction;

  private boolean selected = false;


  /**
   * A HashSet, so adding the same listener twice registers it once; nothing here removes
   * listeners.
   */
  private final Collection<SelectedListener<CardTransactionInfo>>
      selectedListeners = new HashSet<>();

  public CardTransactionInfo(BonusTransaction bonusTransaction) {
    this.bonusTransaction = bonusTransaction;
    this.table = buildTable(bonusTransaction);
    render();
  }

  public void addSelectedListener(SelectedListener<CardTransactionInfo> listener) {
    selectedListeners.add(listener);
  }

  /**
   * Changes only the look and state; unlike a click, it notifies no listeners.
   */
  public void deselect() {
    selected = false;
    applySelectStyle();
    render();
  }


  /**
   * Row 0 holds the type and shop title, row 1 the amount and the date presentation, and row 2 the
   * reason, which spans both columns through mergeAllCellsInRow(2). The amount is green when
   * isAdd() is true and red otherwise, and the reason goes through HtmlTruncatedText with 30 as
   * its limit.
   */
  private HtmlTable buildTable(BonusTransaction bonusTransaction) {
    HtmlTable table = new HtmlTable(4, 2);
    table.border().setRadius(5f);
    HtmlText status = new HtmlText(bonusTransaction.getType()).size(2).userSelect(false);
    HtmlText location = new HtmlText(bonusTransaction.getShopTitle()).size(1).userSelect(false);

    // Тип операции - Локация
    table.cell(0, 0)
        .setContent(status.toString())
        .setAlign("left");
    table.cell(0, 1)
        .setContent(location.toString());

    // Сумма
    table.cell(1, 0)
        .setContent(
            new HtmlText(bonusTransaction.getAmount()).size(3)
                .color(bonusTransaction.isAdd() ? RgbColor.darkGreen() : RgbColor.red())
                .userSelect(false)
                .toString()
        )
        .setAlign("center");

    // Дата рядом с суммой
    table.cell(1, 1)
        .setContent(
            new HtmlText(bonusTransaction.getDatePresentation()).size(2).userSelect(false)
                .toString()
        )
        .setAlign("right");

    // Событие транзакции
    table.cell(2, 0)
        .setContent(
            new HtmlTruncatedText(bonusTransaction.getReason(), 30).size(2).userSelect(false)
                .toString()
        ).setAlign("left");

    table.mergeAllCellsInRow(2);
    return table;
  }

  /**
   * Rebuilds the Panel each time because the Label holds a string snapshot of the table. The click
   * listener is attached to each new panel, since setCompositionRoot replaces the previous one.
   */
  private void render() {
    applySelectStyle();
    Label label = new Label(table.toString(), ContentMode.HTML);
    label.setSizeFull();
    Panel panel = new Panel(label);
    panel.setSizeFull();
    setCompositionRoot(panel);
    panel.addClickListener((MouseEvents.ClickListener & Serializable)e -> click());
  }

  private void applySelectStyle() {
    if (selected) {
      table.background().color(RgbColor.aqua());
      table.background().mouseOverColor(RgbColor.aqua());
    } else {
      table.background().color(RgbColor.white());
      table.background().mouseOverColor(RgbColor.aquaLight());
    }
  }

  /**
   * Ignores clicks on a card that is already selected, so listeners fire once per selection. State
   * is set and the card redrawn before the listeners run, so they see it already selected.
   */
  private void click() {
    if (selected) {
      return;
    }
    selected = true;
    render();
    for(SelectedListener<CardTransactionInfo> listener: selectedListeners) {
      listener.selected(this);
    }
  }


  public BonusTransaction getBonusTransaction() {
    return bonusTransaction;
  }

}
