package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Настройки выдаваемого купона.
 */
@Data
public class CouponSettings implements Serializable {

    /**
     * Онлайн-купон проверяется на сервере купонов, офлайн - только на кассе.
     */
    public enum CouponType {
        ONLINE,
        OFFLINE
    }

    private String id;
    private String name;
    /** номер (маска номера) купона */
    private String number;
    private String prefix;
    private CouponType couponType = CouponType.OFFLINE;
    private CouponNumberFormat couponNumberFormat;
    /** id формата печати купона */
    private String xmlTemplateId;
    private String text;
    private Boolean printWithoutBarcode = false;
}
