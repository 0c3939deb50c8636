package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import com.vaadin.v7.ui.DateField;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Date-field accessor that keeps two formats: y-M-d for the stored value and dd.MM.yy for the
 * field and display. Both are wrapped in single quotes. 28 February 2014 is stored as '2014-2-28'
 * and shown as '28.02.14'. setValue strips quotes and parses the stored form. A round trip through
 * getValue and setValue keeps the date.
 */
public class DateAccessor implements Accessor<DateField>
{
    private static final String DATE_FORMAT = "y-M-d";
    private static final String DATE_FORMAT_DISPLAY = "dd.MM.yy";
    private DateField dateField;
    /**
     * Each accessor owns its SimpleDateFormat instances, which are not safe to share between
     * threads.
     */
    private DateFormat dateFormater = new SimpleDateFormat(DATE_FORMAT);
    private DateFormat dateFormaterDisplay = new SimpleDateFormat(DATE_FORMAT_DISPLAY);

    public void wrap(DateField component)
    {
        dateField = component;
        // A new field starts on the current date, so it is not empty until cleared.
        dateField.setValue(new Date());
        dateField.setImmediate(true);
        dateField.setParseErrorMessage("Неверный формат даты. Формат даты: дд.мм.гг, например '28.02.14'");
        dateField.setDateFormat(DATE_FORMAT_DISPLAY);
    }

    public DateField unwrap()
    {
        return dateField;
    }

    public VariableType getType()
    {
        return VariableType.DATE;
    }

    public Object getValue()
    {
        // The field must hold a date; formatting null throws.
        return StringUtils.wrapIfMissing(dateFormater.format(dateField.getValue()), "'");
    }

    public String getDisplay()
    {
        return StringUtils.wrapIfMissing(dateFormaterDisplay.format(dateField.getValue()), "'");
    }

    public void setValue(Object value)
    {
        try
        {
            // Both double and single quotes are removed before parsing; the value must be a
            // String, or the cast throws.
            String dateString = ((String)value).replace("\"", "");
            dateString = dateString.replace("'", "");
            dateField.setValue(dateFormater.parse(dateString));
        }
        catch (ParseException e)
        {
            // Unparsable text surfaces as an unchecked exception rather than a field error.
            throw new RuntimeException(e);
        }
    }

    public boolean isValid()
    {
        if (dateField.getValue() == null) {
            return false;
        }
        try
        {
            // commit throws when the field's conversion or validators fail; that failure is
            // reported as invalid rather than rethrown.
            dateField.commit();
            return true;
        }
        catch (Exception ignored) { }
        return false;
    }

    public boolean isEmpty()
    {
        return dateField.getValue() == null;
    }
}
