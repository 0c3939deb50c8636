/*
 * Builds, for each table row, a small text field bound to that row's Token label. It keeps each
 * field in a session-scoped map so isValid can later report whether the label fits within MAX_SIZE
 * characters.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.vaadin.server.Sizeable;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.validator.StringLengthValidator;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class VariableTableLabelColumnGenerator implements Table.ColumnGenerator {

	public static final Integer MAX_SIZE = 50;

	/**
	 * Holds one field per token; generating a cell again replaces the stored field with the new
	 * one.
	 */
	private final Map<Token, TextField> textFields = new HashMap<>();

	@Override
	public Object generateCell(Table source, Object itemId, Object columnId) {
		TextField textField = new TextField();
		textField.addStyleName("tiny");
		textField.setWidth(160, Sizeable.Unit.PIXELS);

		final Token token = (Token) itemId;

		textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
			String value = (String) event.getProperty().getValue();

			// Clearing the field stores a null label rather than an empty string.
			if (StringUtils.isNotEmpty(value)) {
				token.setLabel(value);
			} else {
				token.setLabel(null);
			}
		});

		// Allows lengths 0 to 50 and accepts null.
		textField.addValidator(new StringLengthValidator("Максимальная длина заголовка " + MAX_SIZE + " символов", 0, MAX_SIZE, true));

		textField.setValue(StringUtils.defaultString(token.getLabel()));
		textFields.put(token, textField);

		return textField;
	}

	public Boolean isValid(Token token) {
		// Throws NullPointerException when no cell has been generated for this token, since get
		// returns null.
		return textFields.get(token).isValid();
	}

}
