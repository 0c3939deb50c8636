package su.obvaza.stubs.statistics;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import su.obvaza.loyalty.api.IClickhouseRestApi;
import su.obvaza.loyalty.api.models.discountcampaignstatistics.DiscountCampaignStatistics;

/**
 * Stand-in for the ClickHouse statistics REST service ({@link IClickhouseRestApi}): discount-campaign statistics
 * computed from the sales recorded in its data file (each sale dated so many days before today).
 */
public class ClickhouseStatistics implements IClickhouseRestApi {

    /** days of the period when only one of its dates is given */
    private static final int DEFAULT_PERIOD_DAYS = 30;

    private final List<Sale> sales;

    public ClickhouseStatistics(InputStream data) {
        try (InputStream in = data) {
            sales = new ObjectMapper().readValue(in, SalesData.class).getSales();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The period runs from the earlier to the later of the two dates; when one of them is missing, it is the
     * {@value #DEFAULT_PERIOD_DAYS} days up to the given one (up to today when both are missing).
     */
    @Override
    public DiscountCampaignStatistics getDiscountCampaignStatistics(String campaignCode, LocalDate from, LocalDate to) {
        LocalDate end;
        LocalDate start;
        if (from != null && to != null) {
            start = from.isBefore(to) ? from : to;
            end = from.isBefore(to) ? to : from;
        } else {
            end = from != null ? from : to != null ? to : LocalDate.now();
            start = end.minusDays(DEFAULT_PERIOD_DAYS - 1);
        }
        LocalDate today = LocalDate.now();
        List<Sale> inPeriod = sales.stream()
                .filter(sale -> {
                    LocalDate date = today.minusDays(sale.getDaysAgo());
                    return !date.isBefore(start) && !date.isAfter(end);
                })
                .collect(Collectors.toList());
        List<Sale> withCampaign = inPeriod.stream()
                .filter(sale -> sale.getDiscounts().stream().anyMatch(d -> d.getCampaignCode().equals(campaignCode)))
                .collect(Collectors.toList());

        long documents = withCampaign.size();
        BigDecimal documentsSum = withCampaign.stream().map(Sale::getSum).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal discountSum = withCampaign.stream()
                .flatMap(sale -> sale.getDiscounts().stream())
                .filter(d -> d.getCampaignCode().equals(campaignCode))
                .map(SaleDiscount::getSum)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        long days = ChronoUnit.DAYS.between(start, end) + 1;

        DiscountCampaignStatistics statistics = new DiscountCampaignStatistics();
        statistics.setDocumentAmount(documents);
        statistics.setAverageDocumentAmount(divide(BigDecimal.valueOf(documents), days));
        statistics.setAverageDocumentSum(divide(documentsSum, documents));
        statistics.setDocumentSharePercent(divide(BigDecimal.valueOf(documents * 100), inPeriod.size()));
        statistics.setTotalDiscountSum(discountSum.setScale(2, RoundingMode.HALF_UP));
        statistics.setDocumentDiscountSum(divide(discountSum, documents));
        return statistics;
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    private static BigDecimal divide(BigDecimal value, long divisor) {
        return divisor == 0
                ? BigDecimal.ZERO.setScale(2)
                : value.divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP);
    }

    @Data
    private static class SalesData {
        private List<Sale> sales;
    }

    @Data
    private static class Sale {
        /** день продажи: столько дней назад от сегодняшнего */
        private int daysAgo;
        /** сумма чека */
        private BigDecimal sum;
        /** скидки акций в чеке */
        private List<SaleDiscount> discounts;
    }

    @Data
    private static class SaleDiscount {
        private String campaignCode;
        private BigDecimal sum;
    }
}
