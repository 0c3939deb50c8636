/*
 * Brief card group data: a numeric idcardgroup, a name and a text, all nullable.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Группа карт (краткие сведения).
 */
@Data
public class SimpleCardGroup implements Serializable {

    private Integer idcardgroup;
    private String name;
    private String text;
}
