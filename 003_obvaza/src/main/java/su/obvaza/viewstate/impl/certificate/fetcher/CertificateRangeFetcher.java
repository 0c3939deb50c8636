/*
 * Supplies certificate rows for a contiguous range of certificate numbers, with one row per number
 * whether or not the backend holds that number. setRange validates the bounds and stores the start
 * and the inclusive count. getSize reports that count, and fetchFromBackEnd maps a query's offset
 * and limit onto numbers inside the range. Each page costs one backend call, and any gaps in it
 * are filled with placeholder rows. resetToDefault empties the range, after which the size is 0
 * and every fetch returns nothing.
 */
package su.obvaza.viewstate.impl.certificate.fetcher;

import com.vaadin.data.provider.Query;
import com.vaadin.ui.Notification;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Certificate;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;

public class CertificateRangeFetcher implements CertificateFetcher {
    private static final Logger log = LoggerFactory.getLogger(CertificateRangeFetcher.class);
    /**
     * Largest accepted count of numbers, so 0..3000000 is the widest range allowed.
     */
    private static final Integer MAX_RANGE_SIZE = 3000001;
    private final ICertificateDataApi certificateDataApi;
    private final DozerBeanMapper dozerBeanMapper;

    /**
     * Number of rows in the range, with both ends included. It is 0 after a reset, and it is the
     * only check fetchFromBackEnd makes before calling the backend.
     */
    private int rangeSize = 0;
    private BigDecimal rangeStart = new BigDecimal("0");

    @Override
    public Stream<VOCertificate> fetchFromBackEnd(Query<VOCertificate, Void> query) {
        if (rangeSize <= 0) {
            return Stream.empty();
        }

        // Query positions are offsets from rangeStart: with range 100..109, offset 4 and limit 3
        // give numbers 104 to 106.
        final BigDecimal currentStart = rangeStart.add(new BigDecimal(query.getOffset()));
        final BigDecimal currentEnd = currentStart.add(new BigDecimal(query.getLimit())).subtract(BigDecimal.ONE); // Inclusive end.

        // Нужный диапазон одной страницей
        List<Certificate> certificates = getFrameFromPages(currentStart, currentEnd);

        // A full page is taken to hold the requested numbers in order, so it is mapped as it
        // comes. A short page is rebuilt number by number.
        if (certificates.size() == query.getLimit()) {
            // Если страницы полностью идут подряд, дополнительно заполнять не придется
            return certificates.stream().map(certificate -> dozerBeanMapper.map(certificate, VOCertificate.class));
        } else {
            // Заполняем страницу фиктивными сертификатами чтобы пункты соответствовали номеру
            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(new BigDecimalIterator(currentStart, currentEnd), 16), false)
                .map(i -> {
                    // Backend rows are matched by exact string equality between getNumber and the
                    // BigDecimal's string form, and each missing number becomes a placeholder. For
                    // example, 104..106 with only 105 found yields fake, real, fake.
                    final String number = String.valueOf(i);
                    return certificates.stream()
                        .filter(c -> c.getNumber().equals(number))
                        .findFirst()
                        .map(certificate -> dozerBeanMapper.map(certificate, VOCertificate.class))
                        .orElseGet(() -> fakeCertificate(number));
                });
        }
    }

    /**
     * Placeholder row flagged as fake and shown with a dashes balance, which keeps grid positions
     * aligned with certificate numbers.
     */
    private static VOCertificate fakeCertificate(String number) {
        VOCertificate fakeCertificate = new VOCertificate();

        fakeCertificate.setEntityIsFake(true);
        fakeCertificate.setNumber(number);
        fakeCertificate.setDisplayedBalance("---");

        return fakeCertificate;
    }

    /**
     * Задаёт диапазон номеров сертификатов.
     *
     * @param rangeFrom Не отрицательное значение начала.
     * @param rangeTo Не отрицательное значение конца.
     * @return {@code true} если новый диапазон задан успешно, {@code false} диапазон введен ошибочно.
     */
    public boolean setRange(BigDecimal rangeFrom, BigDecimal rangeTo) {
        if (rangeFrom == null || rangeTo == null ||
                BigDecimal.ZERO.compareTo(rangeFrom) > 0 || BigDecimal.ZERO.compareTo(rangeTo) > 0) {
            return false; // Поля не заполнены или какая-то граница отрицательная.
        }
        rangeStart = rangeFrom;

        // intValueExact throws when the difference has a fractional part or exceeds int. That case
        // becomes -1 so the invalid branch below catches it, while 0..9 gives 10.
        try {
            // +1 - включаем обе границы интервала.
            rangeSize = rangeTo.subtract(rangeFrom).intValueExact() + 1;
        } catch (ArithmeticException ex) {
            rangeSize = -1;
        }

        if (rangeSize > MAX_RANGE_SIZE) {
            // Диапазон номеров слишком большой.
            Notification.show("Слишком большой диапазон номеров для отображения", Notification.Type.WARNING_MESSAGE);
            return false;
        } else if (0 > rangeSize || rangeFrom.compareTo(rangeTo) > 0
                || BigDecimal.ZERO.compareTo(rangeFrom) > 0 || BigDecimal.ZERO.compareTo(rangeTo) > 0) {
            // Начало больше конца.
            resetToDefault();

            // Reached for a span below 1, such as 5..4 giving 0 or 10..5 giving -4, and for the -1
            // marker. The fetcher has already been reset at this point.
            log.warn("StartNumber must be greater EndNumber and arguments can't be negative.");
            Notification.show("Ошибочные значения диапазона номеров сертификатов", Notification.Type.WARNING_MESSAGE);
            return false;
        } else {
            // Все хорошо.
            return true;
        }
    }

    @Override
    public int getSize() {
        return rangeSize;
    }

    @Override
    public void resetToDefault() {
        rangeStart = new BigDecimal("0");
        rangeSize = 0;
    }

    /**
     * One backend call for the inclusive number span. ServiceLoyaltyException must be unchecked,
     * since fetchFromBackEnd lets it pass without declaring it.
     */
    private List<Certificate> getFrameFromPages(BigDecimal rangeFrom, BigDecimal rangeTo) throws ServiceLoyaltyException {
        return certificateDataApi.getCertificates(rangeFrom, rangeTo);
    }

    public CertificateRangeFetcher(ICertificateDataApi certificateDataApi, DozerBeanMapper dozerBeanMapper) {
        this.certificateDataApi = certificateDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
    }

    /**
     * Counts upward by one from start to end, both included. next does not check hasNext, so
     * callers must use hasNext to stop.
     */
    public static class BigDecimalIterator implements Iterator<BigDecimal> {
        private final BigDecimal end;
        private BigDecimal current;

        public BigDecimalIterator(BigDecimal start, BigDecimal end) {
            this.end = end;
            this.current = start;
        }

        @Override
        public boolean hasNext() {
            return current.compareTo(end) <= 0;
        }

        @Override
        public BigDecimal next() {
            BigDecimal value = current;
            current = current.add(BigDecimal.ONE);
            return value;
        }
    }
}
