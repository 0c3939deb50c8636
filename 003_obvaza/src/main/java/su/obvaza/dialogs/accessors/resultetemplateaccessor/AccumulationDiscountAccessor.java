/*
 * Wraps an accumulation discount as a button-based template variable: setValue stores the
 * accumulation, builds a summary of its discount ranges, shows it as the button caption and
 * attaches the object to the component, while getValue returns only the id.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.obvaza.loyalty.api.models.Accumulation;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.utils.StringTools;

public class AccumulationDiscountAccessor extends ButtonAccessor {
    private Accumulation accumulation;
    private String display = "";

    public VariableType getType() {
        return VariableType.ACCUMULATION;
    }

    public String getDisplay() {
        return display;
    }

    public boolean isEmpty() {
        // A null accumulation, a null range list and an empty one all count as empty.
        return accumulation == null || accumulation.getDiscountRanges() == null || accumulation.getDiscountRanges().isEmpty();
    }

    public Object getValue() {
        if (accumulation == null)
            return null;
        return accumulation.getId();
    }

    public void setValue(Object value) {
        accumulation = (Accumulation)value;
        // The summary is computed before setCaption so the caption and getDisplay share the new
        // text.
        display = getStringValue();
        setCaption(display);
        unwrap().setData(accumulation);
    }

    private String getStringValue()
    {
        List<String> strings = new ArrayList<>();
        if (accumulation != null && accumulation.getDiscountRanges() != null)
        {
            for (Accumulation.DiscountRange range : accumulation.getDiscountRanges())
            {
                // A range with no upper bound gets a fixed text placeholder in place of the
                // number.
                String result = StringTools.getString(Arrays.asList(range.getFrom().toString(), range.getTo() != null ? range.getTo().toString() : "не ограничено", range.getValue().toString()), ",");
                strings.add(result);
            }
        }
        return StringTools.getString(strings, ",", "(", ")");
    }
}
