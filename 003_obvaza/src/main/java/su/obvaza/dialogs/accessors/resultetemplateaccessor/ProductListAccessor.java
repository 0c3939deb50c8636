/*
 * Binds a single Catalog to a PRODUCT_LIST variable. The value is the catalog id as a string, the
 * caption is the catalog name in double quotes, and the catalog object itself is attached to the
 * wrapped component.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ObjectUtils;

import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.template.VariableType;

public class ProductListAccessor extends ButtonAccessor {

    private Catalog catalog;
    private String display = "";

    @Override
    public VariableType getType() {
        return VariableType.PRODUCT_LIST;
    }

    @Override
    public Object getValue() {
        if (catalog == null) {
            return null;
        }

        // String.valueOf gives the id's text, so id 42 gives "42".
        return String.valueOf(catalog.getCatalogId());
    }

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public void setValue(Object value) {
        catalog = (Catalog) value;

        display = "";
        if (catalog != null) {
            // wrapIfMissing adds only the quotes that are missing, so Sale becomes "Sale" while an
            // already quoted name stays as it is.
            display = StringUtils.wrapIfMissing(catalog.getName(), "\"");
        }

        setCaption(display);
        unwrap().setData(catalog);
    }

    @Override
    public boolean isEmpty() {
        // A catalog without a name counts as empty even though getValue would still return its id.
        return ObjectUtils.isEmpty(catalog) || StringUtils.isEmpty(catalog.getName());
    }
}
