/*
 * Serves a single certificate found by a search string as a result of zero or one rows. getSize
 * performs the backend lookup and caches the hit. fetchFromBackEnd only maps that cached value, so
 * getSize has to run after each setSearch and before fetching. Any exception during the lookup
 * counts as no result.
 */
package su.obvaza.viewstate.impl.certificate.fetcher;

import com.vaadin.data.provider.Query;

import java.util.stream.Stream;

import org.dozer.DozerBeanMapper;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.models.Certificate;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;

public class CertificateSearchFetcher implements CertificateFetcher {
    private final ICertificateDataApi certificateDataApi;
    private final DozerBeanMapper dozerBeanMapper;

    private String search;

    private Certificate certificate;


    @Override
    public Stream<VOCertificate> fetchFromBackEnd(Query<VOCertificate, Void> query) {
        // Query offset and limit are ignored, since the cached certificate is the whole result.
        return certificate != null
                        ? Stream.of(certificate).map(elem -> dozerBeanMapper.map(elem, VOCertificate.class))
                        : Stream.empty();
    }

    @Override
    public int getSize() {
        try {
            certificate = certificateDataApi.getCertificate(search);
            return 1;
        } catch (Exception ex) {
            certificate = null;
            return 0;
        }
    }

    @Override
    public void resetToDefault() {
        // Only the search text is cleared, and the cached certificate stays until the next
        // getSize.
        search = null;
    }

    public CertificateSearchFetcher(ICertificateDataApi certificateDataApi, DozerBeanMapper dozerBeanMapper) {
        this.certificateDataApi = certificateDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
