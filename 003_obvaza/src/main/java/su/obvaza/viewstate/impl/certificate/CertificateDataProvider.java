/*
 * Session-scoped Vaadin back-end data provider for the certificate grid. It sends counting and
 * paging to one of three fetchers: range, prefix or search. useRange, usePrefix and useSearch
 * switch the current fetcher and set its criterion, and later size and fetch calls go to that
 * fetcher. Server and authorization failures become warning notifications with a count of 0 or an
 * empty stream rather than exceptions. Range is the fetcher in use after construction.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.data.provider.AbstractBackEndDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.ui.Notification;

import java.math.BigDecimal;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.viewstate.impl.certificate.fetcher.CertificateFetcher;
import su.obvaza.viewstate.impl.certificate.fetcher.CertificatePrefixFetcher;
import su.obvaza.viewstate.impl.certificate.fetcher.CertificateRangeFetcher;
import su.obvaza.viewstate.impl.certificate.fetcher.CertificateSearchFetcher;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CertificateDataProvider extends AbstractBackEndDataProvider<VOCertificate, Void> {
    /**
     * Kept for the server status checks done before counting.
     */
    private final ICertificateDataApi certificateDataApi;

    private final CertificateRangeFetcher rangeFetcher;
    private final CertificatePrefixFetcher prefixFetcher;
    private final CertificateSearchFetcher searchFetcher;

    /**
     * Shared selection for all later size and fetch calls in this session.
     */
    private CertificateFetcher currentFetcher;

    @Autowired
    public CertificateDataProvider(@Lazy ICertificateDataApi certificateDataApi,
                                   @Lazy DozerBeanMapper dozerBeanMapper,
                                   @Value("${certificate.table.batch-size:1000}") int certificateBatchSize,
                                   @Value("${certificate.prefix.separator:-}") String prefixSeparator) {

        // A blank or whitespace-only separator fails bean creation up front.
        if (StringUtils.isBlank(prefixSeparator)) {
            throw new IllegalArgumentException("Property certificate.prefix.separator can`t be empty");
        }

        this.certificateDataApi = certificateDataApi;
        this.rangeFetcher = new CertificateRangeFetcher(certificateDataApi, dozerBeanMapper);
        this.prefixFetcher = new CertificatePrefixFetcher(certificateDataApi, dozerBeanMapper, certificateBatchSize, prefixSeparator);
        this.searchFetcher = new CertificateSearchFetcher(certificateDataApi, dozerBeanMapper);
        this.currentFetcher = rangeFetcher;
    }

    @Override
    protected Stream<VOCertificate> fetchFromBackEnd(Query<VOCertificate, Void> query) {
        try {
            // Only HTTP client errors and ServiceLoyaltyException are turned into notifications;
            // any other exception propagates to the grid.
            return currentFetcher.fetchFromBackEnd(query);
        } catch (HttpClientErrorException ex) {
            Notification.show("Ошибка связи с сервером сертификатов", Notification.Type.WARNING_MESSAGE);
        } catch (ServiceLoyaltyException ex) {
            // Authorization failures are told apart only by "UNAUTHORIZED" appearing in the
            // exception message.
            if (ex.getMessage().contains("UNAUTHORIZED")) {
                Notification.show("Не удалось авторизоваться на сервере сертификатов", Notification.Type.WARNING_MESSAGE);
            } else {
                Notification.show("Не удалось выполнить запрос к серверу сертификатов", Notification.Type.WARNING_MESSAGE);
            }
        }
        // Reached only after a notification was shown; the grid gets no rows for this page.
        return Stream.empty();
    }

    @Override
    protected int sizeInBackEnd(Query<VOCertificate, Void> query) {
        // A count of 0 with a warning is returned first for an unreachable server, then for failed
        // authentication.
        if (!certificateDataApi.isAccessServer()) {
            Notification.show("Сервер сертификатов недоступен!", Notification.Type.WARNING_MESSAGE);
            return 0;
        }
        if (!certificateDataApi.isAuthentication()) {
            Notification.show("Не удалось авторизоваться на сервере сертификатов." +
                    " Обратитесь к администратору.", Notification.Type.WARNING_MESSAGE);
            return 0;
        }
        // Access is queried again here; if it now reports false, the current fetcher's criteria
        // are reset before counting.
        if (!isServerDataAccess()) {
            currentFetcher.resetToDefault();
        }

        return currentFetcher.getSize();
    }

    /**
     * The fetcher is switched even when setRange returns false, and that result is handed back to
     * the caller.
     */
    public boolean useRange(BigDecimal rangeFrom, BigDecimal rangeTo) {
        currentFetcher = rangeFetcher;
        return rangeFetcher.setRange(rangeFrom, rangeTo);
    }

    public void usePrefix(String prefix) {
        currentFetcher = prefixFetcher;
        prefixFetcher.setPrefix(prefix);
    }

    public void useSearch(String search) {
        currentFetcher = searchFetcher;
        searchFetcher.setSearch(search);
    }

    /**
     * Resets whichever fetcher is current, not only the range one.
     */
    public void resetRangeToDefault() {
        currentFetcher.resetToDefault();
    }

    private Boolean isServerDataAccess() {
        return certificateDataApi.isAccessServer();
    }
}
