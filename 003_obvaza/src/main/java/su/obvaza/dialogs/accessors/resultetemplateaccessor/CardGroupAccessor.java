/*
 * Button accessor for a map of card groups keyed by string: the map is kept and put into the
 * button's data, the caption shows the group names, and the value is the map's keys.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.utils.StringTools;

public class CardGroupAccessor extends ButtonAccessor {
    private Map<String, SimpleCardGroup> cardGroups;
    private String display = "";

    public VariableType getType() {
        return VariableType.CARD_GROUPS;
    }

    /**
     * Returns the key set passed through StringTools.getString, or null before any map is set.
     */
    public Object getValue() {
        if (cardGroups == null)
        {
            return null;
        }
        return StringTools.getString(cardGroups.keySet());
    }

    public String getDisplay() {
        return display;
    }

    public void setValue(Object value) {
        // An unchecked cast: the value must be such a map or null.
        cardGroups = (Map<String, SimpleCardGroup>)value;
        List<String> strings = new ArrayList<>();
        if (!CollectionUtils.isEmpty(cardGroups))
        {
            for (Object cardGroup : cardGroups.values())
            {
                if (cardGroup instanceof SimpleCardGroup)
                    strings.add(((SimpleCardGroup)cardGroup).getName());
            }
        }
        // Names are joined with commas, cut to at most 33 characters with an ellipsis, then put in
        // double quotes, so groups Gold and Silver show as "Gold,Silver". A null or empty map
        // gives an empty caption, because wrap leaves an empty string as it is.
        display = StringUtils.wrap(StringUtils.abbreviate(StringUtils.join(strings, ","), 33), "\"");
        setCaption(display);
        unwrap().setData(cardGroups);
    }

    public boolean isEmpty() {
        return cardGroups == null || cardGroups.isEmpty();
    }
}
