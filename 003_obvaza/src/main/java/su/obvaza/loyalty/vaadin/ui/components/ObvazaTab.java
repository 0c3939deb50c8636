/*
 * Vertical layout that acts as one accordion section: a full-width button toggles a hidden inner
 * layout. Added components go into the inner layout, and captions set on the section go to the
 * button.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.VerticalLayout;

public class ObvazaTab extends VerticalLayout {

	private final Button button = new Button();

	private final VerticalLayout tabs;

	public ObvazaTab() {
		button.addStyleName("accordion");
		button.setCaption(getCaption());
		button.setIcon(FontAwesome.ARROW_UP);
		button.setHtmlContentAllowed(true);
		// This calls the overridden setCaption, so it sets the button caption to null; the
		// layout's own caption is not touched.
		setCaption(null);
		button.setWidth("100%");

		tabs = new VerticalLayout();
		tabs.setVisible(false);
		tabs.addStyleName("accordion ");

		button.addClickListener(new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The icon is chosen from the state before the flip: a shown body is about to hide
				// and gets the up arrow, a hidden one gets the down arrow.
				if (tabs.isVisible()) {
					button.setIcon(FontAwesome.ARROW_UP);
				} else {
					button.setIcon(FontAwesome.ARROW_DOWN);
				}

				tabs.setVisible(!tabs.isVisible());
			}
		});

		// super is used because the overridden addComponent would put the button and inner layout
		// inside the inner layout.
		super.addComponent(button);
		super.addComponent(tabs);
	}

	@Override
	public void addComponent(Component c) {
		tabs.addComponent(c);
	}

	@Override
	public void setCaption(String caption) {
		button.setCaption(caption);
	}
}
