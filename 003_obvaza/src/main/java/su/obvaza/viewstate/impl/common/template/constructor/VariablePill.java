/*
 * Small-styled MenuBar used as the variable pill; LivePill methods come from MenuBar.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.vaadin.ui.MenuBar;

public class VariablePill extends MenuBar implements LivePill {

    public VariablePill() {
        addStyleName("small");
    }

}
