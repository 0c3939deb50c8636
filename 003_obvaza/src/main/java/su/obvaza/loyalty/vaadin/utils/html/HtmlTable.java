/*
 * Builds an HTML table string from a grid of rows and cells created up front. Callers fill cells
 * through cell(row, column), adjust the border and background objects returned by border() and
 * background(), merge cells per row, then call toString, which emits the table style, mouse
 * handlers and each row in order.
 */
package su.obvaza.loyalty.vaadin.utils.html;

import org.apache.commons.lang3.StringUtils;

public class HtmlTable {

  private final int rowAmount;
  private final HtmlTableRow[] rows;
  private final HtmlBorder border;
  private final HtmlBackground background;
  private String height = "";

  public HtmlTable(int rowAmount, int columnAmount) {
    this.rowAmount = rowAmount;
    rows = new HtmlTableRow[rowAmount];
    for (int currentRow = 0; currentRow < rowAmount; currentRow++) {
      rows[currentRow] = new HtmlTableRow(columnAmount);
    }
    border = new HtmlBorder();
    background = new HtmlBackground();
  }

  public HtmlTable height(String height) {
    this.height = height;
    return this;
  }

  public HtmlCell cell(int rowNumber, int columnNumber) {
    // Indexes start at zero; an index out of range throws ArrayIndexOutOfBoundsException.
    return rows[rowNumber].cell(columnNumber);
  }

  public HtmlBackground background() {
    return background;
  }

  public HtmlBorder border() {
    return border;
  }

  public HtmlTable mergeAllCellsInRow(int rowNumber) {
    rows[rowNumber].mergeAllCells();
    return this;
  }

  public HtmlTable mergeCells(int rowNumber, int columnNumber, int count) {
    rows[rowNumber].mergeCells(columnNumber, count);
    return this;
  }

  @Override
  public String toString() {
    StringBuilder html = new StringBuilder();
    html.append("<table ").append("style='");
    // Height is any CSS length string; the empty default leaves it out.
    if (StringUtils.isNotEmpty(height)) {
      html.append("height: ").append(height).append("; ");
    }
    // The background changes only through the inline handlers: mouseover sets the mouse-over
    // colour and mouseout the normal one.
    html.append(border.style())
        .append("' ")
        .append("width=100%; ")
        .append("onmouseout=\"this.style.background='")
        .append(background.getColor().getCode())
        .append("'\"; ")
        .append("onmouseover=\"this.style.background='")
        .append(background.getMouseOverColor().getCode())
        .append("';\">");
    for (int currentRow = 0; currentRow < rowAmount; currentRow++) {
      html.append(rows[currentRow].toString());
    }
    html.append("</table>");
    return html.toString();
  }
}
