/*
 * Builds a box that shows only an open button while collapsed, and shows a body with a close
 * button under it while expanded; both buttons call the same toggle. Components added to the box
 * go into the body, not the box itself. The root vertical layout stacks open button, body and
 * close button in that order. The constructor ends with one toggle, so a new box starts collapsed.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollapseableBox extends CssLayout {
	private static final Logger					log					= LoggerFactory.getLogger(CollapseableBox.class);

	private static final long serialVersionUID		= 632703177884323377L;

	private final VerticalLayout				root;

	private final CssLayout						bodyContainer;

	private final Button						titleOpenBtn;
	private final Button						titleCloseBtn;

	/**
	 * These strings only seed the button captions in the constructor; the setters below change the
	 * buttons directly and leave these fields as they are.
	 */
	private String								titleOpen			= "Открыть";
	private String								titleClose			= "Закрыть";

	/**
	 * Создание контейнера в котором можно сворачивать/разворачивать информацию
	 */
	public CollapseableBox() {
		root = new VerticalLayout();
		root.setMargin(false);
		root.setSpacing(false);

		// super is needed because addComponent is overridden to put children into bodyContainer,
		// which is still null at this point, so the overridden version would fail.
		super.addComponent(root);

		titleOpenBtn = new Button(titleOpen);
		titleOpenBtn.addStyleName("link");
		titleOpenBtn.addClickListener((Button.ClickListener & Serializable) event -> toggleBodyVisible());

		titleCloseBtn = new Button(titleClose);
		titleCloseBtn.addStyleName("link tiny");
		titleCloseBtn.addClickListener((Button.ClickListener & Serializable) event -> toggleBodyVisible());
		
		bodyContainer = new CssLayout();

		root.addComponent(titleOpenBtn);
		root.addComponent(bodyContainer);
		root.addComponent(titleCloseBtn);

		// A new CssLayout is visible, so this first toggle shows the open button, hides the body
		// and hides the close button, giving the collapsed start state.
		toggleBodyVisible();
	}

	public void setTitleOpen(String titleOpen) {
		this.titleOpenBtn.setCaption(titleOpen);
	}
	
	public void setTitleClose(String titleClose) {
		this.titleCloseBtn.setCaption(titleClose);
	}
	
	/**
	 * The open button takes the body's old visibility, then the body flips, then the close button
	 * takes the new one; for a visible body, the result is open shown, body hidden and close
	 * hidden.
	 */
	void toggleBodyVisible() {
		titleOpenBtn.setVisible(bodyContainer.isVisible());
		bodyContainer.setVisible(!bodyContainer.isVisible());
		titleCloseBtn.setVisible(bodyContainer.isVisible());
	}

	@Override
	public void addComponent(Component c) {
		this.bodyContainer.addComponent(c);
	}
}
