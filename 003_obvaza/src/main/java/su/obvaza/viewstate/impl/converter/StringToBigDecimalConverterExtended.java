/*
 * Converts between strings and BigDecimal values for Vaadin bindings. It keeps the locale's number
 * format but always uses '.' as the decimal separator and turns grouping off, so "1234.56" is read
 * the same way whatever the locale's own separator is.
 */
package su.obvaza.viewstate.impl.converter;

import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;
import com.vaadin.data.converter.StringToBigDecimalConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class StringToBigDecimalConverterExtended extends StringToBigDecimalConverter {

    public StringToBigDecimalConverterExtended(String errorMessage) {
        super(errorMessage);
    }

    public StringToBigDecimalConverterExtended() {
        this("Значение должно быть вещественным числом, ввод через точку до двух знаков в дробной части");
    }

    @Override
    protected NumberFormat getFormat(Locale locale) {
        // The cast assumes the parent returns a DecimalFormat; any other NumberFormat would throw
        // ClassCastException here.
        DecimalFormat decimalFormat = (DecimalFormat) super.getFormat(locale);
        // Fresh symbols are built from the same locale, so only the decimal separator changes and
        // the other symbols stay locale-specific.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);
        decimalFormatSymbols.setDecimalSeparator('.');
        // With grouping off, formatted output such as 1234567.89 carries no thousands separators.
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat;
    }

    @Override
    protected Result<Number> convertToNumber(String value, ValueContext context) {
        return super.convertToNumber(value, context);
    }
}
