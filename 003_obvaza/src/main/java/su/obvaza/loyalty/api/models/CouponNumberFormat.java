/*
 * Barcode formats for coupon numbers. Each constant has a display label from getValue, separate
 * from its constant name.
 */
package su.obvaza.loyalty.api.models;

/**
 * Формат штрихкода номера купона.
 */
public enum CouponNumberFormat {
    EAN13("EAN-13"),
    CODE128("Code 128"),
    CODE128A("Code 128A"),
    CODE128B("Code 128B"),
    CODE128C("Code 128C"),
    QR("QR-код");

    private final String value;

    CouponNumberFormat(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
