/*
 * Small-styled Button used as the static-text pill; LivePill methods come from Button.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.vaadin.ui.Button;

public class PlainTextPill extends Button implements LivePill {

    public PlainTextPill() {
        addStyleName("small");
    }

}
