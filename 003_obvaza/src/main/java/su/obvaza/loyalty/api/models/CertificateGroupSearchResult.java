/*
 * One page of certificate groups. content starts as an empty list, and totalElements counts all
 * matches for the query, not only this page.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Страница групп сертификатов.
 */
@Data
public class CertificateGroupSearchResult implements Serializable {

    private List<CertificateGroup> content = new ArrayList<>();
    /** всего элементов по запросу */
    private Integer totalElements;
}
