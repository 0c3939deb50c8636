/*
 * Single-selection grid model whose client RPC clears the selection on deselect only when null
 * selection is allowed, which is on by default.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.shared.data.selection.SelectionServerRpc;
import com.vaadin.ui.components.grid.SingleSelectionModelImpl;

public class CustomSingleSelectionModelImpl<T> extends SingleSelectionModelImpl<T> {

    private Boolean nullSelectionAllowed = true;

    @Override
    protected void init() {
        registerRpc(new SelectionServerRpc() {

            @Override
            public void select(String key) {
                CustomSingleSelectionModelImpl.this.setSelectedFromClient(key);
            }

            @Override
            public void deselect(String key) {
                // Deselect acts only for the currently selected key; with the flag false, clicking
                // the selected row keeps it selected.
                if (CustomSingleSelectionModelImpl.this.nullSelectionAllowed && isKeySelected(key)) {
                    CustomSingleSelectionModelImpl.this.setSelectedFromClient(null);
                }
            }
        });
    }

    public void setNullSelectionAllowed(Boolean nullSelectionAllowed) {
        this.nullSelectionAllowed = nullSelectionAllowed;
    }
}
