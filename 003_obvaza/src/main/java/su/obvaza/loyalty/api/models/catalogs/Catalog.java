package su.obvaza.loyalty.api.models.catalogs;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

/**
 * Каталог (список товаров) акции.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Catalog implements Serializable {

    @Id
    private String id;
    /** числовой идентификатор каталога, под которым на него ссылаются переменные шаблонов */
    private Integer catalogId;
    private String name;
    private List<CatalogItem> catalogItems;

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * @param catalogId числовой идентификатор строкой (как его выдаёт генератор идентификаторов)
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId == null ? null : Integer.valueOf(catalogId.trim());
    }
}
