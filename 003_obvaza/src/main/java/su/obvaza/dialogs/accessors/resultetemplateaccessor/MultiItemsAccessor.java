/*
 * Adapts a list of MultiItem entries to a button-style template variable whose VariableType is
 * given at construction or later through setType. setValue stores the list, builds an abbreviated
 * quoted caption from the item names and attaches the list to the wrapped component. getValue
 * turns the names into a comma-separated string, quoting each name for string-like types and
 * leaving names bare for text and numeric types.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import su.obvaza.loyalty.api.models.MultiItem;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.utils.StringTools;

public class MultiItemsAccessor extends ButtonAccessor {

    private List<MultiItem> items;
    private VariableType type;
    /**
     * Starts empty so getDisplay returns "" before any setValue.
     */
    private String display = "";

    public MultiItemsAccessor(VariableType type) {
        this.type = type;
    }

    @Override
    public VariableType getType() {
        return type;
    }

    @Override
    public Object getValue() {
        // Before setValue, or after setting null, the value is null rather than an empty string.
        if (items == null) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        for (MultiItem item : items) {
            strings.add(item.getName());
        }
        String result = null;
        switch (type) {
            case PRODUCT_OPTIONS:
            case MULTI_STRING:
                result = StringTools.getString(strings, ",", "'");
                break;
            case MULTI_TEXT:
            case MULTI_INT:
            case MULTI_DOUBLE:
                result = StringTools.getString(strings, ",", "");
                break;
            default:
                break;

        }

        // An unlisted type leaves result null, so it falls through to the same single-quoted join
        // used for MULTI_STRING.
        if (!StringUtils.isEmpty(result)) {
            return result;
        }

        return StringTools.getString(strings, ",", "'");
    }

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public void setValue(Object value) {
        // Unchecked cast: value must be a List of MultiItem or null, and anything else throws
        // ClassCastException here.
        items = (List<MultiItem>) value;
        List<String> strings = new ArrayList<>();
        if (!CollectionUtils.isEmpty(items)) {
            for (MultiItem item : items) {
                strings.add(item.getName());
            }
        }
        // Names are joined with commas, cut to at most 33 characters by abbreviate, then wrapped
        // in single quotes, so "A" and "B" give "'A,B'". An empty or null list gives an empty
        // caption because wrap leaves an empty string unchanged.
        display = StringUtils.wrap(StringUtils.abbreviate(StringUtils.join(strings, ","), 33), "'");
        setCaption(display);
        unwrap().setData(items);
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public void setType(VariableType type) {
        this.type = type;
    }

}
