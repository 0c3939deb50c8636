/*
 * Walks a Vaadin component tree and adjusts each leaf according to marker substrings in its style
 * name. The adjustments are alignment in an ordered parent, HTML captions, captions copied to
 * descriptions, full width, date validators from the injected OddDateConfig, empty text for null,
 * and number converters. Traversal goes through VaadinComponentTraverser, so only leaves and
 * ObjectSelectComposite instances reach the visit callback, never the layouts that hold them.
 * Every visited TextField, TextArea and DateField also gets fixed Russian error messages whatever
 * its style. The two converters are static and hold no fields, so one instance serves every field
 * that uses it.
 */
package su.obvaza.viewstate.impl.cards;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import java.math.BigDecimal;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import su.obvaza.loyalty.boot.webapp.OddDateConfig;

// !!! МЕНЯТЬ ЭТОТ КЛАСС ОЧЕНЬ АККУРАТНО
@Component
@Scope(proxyMode = ScopedProxyMode.NO, scopeName = "singleton")
public class StyleHandler
{
	private static final Logger log = LoggerFactory.getLogger(StyleHandler.class);

	/**
	 * Supplies the date validators attached for the two-century-is-too-old and future-is-too-young
	 * markers; it is read only inside visit, after injection into this singleton.
	 */
	@Autowired
	private OddDateConfig oddDateConfig;

	/**
	 * Converter for decimal fields that accepts either a comma or a dot as the decimal separator;
	 * it is shared by every field carrying the bigdecimal-field marker.
	 */
	public static final Converter<String, BigDecimal> BIGDECIMAL_NUMBER_CONVERTER = new Converter<String, BigDecimal>() {

		@Override
		public BigDecimal convertToModel(

				final String value,
				final Class<? extends BigDecimal> targetType,
				final Locale locale) throws Converter.ConversionException {

			if (value == null) { return null; }

			try {
				// Every comma becomes a dot, so "12,5" parses as 12.5, while "1,2,3" becomes
				// "1.2.3", which BigDecimal rejects and which is reported as a
				// ConversionException.
				final String t = value.replace(",", ".");
				// Only a zero-length string maps to null; blank text such as a single space
				// reaches the BigDecimal constructor and fails as a non-number.
				if (StringUtils.isEmpty(t))
					return null;

				return new BigDecimal(t);
			} catch (final NumberFormatException ex) {
				throw new Converter.ConversionException("Ожидается число", ex);
			}
		}

		@Override
		public Class<BigDecimal> getModelType() {

			return BigDecimal.class;
		}

		@Override
		public String convertToPresentation(

				final BigDecimal value,
				final Class<? extends String> targetType,
				final Locale locale) throws Converter.ConversionException {

			if (value == null) { return null; }

			// Plain BigDecimal.toString is used, so a value parsed from "1E+3" is shown back as
			// "1E+3", not as 1000.
			return value.toString();
		}

		@Override
		public Class<String> getPresentationType() {

			return String.class;
		}
	};

	/**
	 * Converter for long-range fields that still produces a BigDecimal model value.
	 */
	public static final Converter<String, BigDecimal> LONG_CONVERTER = new Converter<String, BigDecimal>() {

		@Override
		public BigDecimal convertToModel(

				final String value,
				final Class<? extends BigDecimal> targetType,
				final Locale locale) throws Converter.ConversionException {

			if (value == null) { return null; }

			if (StringUtils.isEmpty(value)) { return null; }

			// A cheap length guard runs before parsing; it counts every character, so a sign or a
			// decimal point uses up one of the 19 allowed.
			if (value.length() > 19) { throw new Converter.ConversionException("Число слишком большое. Максимальное: 9223372036854775807"); }

			try {
				final BigDecimal val = new BigDecimal(value);
				// The exact comparison catches 19-digit values above the long range, such as
				// 9999999999999999999; only the upper bound is checked. This ConversionException
				// is not caught by the NumberFormatException handler, so it reaches the caller
				// with its own message.
				if (val.compareTo(new BigDecimal(Long.MAX_VALUE)) > 0) { throw new Converter.ConversionException("Число слишком большое. Максимальное:9223372036854775807"); }

				return val;

			} catch (final NumberFormatException ex) {
				throw new Converter.ConversionException("Ожидается целое число", ex);
			}
		}

		@Override
		public String convertToPresentation(

				final BigDecimal value,
				final Class<? extends String> targetType,
				final Locale locale) throws Converter.ConversionException {

			if (value == null) { return null; }

			return value.toString();
		}

		@Override
		public Class<BigDecimal> getModelType() {

			return BigDecimal.class;
		}

		@Override
		public Class<String> getPresentationType() {

			return String.class;
		}
	};

	/**
	 * Применение стилевых свойств к компонентам дерева
	 */
	public void handleComponentStyleProperties(

			final com.vaadin.ui.Component root)
	{
		// Each leaf reaches visit once. Every marker below is tested on its own with a substring
		// contains, so one component can match several markers, and a marker inside a longer style
		// name also matches.
		VaadinComponentTraverser.traverseComponentTree(root, new VaadinComponentTraverser.TraverseCallback() {

			@Override
			public void visit(

					final com.vaadin.ui.Component component)
			{
				//include somehow here check edit-objects-styles rights
				if (component.getStyleName().contains("middle-left") && (component.getParent() instanceof AbstractOrderedLayout))
				{
					final AbstractOrderedLayout l = (AbstractOrderedLayout) component.getParent();
					l.setComponentAlignment(component, Alignment.MIDDLE_RIGHT);
				}

				if (component.getStyleName().contains("html-caption") && (component instanceof AbstractComponent))
				{
					final AbstractComponent cmp = (AbstractComponent) component;
					cmp.setCaptionAsHtml(true);
				}

				if (component.getStyleName().contains("caption-to-desc") && (component instanceof AbstractComponent))
				{
					final AbstractComponent cmp = (AbstractComponent) component;
					cmp.setDescription(cmp.getCaption());
				}

				if (component.getStyleName().contains("full-width"))
				{
					component.setWidth("100%");
				}

				//Нечетная дата: прошел век с 1900 года?
				if (component.getStyleName().contains("two-century-is-too-old") && component instanceof DateField)
				{
					((DateField) component).addValidator(oddDateConfig.getValidator1900());
				}

				//Нечетная дата: начиная с текущего дня
				if (component.getStyleName().contains("future-is-too-young") && component instanceof DateField)
				{
					((DateField) component).addValidator(oddDateConfig.getValidatorNow());
				}

				if (component.getStyleName().contains("null-value-empty-string") && component instanceof TextField)
				{
					((TextField) component).setNullRepresentation("");
				}

				// Converter markers apply only to TextField; if a field carries both
				// bigdecimal-field and long-field, the later setConverter call leaves
				// LONG_CONVERTER in place.
				if(component instanceof TextField && component.getStyleName().contains("bigdecimal-field"))
				{
					final TextField tf = (TextField) component;
					tf.setConverter(BIGDECIMAL_NUMBER_CONVERTER);
				}

				if(component instanceof TextField && component.getStyleName().contains("long-field"))
				{
					final TextField tf = (TextField) component;
					tf.setConverter(LONG_CONVERTER);
				}

				//include somehow here check edit-objects-labels rights
				if (component.getStyleName().contains("all-of-them"))
				{
					if (component.getParent() instanceof AbstractOrderedLayout)
					{
						final AbstractOrderedLayout l = (AbstractOrderedLayout) component.getParent();
						l.setComponentAlignment(component, Alignment.MIDDLE_RIGHT);
					}

					if(component instanceof AbstractComponent) {
						final AbstractComponent cmp = (AbstractComponent) component;
						// set the caption's plain text as description additionally
						cmp.setDescription(cmp.getCaption() == null ? null : Jsoup.parse(cmp.getCaption()).text());
						cmp.setCaptionAsHtml(true);
					}

					if (component instanceof TextField)
						((TextField) component).setNullRepresentation("");

					if (component instanceof TextArea)
						((TextArea) component).setNullRepresentation("");

					component.setWidth("100%");
				}

				// Applied to every DateField whatever its style name, replacing any parse message
				// set before this traversal.
				if (component instanceof DateField)
				{
					((DateField) component).setParseErrorMessage("Неверный формат даты. Формат должен соответствовать ДД.ММ.ГГГГ");
				}

				if(component instanceof TextField)
				{
					final TextField textField = (TextField) component;
					// In Vaadin 7 conversion errors, {1} is replaced with the value that failed to
					// convert; this message is set on every TextField, including those given a
					// converter above.
					textField.setConversionError("Неправильный формат введенного значения. \"{1}\"");
				}

				if(component instanceof TextArea)
				{
					final TextArea textArea = (TextArea) component;
					textArea.setConversionError("Неправильный формат введенного значения. \"{1}\"");
				}
			}
		});
	}

}
