/*
 * Holds a map of product-group ids to CampaignProductGroup for a PRODUCT_GROUPS variable. setValue
 * stores the map, shows the group names as an abbreviated quoted caption, and attaches the map to
 * the wrapped component. getValue emits the map's keys joined with commas and single quotes.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.utils.StringTools;

public class ProductGroupAccessor extends ButtonAccessor {

    private Map<String, CampaignProductGroup> idsAndNames;
    private String display = "";

    @Override
    public VariableType getType() {
        return VariableType.PRODUCT_GROUPS;
    }

    @Override
    public Object getValue() {
        if (idsAndNames == null) {
            return null;
        }

        // Keys, not group names, form the value, and their order follows the map's own iteration
        // order.
        return StringTools.getString(idsAndNames.keySet(), ",", "'");
    }

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public void setValue(Object value) {
        idsAndNames = (Map<String, CampaignProductGroup>) value;

        // Resetting first means a null or empty map clears a caption left from an earlier value.
        display = "";
        if (!CollectionUtils.isEmpty(idsAndNames)) {
            // Group names are joined with commas, cut to at most 33 characters, then wrapped in
            // single quotes, so groups named Milk and Bread give "'Milk,Bread'".
            display = StringUtils.wrap(StringUtils.abbreviate(
                    StringUtils.join(idsAndNames.values().stream()
                            .map(CampaignProductGroup::getName)
                            .collect(Collectors.toList()), ","), 33), "'");
        }
        setCaption(display);
        unwrap().setData(idsAndNames);
    }

    @Override
    public boolean isEmpty() {
        return idsAndNames == null || idsAndNames.isEmpty();
    }

}
