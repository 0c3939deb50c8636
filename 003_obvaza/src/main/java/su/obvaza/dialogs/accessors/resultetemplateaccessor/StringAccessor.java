/*
 * Specializes the text accessor for STRING variables. Incoming values have one pair of surrounding
 * quotes removed before they go into the field, and outgoing values and captions are wrapped in
 * single quotes.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.template.VariableType;

public class StringAccessor extends TextAccessor {

    @Override
    public VariableType getType() {
        return VariableType.STRING;
    }

    @Override
    public void setValue(Object value) {
        // defaultString turns a null value into "", so the checks below never see null.
        String input = StringUtils.defaultString((String) value);
        if ((input.length() >= 2) && (input.startsWith("'") && input.endsWith("'")) ||
                (input.startsWith("\"") && input.endsWith("\""))) {
            input = StringUtils.trim(input);
            // The regex removes one leading and one trailing quote of either kind, so 'abc'
            // becomes abc.
            input = input.replaceAll("^\"|\"$|^'|'$", "");
        }
        super.setValue(input);
    }

    @Override
    public Object getValue() {
        // Empty text stays empty because wrap leaves an empty string unchanged, while abc gives
        // 'abc'.
        return StringUtils.wrap((String) super.getValue(), "'");
    }

    @Override
    public String getDisplay() {
        return (String) getValue();
    }
}
