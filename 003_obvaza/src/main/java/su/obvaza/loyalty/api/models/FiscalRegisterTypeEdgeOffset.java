package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Граница области печати фискального регистратора (отступ в пикселях от левого края).
 */
@Data
public class FiscalRegisterTypeEdgeOffset implements Serializable {

    private String name;
    private Integer offset;
}
