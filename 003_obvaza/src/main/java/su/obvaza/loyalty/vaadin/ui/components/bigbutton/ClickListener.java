/*
 * Declares a single no-argument click callback for implementers.
 */
package su.obvaza.loyalty.vaadin.ui.components.bigbutton;

public interface ClickListener {

   public void click();
}
