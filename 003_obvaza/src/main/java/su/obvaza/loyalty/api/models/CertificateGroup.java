package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Группа подарочных сертификатов (диапазон номеров, номинал, параметры продажи).
 */
@Data
public class CertificateGroup implements Serializable {

    private String code;
    private String name;
    private BigDecimal rangefrom;
    private BigDecimal rangeto;
    private String prefix;
    /** номинал */
    private BigDecimal sum;
    private Integer inputmask;
    private Integer fullyspend;
    private Integer skiplastsymbol;
    private String tmccode;
    private BigDecimal minsum;
    private BigDecimal maxsum;
    private BigDecimal multiplesum;
    private Integer deptcode;
    private Integer vatcode;
    private Integer paymentobject;
    /** срок действия сертификатов (описание дисконтной акции в YAML) */
    private String discountcampaign;
}
