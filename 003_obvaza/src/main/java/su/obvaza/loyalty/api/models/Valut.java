package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Валюта.
 */
@Data
public class Valut implements Serializable {

    /** цифровой код валюты */
    private Integer code;
    /**
     * code is a boxed Integer and may be null, and equality spans all three fields.
     */
    private String name;
    /** буквенный код (символ) валюты */
    private String chr;
}
