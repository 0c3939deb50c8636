/*
 * Shows the last unloaded schemes and date when unloading is not split by shop. The shop selector
 * is hidden, and each getter requests one global property key and reads back the value under that
 * same key. Values are returned as stored, with no Base64 decoding, unlike the per-shop form.
 */
package su.obvaza.viewstate.impl;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class LastUnloadedYamlForm extends LastUnloadedYamlBaseForm {

    @Override
    public void configureAfterInitHead() {
        info.setVisible(true);
        // The keys here carry no shop id, so choosing a shop would have no effect.
        shopsSelector.setVisible(false);
    }

    @Override
    public String getLastDiscountScheme() {
        // The array sent and the key read back must match, or the lookup misses the requested
        // value.
        return (String) propertiesApi.getProperties(new String[]{"last.discount.scheme"}).get("last.discount.scheme");
    }

    @Override
    public String getLastSecondTreeScheme() {
        return (String) propertiesApi.getProperties(new String[]{"last.seconddiscount.scheme"}).get("last.seconddiscount.scheme");
    }

    @Override
    public String getLastBonusScheme() {
        return (String) propertiesApi.getProperties(new String[]{"last.bonusearn.scheme"}).get("last.bonusearn.scheme");
    }
    @Override
    public String getLastBonusPeriodicScheme() {
        return (String) propertiesApi.getProperties(new String[]{"last.bonusperiodic.scheme"}).get("last.bonusperiodic.scheme");
    }
    @Override
    public String getLastLimitScheme() {
        return (String) propertiesApi.getProperties(new String[]{"last.bonuslimit.scheme"}).get("last.bonuslimit.scheme");
    }

    @Override
    public String getDateLastUnload() {
        return (String) propertiesApi.getProperties(new String[]{"last.discount.date"}).get("last.discount.date");
    }
}
