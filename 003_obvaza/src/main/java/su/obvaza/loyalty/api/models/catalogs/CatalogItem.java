/*
 * One catalog product line: code, name, price, percent discount, count bounds and multiplicity. It
 * can be created through Lombok's builder or either constructor.
 */
package su.obvaza.loyalty.api.models.catalogs;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

/**
 * Товар каталога.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CatalogItem implements Serializable {

    /**
     * Spring Data id of this item document itself, distinct from catalogId, which points at the
     * owning catalog.
     */
    @Id
    private String id;
    /** идентификатор каталога ({@link Catalog#getId()}) */
    private String catalogId;
    private String code;
    private String name;
    private Double price;
    private Double percentdiscount;
    private Double mincount;
    private Double maxcount;
    private Integer multiplicity;
}
