/*
 * Each click on the listened button adds a new static-text token component, built by the
 * TokenTranslator with a generated id, to a CSS layout. Both setters must be called before the
 * first click.
 */
package su.obvaza.viewstate.impl.result.template.constructor;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;

public class PlainResultLabelClickHandler implements Button.ClickListener {

			private CssLayout cssTextLayout;
			/**
			 * Source of component ids for this handler instance: the first click uses "200", the
			 * next "201", and so on.
			 */
			private int counter = 200;
			private TokenTranslator tokenTranslator;

			public void setTokenTranslator(TokenTranslator tokenTranslator) {
				this.tokenTranslator = tokenTranslator;
			}

			public CssLayout getCssTextLayout() {
				return cssTextLayout;
			}

			public void setCssTextLayout(CssLayout cssTextLayout) {
				this.cssTextLayout = cssTextLayout;
			}


			@Override
			public void buttonClick(Button.ClickEvent event) {

				Component component = tokenTranslator.createComponent(counter++ + "",
						new TemplateVariable(VariableType.STATIC_TEXT, "текст"), cssTextLayout);
				// Leaving the size undefined lets the text token take its natural width inside the
				// CssLayout.
				component.setSizeUndefined();
				cssTextLayout.addComponent(component);
			}
		}
