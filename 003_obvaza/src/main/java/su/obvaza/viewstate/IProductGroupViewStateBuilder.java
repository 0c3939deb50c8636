/*
 * Declares a single-component view that edits string-keyed campaign product groups, with a form
 * mode, a shop-label filter and a callback for the result.
 */
package su.obvaza.viewstate;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.viewstate.impl.ModeForm;

public interface IProductGroupViewStateBuilder extends SingleComponentViewStateBuilder {

    Map<String, CampaignProductGroup> getProductGroups();

    void setProductGroups(Map<String, CampaignProductGroup> productGroups);

    ModeForm.Mode getMode();

    void setMode(ModeForm.Mode mode);

    void defineFilterByShopLabels(Collection<ShopGroupLabel> shopGroupLabelSet, String value);

    void setCallback(ProductGroupViewCallback callback);

    /**
     * Being Serializable lets an implementation that holds the callback stay serializable; exec
     * gets the mode as a string alongside the group map.
     */
    interface ProductGroupViewCallback extends Serializable {
        void exec(String mode, Map<String, CampaignProductGroup> productGroups);
    }
}
