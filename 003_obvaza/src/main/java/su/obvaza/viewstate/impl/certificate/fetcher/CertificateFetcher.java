/*
 * Contract for a certificate source behind a Vaadin data provider. It returns a stream of rows for
 * a query, reports a row count and resets its criteria.
 */
package su.obvaza.viewstate.impl.certificate.fetcher;

import com.vaadin.data.provider.Query;

import java.util.stream.Stream;

import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;

public interface CertificateFetcher {

    Stream<VOCertificate> fetchFromBackEnd(Query<VOCertificate, Void> query);
    int getSize();
    void resetToDefault();

}
