/*
 * Horizontal layout with a body that fills the width and a toggle button to its right. The visible
 * flag records the state; a click hides or shows the body, and the caption changes with it. Added
 * components go into the body, and a new box starts collapsed.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.HorizontalLayout;

public class SingleCollapsableBox extends HorizontalLayout {
	private final HorizontalLayout			bodyContainer;

	private final Button					toggleBtn;

	private String							titleOpen			= "Показать";
	private String							titleClose			= "Скрыть";

	/**
	 * Unboxed by the click listener and the setters, so it must be set before either runs; the
	 * constructor does this.
	 */
	private Boolean							visible;

	/**
	 * Создание контейнера в котором можно сворачивать/разворачивать информацию
	 */
	public SingleCollapsableBox() {
		super.setMargin(false);
		super.setSpacing(true);

		toggleBtn = new Button(titleOpen);
		toggleBtn.addStyleName("link tiny no-left-padding");
		toggleBtn.addClickListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				if (visible) {
					toggleInvisible();
				}
				else {
					toggleVisible();
				}
			}
		});

		bodyContainer = new HorizontalLayout();
		bodyContainer.setWidth("100%");

		super.addComponent(bodyContainer);
		super.addComponent(toggleBtn);
		// The body takes all spare width and leaves the button at its natural size.
		super.setExpandRatio(bodyContainer, 1f);

		visible = Boolean.FALSE;

		// Sets the collapsed caption and hides the body, so a new box shows only the "open"
		// caption.
		toggleInvisible();
	}

	public void setTitleOpen(String titleOpen) {
		this.titleOpen = titleOpen;
		// The new caption shows at once only in the collapsed state; otherwise it appears on the
		// next collapse.
		if (!visible) {
			toggleBtn.setCaption(titleOpen);
		}
	}

	public void setTitleClose(String titleClose) {
		this.titleClose = titleClose;
		// Likewise, only an expanded box shows the new close caption at once.
		if (visible) {
			toggleBtn.setCaption(titleClose);
		}
	}

	public void toggleVisible() {
		toggleBtn.setCaption(titleClose);
		bodyContainer.setVisible(true);
		visible = Boolean.TRUE;
	}

	public void toggleInvisible() {
		toggleBtn.setCaption(titleOpen);
		bodyContainer.setVisible(false);
		visible = Boolean.FALSE;
	}

	@Override
	public void addComponent(Component c) {
		bodyContainer.addComponent(c);
	}
}
