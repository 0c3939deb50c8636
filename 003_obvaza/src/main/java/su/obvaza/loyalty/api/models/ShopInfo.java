/*
 * Plain serializable shop record whose accessors, equality and toString come from Lombok.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Магазин.
 */
@Data
public class ShopInfo implements Serializable {

    private String id;
    private String shopCode;
    private String title;
}
