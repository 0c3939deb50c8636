/*
 * Combines three numeric text fields for days, hours and minutes into one duration measured in
 * minutes. Each field starts at "0". Every edit re-checks that field, and a failed check is stored
 * as the field's component error. isValid reads those errors back, and getValue adds the three
 * parts together. setValue splits a minute total across the fields, and those writes trigger the
 * same checks.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.server.UserError;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class TimeLimitLayout extends HorizontalLayout {

	private static final long serialVersionUID = 1L;

	/**
	 * Every string this pattern matches is a run of unsigned digits no larger than
	 * Integer.MAX_VALUE, so the Integer.valueOf call in validate cannot overflow, and a minus sign
	 * never gets through.
	 */
	private static final String REGEX_INT = "^(\\d|\\d{1,9}|0\\d{1,9}|1\\d{1,9}|20\\d{8}|213\\d{7}|2146\\d{6}|21473\\d{5}|214747\\d{4}|2147482\\d{3}|21474835\\d{2}|214748364[0-7])$";

	private TextField days;
	private TextField hours;
	private TextField minutes;

	public TimeLimitLayout() {

		days = createTextField();
		hours = createTextField();
		minutes = createTextField();

		final Label daysLabel = new Label("дн.");
		final Label hoursLabel = new Label("ч.");
		final Label minutesLabel = new Label("мин.");

		addComponents(days, daysLabel, hours, hoursLabel, minutes, minutesLabel);
		setComponentAlignment(daysLabel, Alignment.MIDDLE_CENTER);
		setComponentAlignment(hoursLabel, Alignment.MIDDLE_CENTER);
		setComponentAlignment(minutesLabel, Alignment.MIDDLE_CENTER);

		// The upper bound is Integer.MAX_VALUE - 1440 = 2147482207, the same number quoted in the
		// pattern failure message.
		final IntegerRangeValidator daysValidator = new IntegerRangeValidator("Кол-во дней должно быть от 0 до " + (Integer.MAX_VALUE - 24 * 60), 0, Integer.MAX_VALUE - 24 * 60);
		final IntegerRangeValidator hoursValidator = new IntegerRangeValidator("Кол-во часов должно быть от 0 до 23", 0, 23);
		final IntegerRangeValidator minutesValidator = new IntegerRangeValidator("Кол-во минут должно быть от 0 до 59", 0, 59);

		// The listeners are added after createTextField has already set "0", so that initial value
		// is never validated and no error is set.
		days.addValueChangeListener((HasValue.ValueChangeListener & Serializable) e -> {
			validate(days, daysValidator);
		});

		hours.addValueChangeListener((HasValue.ValueChangeListener & Serializable) e -> {
			validate(hours, hoursValidator);
		});

		minutes.addValueChangeListener((HasValue.ValueChangeListener & Serializable) e -> {
			validate(minutes, minutesValidator);
		});

	}

	public Integer getValue() {
		// Converts to minutes, for example 1 day, 1 hour and 0 minutes gives 1440 + 60 + 0 = 1500.
		return getDays() * 24 * 60 + getHours() * 60 + getMinutes();
	}

	public void setValue(Integer value) {
		// Inverse of getValue: 1500 becomes 1500 / 1440 = 1 day, then 1500 % 1440 = 60 gives 1
		// hour and 0 minutes. Each setValue fires that field's listener and so re-validates it.
		days.setValue(String.valueOf(value / 1440));
		hours.setValue(String.valueOf(value % 1440 / 60));
		minutes.setValue(String.valueOf((value % 1440) % 60));
	}

	public Integer getDays() {
		return toInteger(days.getValue());
	}

	public Integer getHours() {
		return toInteger(hours.getValue());
	}

	public Integer getMinutes() {
		return toInteger(minutes.getValue());
	}

	private Integer toInteger(String value) {
		// An empty field counts as 0. Any other non-numeric text makes Integer.valueOf throw
		// NumberFormatException, and validate reports such text as an error that isValid can see.
		return StringUtils.isNotEmpty(value) ? Integer.valueOf(value) : 0;
	}

	public boolean isValid() {
		// Scans every child of the layout. Only the text fields ever receive errors from validate,
		// so the result is true exactly when none of them failed its last check.
		return !components.stream().anyMatch(e -> AbstractComponent.class.isAssignableFrom(e.getClass()) && ((AbstractComponent) e).getComponentError() != null);
	}

	private static void validate(TextField field, Validator... validators) {

		// Clears the old error first so that a corrected value no longer shows a stale message.
		field.setComponentError(null);

		if (StringUtils.isEmpty(field.getValue())) {
			field.setComponentError(new UserError("Поле не может быть пустым"));
		}

		else if (!field.getValue().matches(REGEX_INT)) {
			field.setComponentError(new UserError("Значение должно быть целым числом от 0 до 2147482207"));
		}

		else {

			// Runs only after the pattern has passed, so the parse succeeds. If several validators
			// fail, findAny reports one of them.
			Optional<ValidationResult> validationResult = Arrays.asList(validators).stream().map(e -> e.apply(Integer.valueOf(field.getValue()), new ValueContext())).filter(e -> e.isError()).findAny();

			if (validationResult.isPresent()) {
				field.setComponentError(new UserError(validationResult.get().getErrorMessage()));
			}

		}

	}

	private static TextField createTextField() {
		TextField textField = new TextField();
		textField.addStyleName("templateFillerIntText");
		textField.addStyleName(ValoTheme.TEXTFIELD_TINY);
		textField.setWidth(50, Unit.PIXELS);
		// The "0" start value makes the getters return 0 and lets isValid pass before the user
		// edits anything.
		textField.setValue("0");
		return textField;
	}

}
