/*
 * Serves one page of certificates to a Vaadin data provider query, filtered by the prefix set
 * through setPrefix. The query's offset and limit become backend page numbers, and each returned
 * item is mapped to VOCertificate with Dozer. getSize asks the backend for a one-element page and
 * reads its total count. The prefix is state shared by both calls, and resetToDefault sets it back
 * to null.
 */
package su.obvaza.viewstate.impl.certificate.fetcher;

import com.vaadin.data.provider.Query;

import java.util.stream.Stream;

import org.dozer.DozerBeanMapper;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.models.CertificateSearchResult;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;

public class CertificatePrefixFetcher implements CertificateFetcher {
    private final ICertificateDataApi certificateDataApi;
    private final DozerBeanMapper dozerBeanMapper;
    private final int certificatePageSize;
    private final String prefixSeparator;

    private String prefix = null;

    public CertificatePrefixFetcher(ICertificateDataApi certificateDataApi, DozerBeanMapper dozerBeanMapper, int certificatePageSize, String prefixSeparator) {
        this.certificateDataApi = certificateDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.certificatePageSize = certificatePageSize;
        this.prefixSeparator = prefixSeparator;
    }

    @Override
    public Stream<VOCertificate> fetchFromBackEnd(Query<VOCertificate, Void> query) {
        int offset = query.getOffset();
        int limit = query.getLimit();
        // Example with page size 20, offset 45 and limit 10: page is 2, skip is 5 and remaining is
        // 15. One backend page (items 40 to 59) covers the request, and the stream then skips 5
        // and keeps 10.
        int page = offset / certificatePageSize;
        int skip = offset % certificatePageSize;
        // Held as a long so that skip plus a very large limit cannot overflow int.
        long remaining = (long) skip + limit;
        Stream<VOCertificate> result = Stream.empty();
        while (remaining > 0) {
            CertificateSearchResult certificates = certificateDataApi.getCertificates(prefix + prefixSeparator, certificatePageSize, page);
            result = Stream.concat(result, certificates.getContent().stream().map(elem -> dozerBeanMapper.map(elem, VOCertificate.class)));
            remaining -= certificatePageSize;
            // A page shorter than the page size means the backend has no more data, so no further
            // page is requested.
            if (certificates.getContent().size() < certificatePageSize) {
                break;
            }
            page++;
        }

        return result.skip(skip).limit(limit);
    }

    @Override
    public int getSize() {
        return Math.toIntExact(certificateDataApi.getCertificates(prefix + prefixSeparator, 1, 0).getTotalElements().intValue());
    }

    @Override
    public void resetToDefault() {
        prefix = null;
    }

    /**
     * Sets a new prefix.
     *
     * @param prefix Prefix of certificates.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Returns a certificate prefix.
     *
     * @return Certificate prefix.
     */
    public String getPrefix() {
        return prefix;
    }
}
