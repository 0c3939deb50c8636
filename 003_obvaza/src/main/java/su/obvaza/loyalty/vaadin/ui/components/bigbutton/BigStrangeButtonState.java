/*
 * Holds the one text value that Vaadin syncs to the JavaScript client.
 */
package su.obvaza.loyalty.vaadin.ui.components.bigbutton;

import com.vaadin.shared.ui.JavaScriptComponentState;

@SuppressWarnings("serial")
public class BigStrangeButtonState extends JavaScriptComponentState {

   public String text;
}
