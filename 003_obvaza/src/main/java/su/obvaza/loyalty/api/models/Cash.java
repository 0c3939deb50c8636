package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Касса (терминал) магазина.
 */
@Data
public class Cash implements Serializable {

    private String id;
    private String cashCode;
    private String title;
    /** id магазина, к которому относится касса */
    private String parentShop;
}
