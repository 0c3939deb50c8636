/*
 * Data holder for one card verification method: numeric id, name, type string and integer
 * attribute.
 */
package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;

import lombok.Data;

/**
 * Способ верификации карт.
 */
@Data
public class Verification implements Serializable {

    private Integer idverification;
    private String name;
    private String type;
    private Integer attribute;
}
