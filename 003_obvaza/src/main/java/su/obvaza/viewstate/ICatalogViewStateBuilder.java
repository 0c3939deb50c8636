/*
 * Contract for a catalog view that takes a Catalog, a ModeForm mode, a shop label filter and a
 * callback receiving a Catalog. Unlike most siblings, it extends ViewStateBuilder rather than
 * SingleComponentViewStateBuilder. Two default hooks, addCustomColumns for a product Grid and
 * validate for one ProductListItem, do nothing unless overridden.
 */
package su.obvaza.viewstate;

import com.vaadin.ui.Grid;

import java.io.Serializable;
import java.util.Collection;

import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.viewstate.impl.ModeForm;

public interface ICatalogViewStateBuilder extends ViewStateBuilder {
    void setCatalog(Catalog catalog);
    ModeForm.Mode getMode();
    void defineFilterByShopLabels(Collection<ShopGroupLabel> shopGroupLabels);
    void setMode(ModeForm.Mode mode);
    void setCallback(CatalogViewCallback callback);

    default void addCustomColumns(Grid<ProductListItem> grid) {
        //Override it if needed
    }

    /**
     * The default body is empty, so no item fails validation unless an implementation overrides
     * it.
     */
    default void validate(ProductListItem item) {
        //Override it if needed
    }

    interface CatalogViewCallback extends Serializable{
        void exec(Catalog catalog);
    }
}
