/*
 * Grid that can put a filter component into a second header row under a column; that row is
 * created on the first call and reused by later calls.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.ui.Grid;
import com.vaadin.ui.components.grid.GridSelectionModel;

import su.obvaza.loyalty.vaadin.ui.components.grid.filter.AbstractGridFilter;

public class ExtendedGrid<T> extends Grid<T> {

    @Override
    public void setSelectionModel(GridSelectionModel model) {
        super.setSelectionModel(model);
    }

    public void addFilterToGrid(Column column, AbstractGridFilter gridFilter) {
        // Only a grid with just its default header gets the extra row, so repeated calls share
        // header row 1.
        if (getHeaderRowCount() == 1) {
            addHeaderRowAt(1);
        }
        getHeaderRow(1).getCell(column).setComponent(gridFilter);
        setHeaderRowHeight(40);
    }
}
