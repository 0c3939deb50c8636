/*
 * Single operation that unloads the discount schema to VPos.
 */
package su.obvaza.loyalty.api;

public interface IVPosDiscountSchemeApi {
    void unloadDiscountSchemaToVPos();
}
