/*
 * Picks which last-unload form the session uses. The choice depends on the "unloadDiscountByShops"
 * property and is read again on every getActualForm call.
 */
package su.obvaza.viewstate.impl;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IPropertiesApi;

@Service
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class LastUnloadedYamlViewFactory {

    /**
     * Both forms are lazy, so a form is only created once getActualForm first hands it out.
     */
    @Autowired
    @Lazy
    private LastUnloadedYamlForm lastUnloadedForm;

    @Autowired
    @Lazy
    private LastUnloadedYamlByShopsForm lastUnloadedYamlByShopsForm;

    @Autowired
    private IPropertiesApi properties;

    public LastUnloadedYamlBaseForm getActualForm() {
        // BooleanUtils.toBoolean accepts values such as "true", "yes" or "on" in any case; null or
        // any other text selects the global form.
        if (BooleanUtils.toBoolean((String) properties.getProperties(new String[]{"unloadDiscountByShops"}).get("unloadDiscountByShops"))) {
            return lastUnloadedYamlByShopsForm;
        }
        return lastUnloadedForm;
    }
}
