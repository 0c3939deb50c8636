package su.obvaza.viewstate.impl.utils;

/**
 * Holds the settings key string for unloading discounts by shops; being abstract, it cannot be
 * instantiated directly.
 */
public abstract class SettingsConstant {
    public static final String UNLOAD_BY_SHOPS = "unloadDiscountByShops";
}
