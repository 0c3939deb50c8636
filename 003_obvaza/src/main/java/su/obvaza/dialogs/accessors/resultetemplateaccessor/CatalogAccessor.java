package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Inherits all of ProductListAccessor's behavior and reports only the CATALOG type.
 */
public class CatalogAccessor extends ProductListAccessor {
    public VariableType getType() {
        return VariableType.CATALOG;
    }
}
