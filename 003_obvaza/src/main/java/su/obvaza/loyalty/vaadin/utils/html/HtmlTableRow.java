/*
 * A row of cells sized at construction; merging sets the first cell's colspan, and toString skips
 * the cells that span covers.
 */
package su.obvaza.loyalty.vaadin.utils.html;

class HtmlTableRow {
  private final HtmlCell[] cells;

  public HtmlTableRow(int cellsCount) {
    cells = new HtmlCell[cellsCount];
    for (int i = 0; i < cellsCount; i++) {
      cells[i] = new HtmlCell();
    }
  }

  public void mergeAllCells() {
    // Needs at least one cell, since the span is set on cell zero.
    mergeCells(0, cells.length);
  }

  public void mergeCells(int fromIndex, int count) {
    cells[fromIndex].setColspan(count);
  }

  public HtmlCell cell(int index) {
    return cells[index];

  }

  @Override
  public String toString() {
    StringBuilder rowBuilder = new StringBuilder();
    rowBuilder.append("<tr>");
    int skipCellsCount;
    // cells covered by a preceding colspan are not rendered
    for (int currentCell = 0; currentCell < cells.length; currentCell += skipCellsCount) {
      rowBuilder.append(cells[currentCell].toString());
      // Four cells with mergeCells(1, 2) render cells 0, 1 and 3; a span past the row end simply
      // ends the loop.
      skipCellsCount = cells[currentCell].colspan();
    }
    rowBuilder.append("</tr>");
    return rowBuilder.toString();
  }
}
