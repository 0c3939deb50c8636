/*
 * Read and write access to two button slots, one BigStrangeButton and one Vaadin Button.
 */
package su.obvaza.viewstate.ui.result.spec;

import com.vaadin.ui.Button;

import su.obvaza.loyalty.vaadin.ui.components.BigStrangeButton;

public interface ResultButtonSet {

  void setBigButton(final BigStrangeButton bigButton);

  BigStrangeButton getBigButton();

  void setButton(final Button button);

  Button getButton();

}
