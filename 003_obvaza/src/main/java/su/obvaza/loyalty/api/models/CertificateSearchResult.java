/*
 * Page of certificates. content defaults to an empty list, and totalElements holds the full match
 * count, null until set.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Страница сертификатов.
 */
@Data
public class CertificateSearchResult implements Serializable {

    private List<Certificate> content = new ArrayList<>();
    /** всего элементов по запросу */
    private Integer totalElements;
}
