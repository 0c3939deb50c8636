/*
 * Shows the last unloaded scheme values for one shop. On head setup it lists the current user's
 * shops in a selector, selects the first one and refreshes the unload button whenever the
 * selection changes. Each getter builds a property key from a base name plus the selected shop's
 * id and reads it through the properties API. Scheme getters decode the stored value with
 * SystemBase64Utils, while the date getter returns it as stored.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.ItemCaptionGenerator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.utils.SystemBase64Utils;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class LastUnloadedYamlByShopsForm extends LastUnloadedYamlBaseForm {
    @Autowired
    private IShopsControllerApi shopsControllerApi;

    @Override
    public void configureAfterInitHead() {
        info.setVisible(true);
        shopsSelector.setVisible(true);
        // Every selection change recomputes the unload button state, because which values exist
        // now depends on the chosen shop.
        shopsSelector.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            updateStateUnloadBtn();
        });
        // Turning off empty selection, together with preselecting the first shop below, keeps a
        // shop chosen whenever the list is not empty.
        shopsSelector.setEmptySelectionAllowed(false);
        shopsSelector.setItemCaptionGenerator((ItemCaptionGenerator & Serializable) item -> ((ShopInfo) item).getTitle() + " (" + ((ShopInfo) item).getShopCode() + ")");
        Collection<ShopInfo> shops = shopsControllerApi.getShops(SessionService.getUser());
        shopsSelector.setItems(shops);

        // With an empty shop list firstShop is null, so nothing is selected and
        // getYamlFromPropertiesByName returns an empty string.
        ShopInfo firstShop = shops.stream().findFirst().orElse(null);
        shopsSelector.setSelectedItem(firstShop);
    }

    @Override
    public String getLastDiscountScheme() {
        return getBase64YamlFromPropertiesByName("last.discount.scheme");
    }

    @Override
    public String getLastSecondTreeScheme() {
        return getBase64YamlFromPropertiesByName("last.seconddiscount.scheme");
    }

    @Override
    public String getLastBonusScheme() {
        return getBase64YamlFromPropertiesByName("last.bonusearn.scheme");
    }

    @Override
    public String getLastBonusPeriodicScheme() {
        return getBase64YamlFromPropertiesByName("last.bonusperiodic.scheme");
    }

    @Override
    public String getLastLimitScheme() {
        return getBase64YamlFromPropertiesByName("last.bonuslimit.scheme");
    }

    @Override
    public String getDateLastUnload() {
        return getYamlFromPropertiesByName("last.discount.date");
    }

    private String getYamlFromPropertiesByName(String nameProperty) {
        Optional<ShopInfo> selectedShop = shopsSelector.getSelectedItem();
        if (selectedShop.isPresent()) {
            // Per-shop key, e.g. "last.discount.scheme" with shop id 7 gives
            // "last.discount.scheme.7".
            String propertyKey = nameProperty + "." + selectedShop.get().getId();
            return (String) propertiesApi.getProperties(new String[]{propertyKey}).get(propertyKey);
        }
        return "";
    }

    private String getBase64YamlFromPropertiesByName(String nameProperty) {
        String base64Yaml = getYamlFromPropertiesByName(nameProperty);
        // A null value is passed through without decoding; otherwise the string's bytes are
        // decoded by SystemBase64Utils.decodeSystem.
        return base64Yaml == null ? null : SystemBase64Utils.decodeSystem(base64Yaml.getBytes());
    }
}
