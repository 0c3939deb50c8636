/*
 * Turns a Token dragged out of one of the given tables into a removable pill at the end of a
 * CssLayout. Each drop wraps a new VariablePill in a WrapDragAndDropWrapper, and gives that
 * wrapper its own LiveTextElementDropHandler so the pill can then be dragged to reorder it within
 * the same layout.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.SourceIs;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.MenuBar;
import com.vaadin.v7.ui.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.viewstate.impl.WrapDragAndDropWrapper;

public class CssTextLayoutDropHandler implements DropHandler {
    private static final Logger log = LoggerFactory.getLogger(CssTextLayoutDropHandler.class);

    private CssLayout cssTextLayout;
    private Table[] tokenTable;

    public CssTextLayoutDropHandler(CssLayout cssTextLayout, Table... tokenTable) {
        this.cssTextLayout = cssTextLayout;
        this.tokenTable = tokenTable;
    }


    @Override
    public void drop(DragAndDropEvent dragAndDropEvent) {
        // The drag comes from a table, so the item id is the dropped row's Token; a drop with a
        // null item id adds nothing.
        Token token = (Token) ((Table.TableTransferable) dragAndDropEvent.getTransferable()).getItemId();
        if (token == null) {
            return;
        }

        VariablePill mb = new VariablePill();
        mb.setData(token);

        mb.addStyleName("pill-key");
        mb.addStyleName("PillKey");

        // Looks up a readable type name in the constants map and falls back to the enum constant's
        // name when the map has no entry, so the top menu item always reads key:type.
        String type = LoyaltyConstants.VARIABLE_TYPES_NAMES.get(token.getType());
        if (type == null) {
            type = token.getType().name();
        }
        MenuBar.MenuItem sub = mb.addItem(token.getKey() + ":" + type, null);
        mb.setSizeUndefined();

        WrapDragAndDropWrapper dropWrapper = new WrapDragAndDropWrapper(mb);
        dropWrapper.setDragStartMode(DragAndDropWrapper.DragStartMode.COMPONENT);
        dropWrapper.setSizeUndefined();
        // Giving the wrapper the reorder handler lets later drops onto this pill move other pills
        // next to it.
        dropWrapper.setDropHandler(new LiveTextElementDropHandler(cssTextLayout));

        cssTextLayout.addComponent(dropWrapper);
        // Удаление элемента
        sub.addItem("Удалить", new MenuBar.Command() {
            @Override
            public void menuSelected(MenuBar.MenuItem selectedItem) {
                // The check skips removal when the pill has already left the layout.
                if (cssTextLayout.getComponentIndex(dropWrapper) != -1) {
                    cssTextLayout.removeComponent(dropWrapper);
                }

            }
        });
    }

    @Override
    public AcceptCriterion getAcceptCriterion() {
        return new SourceIs(tokenTable);
    }
}
